// Stand-in for the wtbs app's task framework: a sub-task as its repository gives it.
package kd.wtc.wtbs.business.task.common;

public abstract class WTCSubTaskEntity {

    public abstract long getId();
}
