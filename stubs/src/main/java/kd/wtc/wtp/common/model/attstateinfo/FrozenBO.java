// Stand-in for the wtp app's freeze range of an attendance file.
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

public class FrozenBO {

    private final long fileBoid;
    private final Date startDate;
    private final Date endDate;

    public FrozenBO(long fileBoid, Date startDate, Date endDate) {
        this.fileBoid = fileBoid;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getFileBoid() {
        return fileBoid;
    }

    public Date getStart() {
        return startDate;
    }

    public Date getEnd() {
        return endDate;
    }
}
