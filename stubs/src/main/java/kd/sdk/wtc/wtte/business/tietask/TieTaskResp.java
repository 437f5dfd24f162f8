// Stand-in for the SDK's answer to a request for an attendance calculation task.
package kd.sdk.wtc.wtte.business.tietask;

public interface TieTaskResp {

    /** Whether the task was created. */
    boolean getStatus();
}
