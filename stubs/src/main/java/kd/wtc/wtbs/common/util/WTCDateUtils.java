// Stand-in for the wtbs app's date utilities.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class WTCDateUtils {

    /** The earliest date the suite uses (1900-01-01). */
    public static Date getMinEndDate() {
        return new java.util.GregorianCalendar(1900, 0, 1).getTime();
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date cut to what the pattern shows (formatted and read back). */
    public static Date date2date(Date date, String pattern) {
        return date == null ? null : str2Date(date2Str(date, pattern), pattern);
    }

    /** The day's start (00:00:00.000). */
    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The day's last second (23:59:59). */
    public static Date getDayLastDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(getZeroDate(date));
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.SECOND, -1);
        return c.getTime();
    }

    public static Date getBeginDayOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getZeroDate(date));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** The month's last day, at its last second. */
    public static Date getEndDayOfMonth(Date date) {
        return getEndDayOfMonth(date, true);
    }

    /** The month's last day, at its last second or (lastSecond false) at its start. */
    public static Date getEndDayOfMonth(Date date, boolean lastSecond) {
        Calendar c = Calendar.getInstance();
        c.setTime(getBeginDayOfMonth(date));
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return lastSecond ? getDayLastDate(c.getTime()) : c.getTime();
    }

    public static Date getBeginDayOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getZeroDate(date));
        c.set(Calendar.DAY_OF_YEAR, 1);
        return c.getTime();
    }

    /** The year's last day, at its last second. */
    public static Date getEndDayOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getBeginDayOfYear(date));
        c.add(Calendar.YEAR, 1);
        c.add(Calendar.SECOND, -1);
        return c.getTime();
    }

    public static LocalDate toLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        if (date instanceof java.sql.Date) {
            return ((java.sql.Date) date).toLocalDate();
        }
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Seconds as a time text in a pattern of h, m and s (e.g. "h:m:s" gives 1:5:0 for 3900). */
    public static String secondToTime(long seconds, String pattern) {
        return pattern.replace("h", String.valueOf(seconds / 3600)).replace("m", String.valueOf(seconds % 3600 / 60))
                .replace("s", String.valueOf(seconds % 60));
    }

    /** Whether [start1, end1] and [start2, end2] share a day (both ends closed; a missing end is open). */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return (end2 == null || start1 == null || start1.compareTo(end2) <= 0)
                && (end1 == null || start2 == null || start2.compareTo(end1) <= 0);
    }

    /** The day that many days later; no date gives none (callers add to a date they haven't checked). */
    public static Date addDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date getNextDate(Date date) {
        return addDays(date, 1);
    }

    /** Days from the first date to the second (negative when the second is earlier). */
    public static int daysBetween(Date from, Date to) {
        return (int) java.time.temporal.ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    public static Date getMinDate(Date a, Date b) {
        return a.after(b) ? b : a;
    }

    public static Date getMaxDate(Date a, Date b) {
        return a.after(b) ? a : b;
    }

    /** Whether the day lies between the two days, both included. */
    public static boolean betweenDay(Date day, Date begin, Date end) {
        LocalDate d = toLocalDate(day);
        return !d.isBefore(toLocalDate(begin)) && !d.isAfter(toLocalDate(end));
    }

    public static Date add(Date date, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static Date getBeginDayOfMonth() {
        return getBeginDayOfMonth(new Date());
    }

    public static Date getBeginDayOfYear() {
        return getBeginDayOfYear(new Date());
    }

    /** The start of today. */
    public static Date getDayBegin() {
        return getZeroDate(new Date());
    }

    public static Date parseDate(String text, String pattern) throws java.text.ParseException {
        return new java.text.SimpleDateFormat(pattern).parse(text);
    }

    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date str2Date(String text, String pattern) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("not a date of " + pattern + ": " + text, e);
        }
    }

    /** The start (00:00) of the day that many days from the date. */
    public static Date getShiftZeroMomentDate(Date date, int days) {
        return getZeroDate(add(date, Calendar.DAY_OF_MONTH, days));
    }
}
