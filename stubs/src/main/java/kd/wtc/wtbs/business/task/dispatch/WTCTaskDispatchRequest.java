// Stand-in for the wtbs app's task framework: the dispatch of one sub-task of a main task.
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;
import java.util.Map;

public class WTCTaskDispatchRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String category;
    private final long mainTaskId;
    private final long subTaskId;
    private final Map<String, Object> params;

    public WTCTaskDispatchRequest(String category, long mainTaskId, long subTaskId, Map<String, Object> params) {
        this.category = category;
        this.mainTaskId = mainTaskId;
        this.subTaskId = subTaskId;
        this.params = params;
    }

    public String getCategory() {
        return category;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /** The sub-task this dispatch runs. */
    public ShardingTask getShardingTask() {
        return new ShardingTask(mainTaskId, subTaskId);
    }

    /** A sub-task of a main task. */
    public static class ShardingTask implements Serializable {
        private static final long serialVersionUID = 1L;
        private final long taskId;
        private final long subTaskId;

        ShardingTask(long taskId, long subTaskId) {
            this.taskId = taskId;
            this.subTaskId = subTaskId;
        }

        public long getTaskId() {
            return taskId;
        }

        public long getSubTaskId() {
            return subTaskId;
        }
    }
}
