/*
 * Holds a begin and end date with no setters. The factory methods widen each date to whole days
 * and return null when any needed date is null.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class DateRange {

    private Date begin;
    private Date end;

    /**
     * Begin is moved to the start of its day and end to the last moment of its day. The
     * constructor keeps the dates unchanged.
     */
    public static DateRange range(Date begin, Date end) {
        if (begin == null || end == null) {
            return null;
        }
        return new DateRange(WTCDateUtils.getZeroDate(begin), WTCDateUtils.getDayLastDate(end));
    }

    public static DateRange singleDay(Date date) {
        if (date == null) {
            return null;
        }
        return new DateRange(WTCDateUtils.getZeroDate(date), WTCDateUtils.getDayLastDate(date));
    }

    public DateRange(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }
}
