// Stand-in for the wtbs app's attendance file query parameters.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

public class AttFileQueryParam {

    /** The file properties most callers read. */
    public static final String usuallyProperties = "id,boid,number,name,personnum,attperson,org,adminorg,affiliateadminorg,empgroup";

    /** The file's own properties (id, version, number, name, dates and states). */
    public static final String baseProperties = "id,boid,number,name,personnum,startdate,enddate,bsed,bsled,iscurrentversion,usablestatus";

    private String properties;
    private Long attPersonId;
    private Set<String> hisStatus;
    private Set<Long> setBoIds;
    private Set<Long> boDelSetIds;
    private Set<Long> affiliateAdminOrgSetIds;
    private Set<String> usableStatus;
    private Boolean authCheck;
    private Boolean beCurrent;
    private String attStatus;
    private QFilter qFilter;
    private Set<Long> orgSetIds;

    public AttFileQueryParam() {
    }

    /** The flag tells whether the files are read with the user's permission; the stand-in's user may see all. */
    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    /** The version states of the files to read (the stand-in keeps every version of a file). */
    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public Set<Long> getBoDelSetIds() {
        return boDelSetIds;
    }

    public void setBoDelSetIds(Set<Long> boDelSetIds) {
        this.boDelSetIds = boDelSetIds;
    }

    public Set<Long> getAffiliateAdminOrgSetIds() {
        return affiliateAdminOrgSetIds;
    }

    public void setAffiliateAdminOrgSetIds(Set<Long> affiliateAdminOrgSetIds) {
        this.affiliateAdminOrgSetIds = affiliateAdminOrgSetIds;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus == null ? null : attStatus.getCode();
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    private java.util.Date startDate;
    private java.util.Date endDate;

    /** Files in effect on some day from startDate to endDate (either may be open). */
    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public void setBoId(Long boId) {
        this.setBoIds = boId == null ? null : new java.util.HashSet<>(java.util.Collections.singleton(boId));
    }

    public Set<Long> getOrgSetIds() {
        return orgSetIds;
    }

    public void setOrgSetIds(Set<Long> orgSetIds) {
        this.orgSetIds = orgSetIds;
    }
}
