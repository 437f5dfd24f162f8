// Stand-in for the wtbs app's task framework: what a sharding task gets for its sub-task.
package kd.wtc.wtbs.business.task.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WTCTaskParam {

    private long mainTaskId;
    private long taskId;
    private String category;
    private Map<String, Object> params;
    private List<Object> taskShardingDetails = new ArrayList<>();

    public long getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(long mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    /** The sub-task's id. */
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }
}
