// Stand-in for the wtbs app's authorised attendance file: a file version with the parts its authorisation rests on.
package kd.wtc.wtbs.common.model.attfileauth;

import kd.bos.dataentity.entity.DynamicObject;

public class AttFileAuth {

    private Long boid;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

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
