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
}
