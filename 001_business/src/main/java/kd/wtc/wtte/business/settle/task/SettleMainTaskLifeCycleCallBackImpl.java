/*
 * Moves the settle main task through its states as the task framework reports lifecycle events,
 * using WTCTaskStateTransfer. It sets RUNNING on a successful boot and TERMINATING when
 * termination is accepted. On end it sets the reported final status and then updates the settle
 * status for the same category and task id.
 */
package kd.wtc.wtte.business.settle.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

/**
 * @Description: 结算主任务生命周期回调实现类
 *
 */
public class SettleMainTaskLifeCycleCallBackImpl implements MainTaskLifeCycleCallBack {

    private static final Log LOG = LogFactory.getLog(SettleMainTaskLifeCycleCallBackImpl.class);

    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        // The state transfer happens before the settle-status update; any exception is logged and
        // rethrown so the caller still sees the failure.
        try {
            WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);

            SettleTaskHandleService.getInstance().updateSettleStatus(category, bizTaskId);

        } catch (Exception ex) {
            LOG.warn("SettleMainTaskLifeCycleCallBackImpl.onMainTaskEnd error：", ex);
            throw ex;
        }
        // No custom data is returned to the framework.
        return new HashMap<>(0);
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, WTCTaskStatus.TERMINATING, category);
    }

}
