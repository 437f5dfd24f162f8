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

    /** Whether a task in this state has ended. */
    public boolean isEnd() {
        return this != RUNNING && this != TERMINATING;
    }

    public static WTCTaskStatus of(String code) {
        for (WTCTaskStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
