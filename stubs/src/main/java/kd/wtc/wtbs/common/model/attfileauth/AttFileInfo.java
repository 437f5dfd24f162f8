// Stand-in for the wtbs app's attendance-file info: the parts of a file version the authorisation reads.
package kd.wtc.wtbs.common.model.attfileauth;

import kd.bos.dataentity.entity.DynamicObject;

public class AttFileInfo {

    private DynamicObject assign;
    private DynamicObject cmpEmp;
    private AttFile attFile;
    private DynamicObject computeCheck;
    private DynamicObject attPerson;

    public DynamicObject getAssign() {
        return assign;
    }

    public void setAssign(DynamicObject assign) {
        this.assign = assign;
    }

    public DynamicObject getCmpEmp() {
        return cmpEmp;
    }

    public void setCmpEmp(DynamicObject cmpEmp) {
        this.cmpEmp = cmpEmp;
    }

    public AttFile getAttFile() {
        return attFile;
    }

    public void setAttFile(AttFile attFile) {
        this.attFile = attFile;
    }

    public DynamicObject getComputeCheck() {
        return computeCheck;
    }

    public void setComputeCheck(DynamicObject computeCheck) {
        this.computeCheck = computeCheck;
    }

    public DynamicObject getAttPerson() {
        return attPerson;
    }

    public void setAttPerson(DynamicObject attPerson) {
        this.attPerson = attPerson;
    }
}
