// Stand-in for the wtbs app's task framework configuration: a category's life-cycle call-back.
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import standin.Host;

public class TaskConfig {

    /**
     * The call-back registered for the category (taskcategory.&lt;category&gt;.callback), else the framework's own,
     * which only moves the main task to the state it is told.
     */
    public static MainTaskLifeCycleCallBack getMainTaskLifeCycleCallBack(String category) {
        Object registered = Host.newRegistered("taskcategory." + category + ".callback");
        if (registered != null) {
            return (MainTaskLifeCycleCallBack) registered;
        }
        return new MainTaskLifeCycleCallBack() {
            @Override
            public Map<String, Object> onMainTaskEnd(Long bizTaskId, String taskCategory, WTCTaskStatus status, List<String> data) {
                WTCTaskStateTransfer.transferToSpecialState(bizTaskId, status, taskCategory);
                return null;
            }

            @Override
            public void onMainTaskBootSuccess(MainTask mainTask) {
                WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, category);
            }

            @Override
            public void onAcceptTerminating(Long bizTaskId, String taskCategory) {
                WTCTaskStateTransfer.transferToSpecialState(bizTaskId, WTCTaskStatus.TERMINATING, taskCategory);
            }
        };
    }
}
