// Stand-in for the wtbs app's task framework: the state of a sub-task.
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {
    RUNNING("A"), FINISHED("B"), ERROR("C"), TERMINATED("D");

    public final String code;

    WTCSubTaskStatus(String code) {
        this.code = code;
    }
}
