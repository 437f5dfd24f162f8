// Stand-in for the wtbs app's task framework: moves a main task to a state in the store.
package kd.wtc.wtbs.business.task.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import standin.Store;

public class WTCTaskStateTransfer {

    public static void transferToSpecialState(Long bizTaskId, WTCTaskStatus status, String category) {
        DynamicObject task = Store.load(WTCDistributeTaskHelper.taskEntity(category), bizTaskId);
        if (task != null) {
            task.set("taskstatus", status.getCode());
            Store.save(task);
        }
    }

    /** Writes a sub-task's state and counts to its row. */
    public static void transferToSpecialStateSub(long subTaskId, long bizTaskId,
                                                 kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity subTask, String category) {
        kd.wtc.wtbs.business.helper.WTCTaskServiceHelper.updateTaskSub(category, subTask);
    }
}
