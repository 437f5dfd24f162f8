// Stand-in for the wtbs app's personal attendance period with its file, period and settle states, as settlement reads it.
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

public class PerAttPeriodReport extends PerAttPeriod {

    private static final long serialVersionUID = 1L;

    private long attFileId;
    private long affiliateAdminOrgId;
    private String perAttPeriodName;
    private String periodName;
    private Date attPeriodStartDate;
    private Date attPeriodEndDate;
    private Date fileStartDate;
    private Date fileEndDate;
    private String storageStatus;
    private String frozenStatus;
    private String lockStatus;

    /** "1" when this is the file's earliest period not sealed. */
    public String getEarliestNoStoragePeriod() {
        return isFirstNotStorage() ? "1" : "0";
    }

    /** "1" when this is the file's latest sealed period. */
    public String getLastStoragePeriod() {
        return isLastStorage() ? "1" : "0";
    }

    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public String getPerAttPeriodName() {
        return perAttPeriodName;
    }

    public void setPerAttPeriodName(String perAttPeriodName) {
        this.perAttPeriodName = perAttPeriodName;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public Date getAttPeriodStartDate() {
        return attPeriodStartDate;
    }

    public void setAttPeriodStartDate(Date attPeriodStartDate) {
        this.attPeriodStartDate = attPeriodStartDate;
    }

    public Date getAttPeriodEndDate() {
        return attPeriodEndDate;
    }

    public void setAttPeriodEndDate(Date attPeriodEndDate) {
        this.attPeriodEndDate = attPeriodEndDate;
    }

    public Date getFileStartDate() {
        return fileStartDate;
    }

    public void setFileStartDate(Date fileStartDate) {
        this.fileStartDate = fileStartDate;
    }

    public Date getFileEndDate() {
        return fileEndDate;
    }

    public void setFileEndDate(Date fileEndDate) {
        this.fileEndDate = fileEndDate;
    }

    public String getStorageStatus() {
        return storageStatus;
    }

    public void setStorageStatus(String storageStatus) {
        this.storageStatus = storageStatus;
    }

    public String getFrozenStatus() {
        return frozenStatus;
    }

    public void setFrozenStatus(String frozenStatus) {
        this.frozenStatus = frozenStatus;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }
}
