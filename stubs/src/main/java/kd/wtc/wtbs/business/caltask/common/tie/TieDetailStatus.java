// Stand-in for the wtbs app's task framework: detail states by code, as the task details store them.
package kd.wtc.wtbs.business.caltask.common.tie;

public enum TieDetailStatus {
    SUCCESS("1"), FAIL("2"), NOT_ACCOUNT("3");

    public final String code;

    TieDetailStatus(String code) {
        this.code = code;
    }

    /** The codes of details that ran (succeeded or failed). */
    public static java.util.List<String> allLegalStatusCode() {
        return java.util.Arrays.asList(SUCCESS.code, FAIL.code);
    }
}
