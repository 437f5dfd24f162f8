/*
 * Scheduled run that passes the whole previous month, from its first day at zero time to its
 * month-end value, as startdate and enddate to executeRetTaskId. An empty map is replaced by a new
 * one before the entries are put.
 */
package kd.wtc.wtte.business.timedtask;

import com.google.common.collect.Maps;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.tietask.AbsTieTimingTask;

public class TieTimingPreMonthTask extends AbsTieTimingTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        if (WTCCollections.isEmpty(map)) {
            map = Maps.newHashMapWithExpectedSize(16);
        }
        Date today = new Date();
        map.put("startdate", getPreMonthFirstDayZeroTime(today));
        map.put("enddate", getPreMonthLastDayLastDate(today));
        executeRetTaskId(requestContext, map);
    }

    /**
     * Both helpers step back one calendar month from the same today value first, so start and end
     * fall in the same month.
     */
    private Date getPreMonthLastDayLastDate(Date date) {
        return WTCDateUtils.getEndDayOfMonth(WTCDateUtils.add(date, Calendar.MONTH, -1));
    }

    private Date getPreMonthFirstDayZeroTime(Date date) {
        return WTCDateUtils.getBeginDayOfMonth(WTCDateUtils.add(date, Calendar.MONTH, -1));
    }

    @Override
    protected String getClassName() {
        return this.getClass().getName();
    }

}
