// Stand-in for the wtbs app's date scope of the attendance-file F7.
package kd.wtc.wtbs.business.model.attfile;

import java.io.Serializable;
import java.util.Date;

public class AttFileF7DateScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date startDate;
    private final Date endDate;
    private final boolean showAll;

    public AttFileF7DateScope(Date startDate, Date endDate, boolean showAll) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.showAll = showAll;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isShowAll() {
        return showAll;
    }
}
