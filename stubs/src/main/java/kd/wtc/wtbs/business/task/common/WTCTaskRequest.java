// Stand-in for the wtbs app's task framework: a task request with its details (one map a file).
package kd.wtc.wtbs.business.task.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WTCTaskRequest {

    private List<Map<String, Object>> detail = new ArrayList<>();

    public List<Map<String, Object>> getDetail() {
        return detail;
    }

    public void setDetail(List<Map<String, Object>> detail) {
        this.detail = detail;
    }
}
