/*
 * Serializable period bean for switching periods on a page, built either through the no-arg
 * constructor and setters or by copying from the shared wtbs period model.
 */
package kd.wtc.wtte.common.model.atttask;

import java.io.Serializable;
import java.util.Date;

/**
 * description: 人员考勤期间(页面切换期间用), 由考勤期间服务的人员期间转换而来
 */
public class PerAttPeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 考勤期间(期间分录)id
     */
    private Long id;
    /**
     * 人员考勤期间id
     */
    private String key;
    /**
     * 考勤期间(期间分录)id
     */
    private Long periodId;
    /**
     * 人员期间开始日期
     */
    private Date startDate;
    /**
     * 人员期间结束日期
     */
    private Date endDate;

    /**
     * The no-arg constructor and setters let JSON parsing build instances, as
     * PersonCalculateCacheHelper does when it reads the cached period list.
     */
    public PerAttPeriod() {
    }

    public PerAttPeriod(kd.wtc.wtbs.common.model.period.PerAttPeriod perAttPeriod) {
        // Both id and periodId take the attendance period id, while key takes the person period's
        // own id, so two person periods of one attendance period share id and differ only in key.
        this.id = perAttPeriod.getAttPeriodId();
        this.key = perAttPeriod.getId();
        this.periodId = perAttPeriod.getAttPeriodId();
        this.startDate = perAttPeriod.getPerAttBeginDate();
        this.endDate = perAttPeriod.getPerAttEndDate();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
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
}
