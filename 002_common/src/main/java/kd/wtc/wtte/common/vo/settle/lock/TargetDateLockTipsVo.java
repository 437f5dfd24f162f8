/*
 * Carries one date gap, as start and end strings, for the tips shown when a target-date lock finds
 * days not covered by any period. The strings are stored as given, with no parsing here.
 */
package kd.wtc.wtte.common.vo.settle.lock;

import java.io.Serializable;

/**
 * description: 指定日期锁定时, 期间不连续的日期区间提示
 */
public class TargetDateLockTipsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 不存在期间的开始日期(yyyy-MM-dd)
     */
    private String startDate;

    /**
     * 不存在期间的结束日期(yyyy-MM-dd)
     */
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
