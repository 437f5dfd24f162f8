// Stand-in for the wtbs app's state of a calculation result.
package kd.wtc.wtbs.business.caltask.common;

public enum WTCCalStatus {
    RUNNING("A"), TERMINATING("B"), TERMINATED("C"), FINISHED("D");

    public final String code;

    WTCCalStatus(String code) {
        this.code = code;
    }
}
