/*
 * Carries the parameters of one attendance settlement task as a serializable bean with a getter
 * and setter for each field. taskId, version, settleTypeEnum and attFileVersionIds carry Bean
 * Validation @NotNull constraints. Those take effect only when a validator runs on the object, and
 * the setters themselves accept null. The remaining fields cover the date range, lock end date,
 * period, the beSettleCut flag and several id collections. toString prints the scalar fields and
 * attFileVersionIds but leaves out the four collections declared after description.
 */
package kd.wtc.wtte.common.vo.settle;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * 结算任务请求参数VO
 */
public class SettleTaskReqVo implements Serializable {

    /**
     * Fixed serial version so serialized requests keep deserializing while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 2422111645996419110L;

    /**
     * Enforced only by a javax.validation validator; a plain setTaskId(null) still succeeds.
     */
    @NotNull
    private Long taskId;

    @NotNull
    private String version;

    private  Date startDate;

    private  Date endDate;

    @NotNull
    private SettleTypeEnum settleTypeEnum;

    @NotNull
    private Set<Long> attFileVersionIds;

    private Date lockEndDate;

    /**
     * Primitive, so it reads false until set and can never be null, unlike every other field here.
     */
    private boolean beSettleCut;

    /**
     * Boxed with no default, so getPeriod returns null when no period has been set.
     */
    private Long period;

    private String description;

    /**
     *  人事档案集合
     */
    private Map<Long, String> existsFileBoIds;

    //部门及下级关联的人事
    private Map<Long ,Long> settleFileByOrgMap;

    //行政归属
    private Set<Long> affiliateAdminOrgSet;

    /**
     * 人事档案业务ID集合
     */
    private Set<Long> attFileBoIdByOrgSet;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public SettleTypeEnum getSettleTypeEnum() {
        return settleTypeEnum;
    }

    public void setSettleTypeEnum(SettleTypeEnum settleTypeEnum) {
        this.settleTypeEnum = settleTypeEnum;
    }

    /**
     * Returns the stored set itself, so edits by the caller change this request directly.
     */
    public Set<Long> getAttFileVersionIds() {
        return attFileVersionIds;
    }

    public void setAttFileVersionIds(Set<Long> attFileVersionIds) {
        this.attFileVersionIds = attFileVersionIds;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public boolean isBeSettleCut() {
        return beSettleCut;
    }

    public void setBeSettleCut(boolean beSettleCut) {
        this.beSettleCut = beSettleCut;
    }

    public Date getLockEndDate() {
        return lockEndDate;
    }

    public void setLockEndDate(Date lockEndDate) {
        this.lockEndDate = lockEndDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<Long, String> getExistsFileBoIds() {
        return existsFileBoIds;
    }

    public void setExistsFileBoIds(Map<Long, String> existsFileBoIds) {
        this.existsFileBoIds = existsFileBoIds;
    }

    @Override
    public String toString() {
        // Calls settleTypeEnum.getSettleType(), so toString throws NullPointerException unless
        // setSettleTypeEnum has run, while the other printed fields show as null when unset.
        return "SettleTaskReqVo{" +
                "taskId=" + taskId +
                ", version=" + version +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", settleTypeEnum.getSettleType=" + settleTypeEnum.getSettleType() +
                ", attFileVersionIds=" + attFileVersionIds +
                ", period=" + period +
                ", beSettleCut=" + beSettleCut +
                ", lockEndDate=" + lockEndDate +
                ", description=" + description +
                '}';
    }

    public Map<Long, Long> getSettleFileByOrgMap() {
        return settleFileByOrgMap;
    }

    public void setSettleFileByOrgMap(Map<Long, Long> settleFileByOrgMap) {
        this.settleFileByOrgMap = settleFileByOrgMap;
    }

    public Set<Long> getAffiliateAdminOrgSet() {
        return affiliateAdminOrgSet;
    }

    public void setAffiliateAdminOrgSet(Set<Long> affiliateAdminOrgSet) {
        this.affiliateAdminOrgSet = affiliateAdminOrgSet;
    }

    public Set<Long> getAttFileBoIdByOrgSet() {
        return attFileBoIdByOrgSet;
    }

    public void setAttFileBoIdByOrgSet(Set<Long> attFileBoIdByOrgSet) {
        this.attFileBoIdByOrgSet = attFileBoIdByOrgSet;
    }
}
