/*
 * Holds the context of one settlement subtask while it runs: the fixed task ids, the subtask
 * entity, the per-file task details and the check object, plus two result lists filled during
 * execution. The constructor stamps the passed subtask entity with both ids, so the entity and
 * this holder agree on them. The settlement result list can be replaced as a whole, while the
 * period list is final and is filled by adding to the list its getter returns.
 */
package kd.wtc.wtte.business.settle.entity;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;

/**
 * description: 结算子任务数据实体, 一个子任务执行期间的上下文
 */
public class SettleSubTaskDataEntity {

    /**
     * 主任务id
     */
    private final long mainTaskId;
    /**
     * 子任务id
     */
    private final long taskId;
    /**
     * 子任务
     */
    @NotNull
    private final WTCCalSubTaskEntity wtcCalSubTaskEntity;
    /**
     * 子任务明细(一个档案一条)
     */
    @NotNull
    private final List<SettleTaskDetail> settleTaskDetails;
    /**
     * 结算校验对象
     */
    @NotNull
    private final SettleCheckEntity settleCheckEntity;
    /**
     * 结算结果
     */
    private List<SettleInfoEntity> settleInfoEntityList = new ArrayList<>();
    /**
     * 需更新封存标识的考勤期间
     */
    private final List<PerAttPeriod> perPeriodEntityList = new ArrayList<>();

    public SettleSubTaskDataEntity(long mainTaskId, long taskId, WTCCalSubTaskEntity wtcCalSubTaskEntity,
                                   List<SettleTaskDetail> settleTaskDetails, SettleCheckEntity settleCheckEntity) {
        this.mainTaskId = mainTaskId;
        this.taskId = taskId;
        // 子任务实体即本子任务
        wtcCalSubTaskEntity.setId(taskId);
        wtcCalSubTaskEntity.setTaskId(mainTaskId);
        this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
        this.settleTaskDetails = settleTaskDetails;
        this.settleCheckEntity = settleCheckEntity;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    /**
     * Same value as getSubTaskId, boxed to Long.
     */
    public Long getTaskId() {
        return taskId;
    }

    public long getSubTaskId() {
        return taskId;
    }

    public WTCCalSubTaskEntity getWtcCalSubTaskEntity() {
        return wtcCalSubTaskEntity;
    }

    public List<SettleTaskDetail> getSettleTaskDetails() {
        return settleTaskDetails;
    }

    public SettleCheckEntity getSettleCheckEntity() {
        return settleCheckEntity;
    }

    public List<SettleInfoEntity> getSettleInfoEntityList() {
        return settleInfoEntityList;
    }

    /**
     * Replaces the list, so a reference taken earlier from the getter no longer shows this
     * holder's results.
     */
    public void setSettleInfoEntityList(List<SettleInfoEntity> settleInfoEntityList) {
        this.settleInfoEntityList = settleInfoEntityList;
    }

    /**
     * Returns the live list; with no setter, callers add the periods to it directly.
     */
    public List<PerAttPeriod> getPerPeriodEntityList() {
        return perPeriodEntityList;
    }
}
