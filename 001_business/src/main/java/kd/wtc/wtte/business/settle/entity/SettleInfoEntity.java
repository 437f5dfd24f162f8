/*
 * Holds one attendance file period's settlement result: the file, person, organisation and period
 * it belongs to, its date range, and who froze, locked or stored it and when. It is a plain
 * serializable bean with get and set methods and a toString for logging; it performs no checks of
 * its own.
 */
package kd.wtc.wtte.business.settle.entity;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;

/**
 * description: 结算信息实体类
 *
 *
 */
public class SettleInfoEntity implements Serializable {

    /**
     * Fixed serialization id; keep it stable when adding fields, or previously serialized
     * instances will fail to deserialize.
     */
    private static final long serialVersionUID = 1972458309036634845L;
    /**
     * 考勤档案期间主键
     */
    private long attperattperiodpk;
    /**
     *结算明细任务id
     */
    private long taskDetailId;
    /**
     *行政组织id
     */
    private long orgId;
    /**
     *考勤档案期间id
     */
    private String perAttPeriod;
    /**
     *人员id
     */
    private long attPersonId;
    /**
     *档案id
     */
    private long attFileId;
    /**
     *考勤期间
     */
    private long attPeriod;
    /**
     *开始日期
     */
    private Date startDate;
    /**
     *结束日期
     */
    private Date endDate;
    /**
     *是否冻结
     */
    private Boolean frozenStatus;
    /**
     *冻结时间
     */
    private Date frozenDate;
    /**
     *冻结人
     */
    private Long frozenUser;
    /**
     *锁定状态
     */
    private LockStatusEnum lockStatus;
    /**
     *锁定时间
     */
    private Date lockDate;
    /**
     *锁定人
     */
    private Long lockUser;
    /**
     *是否入库
     */
    private Boolean storageStatus;
    /**
     *入库时间
     */
    private Date storageDate;
    /**
     *入库人
     */
    private Long storageUser;

    /**
     * Primary key of the file period row; a primitive long, so an unset value reads as 0 rather
     * than null.
     */
    public long getAttperattperiodpk() {return attperattperiodpk;}

    /**
     * Not included in toString, so log output does not show this key.
     */
    public void setAttperattperiodpk(long attperattperiodpk) {this.attperattperiodpk = attperattperiodpk;}

    /**
     * Id of the settlement detail task that produced this result; 0 if never set.
     */
    public long getTaskDetailId() {
        return taskDetailId;
    }

    public void setTaskDetailId(long taskDetailId) {
        this.taskDetailId = taskDetailId;
    }

    /**
     * The file period id is held as a String, while the attendance period id below is a long;
     * callers convert as needed.
     */
    public String getPerAttPeriod() {
        return perAttPeriod;
    }

    public void setPerAttPeriod(String perAttPeriod) {
        this.perAttPeriod = perAttPeriod;
    }

    /**
     * Primitive id; 0 when not assigned.
     */
    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    /**
     * Attendance period id as a primitive long; 0 when not assigned.
     */
    public long getAttPeriod() {
        return attPeriod;
    }

    public void setAttPeriod(long attPeriod) {
        this.attPeriod = attPeriod;
    }

    /**
     * Start and end dates are stored by reference; changing the Date object passed in also changes
     * this entity.
     */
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

    /**
     * The freeze, lock and storage status and user fields are boxed, so null means not set,
     * distinct from false or a user id.
     */
    public Boolean getFrozenStatus() {
        return frozenStatus;
    }

    public void setFrozenStatus(Boolean frozenStatus) {
        this.frozenStatus = frozenStatus;
    }

    public Date getFrozenDate() {
        return frozenDate;
    }

    public void setFrozenDate(Date frozenDate) {
        this.frozenDate = frozenDate;
    }

    /**
     * Null when the period has not been frozen or the user was not recorded.
     */
    public Long getFrozenUser() {
        return frozenUser;
    }

    public void setFrozenUser(Long frozenUser) {
        this.frozenUser = frozenUser;
    }

    /**
     * Lock state uses LockStatusEnum rather than a Boolean, so more than two states are possible;
     * null when unset.
     */
    public LockStatusEnum getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(LockStatusEnum lockStatus) {
        this.lockStatus = lockStatus;
    }

    public Date getLockDate() {
        return lockDate;
    }

    public void setLockDate(Date lockDate) {
        this.lockDate = lockDate;
    }

    /**
     * Boxed user id; null when no lock user was recorded.
     */
    public Long getLockUser() {
        return lockUser;
    }

    public void setLockUser(Long lockUser) {
        this.lockUser = lockUser;
    }

    /**
     * Boxed status; null means storage state unknown rather than not stored.
     */
    public Boolean getStorageStatus() {
        return storageStatus;
    }

    public void setStorageStatus(Boolean storageStatus) {
        this.storageStatus = storageStatus;
    }

    public Date getStorageDate() {
        return storageDate;
    }

    public void setStorageDate(Date storageDate) {
        this.storageDate = storageDate;
    }

    /**
     * Boxed user id; null when no storage user was recorded.
     */
    public Long getStorageUser() {
        return storageUser;
    }

    public void setStorageUser(Long storageUser) {
        this.storageUser = storageUser;
    }

    /**
     * Administrative organisation id as a primitive long; 0 when unset.
     */
    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    @Override
    public String toString() {
        // Builds the string from every field except attperattperiodpk; null dates and statuses
        // print as "null", and perAttPeriod is wrapped in single quotes.
        return "SettleInfoEntity{" +
                "taskDetailId=" + taskDetailId +
                ", orgId=" + orgId +
                ", perAttPeriod='" + perAttPeriod + '\'' +
                ", attPersonId=" + attPersonId +
                ", attFileId=" + attFileId +
                ", attPeriod=" + attPeriod +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", frozenStatus=" + frozenStatus +
                ", frozenDate=" + frozenDate +
                ", frozenUser=" + frozenUser +
                ", lockStatus=" + lockStatus +
                ", lockDate=" + lockDate +
                ", lockUser=" + lockUser +
                ", storageStatus=" + storageStatus +
                ", storageDate=" + storageDate +
                ", storageUser=" + storageUser +
                '}';
    }
}
