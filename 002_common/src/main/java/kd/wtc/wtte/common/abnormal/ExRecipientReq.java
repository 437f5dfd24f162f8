/*
 * Holds two DynamicObject values, attFileBoDy and exPushRuleDy, behind plain getters and setters;
 * nothing is checked or copied, so either may be null.
 */
package kd.wtc.wtte.common.abnormal;

import kd.bos.dataentity.entity.DynamicObject;

public class ExRecipientReq {

    private DynamicObject attFileBoDy;
    private DynamicObject exPushRuleDy;

    public DynamicObject getAttFileBoDy() {
        return attFileBoDy;
    }

    public void setAttFileBoDy(DynamicObject attFileBoDy) {
        this.attFileBoDy = attFileBoDy;
    }

    public DynamicObject getExPushRuleDy() {
        return exPushRuleDy;
    }

    public void setExPushRuleDy(DynamicObject exPushRuleDy) {
        this.exPushRuleDy = exPushRuleDy;
    }
}
