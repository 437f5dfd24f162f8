// Stand-in for the wtbs app's task framework: the state of one attendance file in a task (1 success, 2 fail, 3 not run, 4 running).
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    SUCCESS("1"), FAIL("2"), NOT_ACCOUNT("3"), ACCOUNTING("4");

    public final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static WTCTaskDetailStatus of(String code) {
        for (WTCTaskDetailStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
