// Stand-in for the wtbs app's task framework: the state of a main task.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {
    RUNNING("A"), TERMINATING("B"), TERMINATED("C"), ALL_FINISHED("D"), PARTIALLY_FINISHED("E"), ALL_ERROR("F");

    public final String code;

    WTCTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
