// Stand-in for the wtbs app's date range.
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.Date;

public class DateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date begin;
    private final Date end;

    private DateRange(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    public static DateRange range(Date begin, Date end) {
        return new DateRange(begin, end);
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }
}
