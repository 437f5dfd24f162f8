// Stand-in for the wtbs app's task upgrade base: an upgrade service whose work runs as its job (job id, schedule id).
package kd.wtc.wtbs.business.task.upgrade;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(AbstractWtcTaskUpgrade.class);

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    /** The upgrade's work; true when it went through. */
    protected abstract boolean process();

    /** What the host does when it runs the upgrade service: the job runs once, in-process. */
    public boolean upgrade() {
        LOG.info("upgrade job " + getJobId() + " (schedule " + getScheduleId() + ") starts");
        boolean done = process();
        LOG.info("upgrade job " + getJobId() + " ends: " + done);
        return done;
    }
}
