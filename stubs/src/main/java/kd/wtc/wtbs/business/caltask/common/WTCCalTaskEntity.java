// Stand-in for the wtbs app's task framework: a main task (a row of the category's task entity) with its counts.
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCCalTaskEntity extends kd.wtc.wtbs.business.task.common.WTCTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObject row;

    public WTCCalTaskEntity(DynamicObject row) {
        this.row = row;
    }

    @Override
    public String getVersion() {
        return row.getString("version");
    }

    public void setStartDate(java.util.Date startDate) {
        row.set("startdate", startDate);
    }

    /** Why the task ended without running. */
    public void setErrCause(String errCause) {
        row.set("errcause", errCause);
    }

    /** The task's row as it now stands (for the repository to save). */
    public DynamicObject getRow() {
        return row;
    }

    public long getId() {
        return row.getLong("id");
    }

    public kd.wtc.wtbs.business.task.common.WTCTaskStatus getTaskStatus() {
        return kd.wtc.wtbs.business.task.common.WTCTaskStatus.of(row.getString("taskstatus"));
    }

    public int getRunAttFile() {
        return row.getInt("runattfile");
    }

    public int getSucceedAttFile() {
        return row.getInt("succeedattfile");
    }

    public int getFailedAttFile() {
        return row.getInt("failedattfile");
    }

    public int getNotRunAttFile() {
        return row.getInt("notrunattfile");
    }

    @Override
    public long getCreatorId() {
        return row.getLong("creator.id");
    }

    public int getTotalAttFile() {
        return row.getInt("totalattfile");
    }

    /** The first day the task calculates (its request's start). */
    public java.util.Date getCalStartDate() {
        return row.getDate("calstartdate");
    }

    public java.util.Date getCalEndDate() {
        return row.getDate("calenddate");
    }
}
