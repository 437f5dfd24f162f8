// Stand-in for the wtbs app's task framework: where a task was started from.
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {
    MANUAL("0"), SCHEDULE("1");

    public final String code;

    WTCSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
