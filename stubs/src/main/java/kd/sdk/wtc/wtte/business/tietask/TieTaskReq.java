// Stand-in for the SDK's request for an attendance calculation task of given attendance files.
package kd.sdk.wtc.wtte.business.tietask;

import java.util.Date;
import java.util.List;

public class TieTaskReq {

    private List<Long> attFileBoIds;
    private String desc;
    private Long tiePlanId;
    private Long org;
    private boolean saveStep;
    private Date expectStartDate;
    private Date expectEndDate;

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getTiePlanId() {
        return tiePlanId;
    }

    public void setTiePlanId(Long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public boolean isSaveStep() {
        return saveStep;
    }

    public void setSaveStep(boolean saveStep) {
        this.saveStep = saveStep;
    }

    public Date getExpectStartDate() {
        return expectStartDate;
    }

    public void setExpectStartDate(Date expectStartDate) {
        this.expectStartDate = expectStartDate;
    }

    public Date getExpectEndDate() {
        return expectEndDate;
    }

    public void setExpectEndDate(Date expectEndDate) {
        this.expectEndDate = expectEndDate;
    }
}
