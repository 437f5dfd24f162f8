// Stand-in for the wtbs app's task framework: a sub-task run in-process by the dispatcher (WTCDistributeTaskHelper).
package kd.wtc.wtbs.business.task.executor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;

public abstract class WTCShardingAbleTask extends AbstractTask {

    /** The job parameters the dispatcher passes: mainTaskId, taskId (the sub-task), category, params. */
    @Override
    @SuppressWarnings("unchecked")
    public void execute(RequestContext requestContext, Map<String, Object> map) {
        WTCTaskParam param = new WTCTaskParam();
        param.setMainTaskId(((Number) map.get("mainTaskId")).longValue());
        param.setTaskId(((Number) map.get("taskId")).longValue());
        param.setCategory((String) map.get("category"));
        Object params = map.get("params");
        param.setParams(params == null ? new HashMap<>() : new HashMap<>((Map<String, Object>) params));
        if (WTCShardingTaskHelper.isStop(param.getTaskId()) && !onSubTaskTerminatedBeforeExecute(param)) {
            return;
        }
        param.setTaskShardingDetails(doGetShardingDetailList(param.getMainTaskId(), param.getTaskId(), param.getCategory()));
        execute(requestContext, param);
    }

    protected abstract void execute(RequestContext requestContext, WTCTaskParam taskParams);

    /** Told when the main task was stopped before this sub-task ran; true runs it anyway. */
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        return false;
    }

    protected abstract List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category);

    public static class WTCShardingTaskHelper {

        public static void reportProgress(long subTaskId, int progress) {
            WTCDistributeTaskHelper.reportProgress(subTaskId, progress);
        }

        public static boolean isStop(long subTaskId) {
            return WTCDistributeTaskHelper.isStopping(subTaskId);
        }
    }
}
