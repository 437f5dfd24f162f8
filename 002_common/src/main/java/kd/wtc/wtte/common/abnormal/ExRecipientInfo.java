/*
 * Wraps one map from Long keys to ExRecipientRapidProcess entries; the setter stores the given map
 * itself and the getter returns that same reference, which may be null.
 */
package kd.wtc.wtte.common.abnormal;

import java.util.Map;

public class ExRecipientInfo {

    private Map<Long, ExRecipientRapidProcess> userAndRapidProcess;

    public Map<Long, ExRecipientRapidProcess> getUserAndRapidProcess() {
        return userAndRapidProcess;
    }

    public void setUserAndRapidProcess(Map<Long, ExRecipientRapidProcess> userAndRapidProcess) {
        this.userAndRapidProcess = userAndRapidProcess;
    }
}
