/*
 * Holds a tie-task result: either success with an optional task id, or failure with a code and
 * message taken from TieTaskErrorCode.
 */
package kd.wtc.wtte.business.tietask.model;

import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtte.business.tietask.enums.TieTaskErrorCode;

public class TieTaskRespImpl implements TieTaskResp {

    private boolean status;

    private String errorCode;

    private String errorMsg;

    /**
     * This stays 0 whenever no id is supplied, including in every failure response.
     */
    private long taskId = 0;

    public TieTaskRespImpl() {
        this.status = true;
    }

    /**
     * The Long argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public TieTaskRespImpl(Long taskId) {
        this.status = true;
        this.taskId = taskId;
    }

    /**
     * The message is resolved once here, in the language active at construction.
     */
    public TieTaskRespImpl(TieTaskErrorCode errorCode) {
        this.status = false;
        this.errorCode = errorCode.getCode();
        this.errorMsg = errorCode.getDesc();
    }

    @Override
    public boolean getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Long getTaskId() {
        return taskId;
    }

    @Override
    public String toString() {
        return "TieTaskRespImpl{" +
                "status=" + status +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", taskId=" + taskId +
                '}';
    }
}
