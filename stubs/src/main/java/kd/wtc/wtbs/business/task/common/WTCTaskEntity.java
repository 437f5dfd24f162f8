// Stand-in for the wtbs app's task framework: a main task as its repository gives it.
package kd.wtc.wtbs.business.task.common;

public abstract class WTCTaskEntity {

    public abstract String getVersion();

    public abstract long getCreatorId();
}
