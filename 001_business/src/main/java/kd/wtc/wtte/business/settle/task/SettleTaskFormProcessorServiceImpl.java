/*
 * Builds the task form for a settle request. It decodes the SettleTaskReqVo from the form's custom
 * params and has SettleTaskParamService turn it into a WTCTaskRequestStd. It then gives that
 * request the form's custom params and shards and saves it through WTCDistributeTaskHelper. The
 * request and the resulting sub-task dispatch requests are stored back on the form. The before and
 * after hooks do nothing.
 */
package kd.wtc.wtte.business.settle.task;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

import org.apache.commons.lang3.time.StopWatch;

public class SettleTaskFormProcessorServiceImpl implements TaskFormProcessorService {

    private static final Log LOG = WTCLogFactory.getLog(SettleTaskFormProcessorServiceImpl.class);


    @Override
    public void beforeGenTaskForm(Object param) {

    }

    /**
     * @param param WTCTaskForm
     */
    @Override
    public WTCTaskForm genTaskForm(Object param) {
        // One stopwatch times two phases in turn: building the request, then sharding and saving.
        StopWatch stopWatch = StopWatch.createStarted();
        WTCTaskForm taskForm = (WTCTaskForm) param;
        Map<String, Object> customParams = taskForm.getCustomParams();
        SettleTaskParamService settleTaskParamService = SettleTaskParamService.getInstance();
        SettleTaskReqVo settleTaskReqVo = settleTaskParamService.getSettleTaskReqVo(taskForm.getCustomParams());

        WTCTaskRequestStd wtcTaskRequest = settleTaskParamService.genSettleTaskRequest(settleTaskReqVo);
        stopWatch.stop();
        LOG.info("genSettleTaskRequest consuming {} ", stopWatch.getTime());
        // Reset and restart so the second log reports the sharding time alone.
        stopWatch.reset();
        stopWatch.start();
        // Replaces the empty params set by genSettleTaskRequest, so the Base64 "SettleTaskReqVo"
        // entry travels with the task; SettleTaskConsumer reads that entry back in its finally
        // block.
        wtcTaskRequest.setParams(customParams);

        taskForm.setTaskRequest(wtcTaskRequest);

        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(wtcTaskRequest);

        taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);
        stopWatch.stop();
        LOG.info("settle shardingSaveAndSlimReqStd consuming {}", stopWatch.getTime());

        return taskForm;
    }


    @Override
    public void afterGenTaskForm(Object param) {

    }
}
