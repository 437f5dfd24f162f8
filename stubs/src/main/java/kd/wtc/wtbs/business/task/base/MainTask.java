// Stand-in for the wtbs app's task framework: a main task as its life-cycle call-back sees it.
package kd.wtc.wtbs.business.task.base;

public class MainTask {

    private final Long bizTaskId;
    private final String category;

    public MainTask(Long bizTaskId, String category) {
        this.bizTaskId = bizTaskId;
        this.category = category;
    }

    public Long getBizTaskId() {
        return bizTaskId;
    }

    public String getCategory() {
        return category;
    }
}
