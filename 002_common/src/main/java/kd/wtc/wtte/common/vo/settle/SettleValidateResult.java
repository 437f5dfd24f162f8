/*
 * Holds the outcome of one settlement validation: a detail status enum, an error message, a period
 * status map and the real start and end of the attendance period. It is a plain mutable bean with
 * accessors and a toString. Every field is null until set.
 */
package kd.wtc.wtte.common.vo.settle;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;

public class SettleValidateResult {

    //校验返回的状态枚举
    private SettleTaskDetailStatusEnum detailStatusEnum;

    //校验返回的错误信息
    private String errMsg;

    //考勤期间状态集合
    private Map<String, Object> periodStatusMap;

    /**考勤期间开始时间**/
    private Date realStartDate;

    /**考勤期间截至时间**/
    private Date realEndDate;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public SettleTaskDetailStatusEnum getDetailStatusEnum() {
        return detailStatusEnum;
    }

    public void setDetailStatusEnum(SettleTaskDetailStatusEnum detailStatusEnum) {
        this.detailStatusEnum = detailStatusEnum;
    }

    /**
     * Returns the stored map itself, so callers that change it change this result.
     */
    public Map<String, Object> getPeriodStatusMap() {
        return periodStatusMap;
    }

    public void setPeriodStatusMap(Map<String, Object> periodStatusMap) {
        this.periodStatusMap = periodStatusMap;
    }

    public Date getRealStartDate() {
        return realStartDate;
    }

    public void setRealStartDate(Date realStartDate) {
        this.realStartDate = realStartDate;
    }

    public Date getRealEndDate() {
        return realEndDate;
    }

    public void setRealEndDate(Date realEndDate) {
        this.realEndDate = realEndDate;
    }

    @Override
    public String toString() {
        // Calls detailStatusEnum.getSettleStatus(), so setDetailStatusEnum must run first or
        // toString throws NullPointerException; the message, map and dates print as null when
        // unset.
        return "SettleValidateResult{" +
                "errMsg=" + errMsg +
                ", detailStatusEnum=" + detailStatusEnum.getSettleStatus() +
                ", periodStatusMap=" + periodStatusMap +
                ", realStartDate=" + realStartDate +
                ", realEndDate=" + realEndDate +
                '}';
    }
}
