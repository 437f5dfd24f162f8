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

    /** The state's name as the task centre shows it. */
    public String getDesc() {
        String[] names = {"运行中", "终止中", "已终止", "全部完成", "部分完成", "全部失败"};
        return kd.bos.dataentity.resource.ResManager.loadKDString(names[ordinal()], "WTCTaskStatus_" + ordinal(), "wtc-wtbs-business");
    }
}
