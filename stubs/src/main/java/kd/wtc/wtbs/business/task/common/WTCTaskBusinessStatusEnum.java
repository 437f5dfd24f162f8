// Stand-in for the wtbs app's task framework: the business outcome of a task, by its sign.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskBusinessStatusEnum {
    NOTEXECUTE, RUNNING, SUCCESS, ERROR, HALF;

    public String getSign() {
        return name();
    }
}
