// Stand-in for the base app's history (versioned data) service: the bounds of a version's dates.
package kd.wtc.wtbs.business.history.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class WTCHisServiceHelper {

    /** The version (bsed to bsled) a date falls in. */
    public static kd.bos.dataentity.entity.DynamicObject getHisVersionDy(Date date,
            java.util.List<kd.bos.dataentity.entity.DynamicObject> versions) {
        for (kd.bos.dataentity.entity.DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            if ((bsed == null || !date.before(bsed)) && (bsled == null || !date.after(bsled))) {
                return version;
            }
        }
        return null;
    }

    /** The end date of a version that never ends. */
    public static Date getMaxEndDate() {
        return toDate(LocalDate.of(2999, 12, 31));
    }

    /** The earliest date a version may have. */
    public static Date getMinEndDate() {
        return toDate(LocalDate.of(1900, 1, 1));
    }

    private static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** The filter of the current versions (or of the others). */
    public static kd.bos.orm.query.QFilter isCurrentVersion(boolean current) {
        return new kd.bos.orm.query.QFilter("iscurrentversion", "=", current);
    }
}
