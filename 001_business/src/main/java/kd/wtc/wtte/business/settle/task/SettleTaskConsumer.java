/*
 * Executes one shard of a settle task on behalf of the sharding task framework, delegating the
 * work to SettleTaskHandleService. On an exception it resets the subtask to ERROR and rethrows. If
 * the subtask is terminated before it runs, the same reset applies with TERMINATED. The shard's
 * detail list comes from doGetShardingDetailList, which loads the stored task details and copies
 * each into a SettleTaskDetail. Whatever the outcome, the finally block removes the Redis keys of
 * this shard's files. Files the serialized request marks as already running are left in place.
 */
package kd.wtc.wtte.business.settle.task;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtte.business.settle.SettleFormService;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * @Description: 结算消费者执行
 */
public class SettleTaskConsumer extends WTCShardingAbleTask {
    private static final Log LOG = WTCLogFactory.getLog(SettleTaskConsumer.class);


    @Override
    protected void execute(RequestContext requestContext, WTCTaskParam taskParams) {
        LOG.info("SettleTaskConsumer execute start");

        // The exception is rethrown after the reset so the framework still sees the failure.
        try {
            SettleTaskHandleService.getInstance().executeSettleTask(requestContext, taskParams);
        } catch (Exception exception) {
            LOG.warn("SettleTaskConsumer.execute Exception", exception);
            subTaskExceptionOrTerminated(taskParams, WTCSubTaskStatus.ERROR);
            throw exception;
        } finally {
            // Runs after success and failure alike. The cast relies on doGetShardingDetailList
            // having produced SettleTaskDetail objects.
            List<Object> taskShardingDetails = taskParams.getTaskShardingDetails();
            List<SettleTaskDetail> settleTaskDetails = taskShardingDetails.stream().map(SettleTaskDetail.class::cast).collect(Collectors.toList());
            // Collecting into a set drops duplicate file ids. The request is decoded again from
            // the Base64 "SettleTaskReqVo" param. Files listed in its existsFileBoIds keep their
            // keys, and a null map means every file's key is removed.
            Set<Long> fileBoIdSet = settleTaskDetails.stream().map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toSet());
            // 获取正在执行中的档案
            Map<Long, String> existsFileBoIdMap = ((SettleTaskReqVo) SerializationUtils.deSerializeFromBase64(String.valueOf(taskParams.getParams().get("SettleTaskReqVo"))))
                    .getExistsFileBoIds();
            // 去除正在执行中的档案
            List<Long> fileBoIdList = fileBoIdSet.stream()
                    .filter(fileBoId -> existsFileBoIdMap == null || !existsFileBoIdMap.containsKey(fileBoId))
                    .collect(Collectors.toList());

            // 将档案的key值从redis删除
            SettleFormService.getInstance().removeFileBoIdInRedis(fileBoIdList);
        }
    }

    /**
     * 子任务取消或者执行异常进行的子任务状态变更以及子任务明细的变更
     */
    private void subTaskExceptionOrTerminated(WTCTaskParam taskParams, WTCSubTaskStatus wtcSubTaskStatus) {
        // Loads the subtask and sets the given status. It then moves the total file and person
        // counts into the not-run counts, zeroes the run, failed and succeeded counts, and saves
        // the subtask. Finally it marks every detail of this subtask NOT_ACCOUNT.
        long taskId = taskParams.getTaskId();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = WTCTaskServiceHelper.loadSubTaskById("wtte_settle", taskId);
        wtcCalSubTaskEntity.setSubTaskStatus(wtcSubTaskStatus);
        // Example: a subtask with 10 files and 25 persons ends with 10 and 25 not run and all
        // other counts 0.
        wtcCalSubTaskEntity.setNotRunAttFile(wtcCalSubTaskEntity.getTotalAttFile());
        wtcCalSubTaskEntity.setNotRunAttPerson(wtcCalSubTaskEntity.getTotalAttPerson());
        wtcCalSubTaskEntity.setRunAttFile(0);
        wtcCalSubTaskEntity.setFailedAttFile(0);
        wtcCalSubTaskEntity.setSucceedAttFile(0);
        wtcCalSubTaskEntity.setRunAttPerson(0);
        wtcCalSubTaskEntity.setFailedAttPerson(0);
        wtcCalSubTaskEntity.setSucceedAttPerson(0);

        WTCTaskServiceHelper.updateTaskSub("wtte_settle", wtcCalSubTaskEntity);

        // Loads the details by both main task id and subtask id, with null as the last filter
        // argument.
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_settle", taskParams.getMainTaskId(), taskParams.getTaskId(), null);
        wtcCalTaskDetailEntities.forEach(d -> d.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));

        // 将所有的子任务明细置为未结算
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntities, "wtte_settle");
    }

    @Override
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        subTaskExceptionOrTerminated(taskParam, WTCSubTaskStatus.TERMINATED);
        // The reset runs before false is returned to the framework.
        return false;
    }

    @Override
    protected List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category) {
        WTCTaskObjectFactory objectFactory = WTCTaskInstanceHelper.getObjectFactory(category);

        WTCCalTaskRepository repository = (WTCCalTaskRepository) objectFactory.getRepository();

        List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(mainTaskId, subTaskId, null);

        // Null details are dropped before conversion.
        return detailList.stream()
                .filter(Objects::nonNull)
                .map(this::genSettleTaskDetail)
                .collect(Collectors.toList());
    }

    private SettleTaskDetail genSettleTaskDetail(WTCCalTaskDetailEntity wtcCalTaskDetailEntity) {
        // Copies fields through a JSON round trip, so only properties whose names match between
        // the two types carry over; the rest keep SettleTaskDetail defaults.
        return JSON.parseObject(JSON.toJSONString(wtcCalTaskDetailEntity), SettleTaskDetail.class);
    }

}
