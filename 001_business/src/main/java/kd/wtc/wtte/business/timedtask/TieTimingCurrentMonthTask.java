/*
 * Scheduled run that gives the tie-timing base task a period from the start of the current month
 * to the end of yesterday, through the startdate and enddate map entries passed to
 * executeRetTaskId. On the first day of a month yesterday lies in the previous month, the end
 * falls before the start, and nothing is started. An empty map is swapped for a new one; otherwise
 * the caller's map receives the two entries.
 */
package kd.wtc.wtte.business.timedtask;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.tietask.AbsTieTimingTask;

public class TieTimingCurrentMonthTask extends AbsTieTimingTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Date today = new Date();
        Date expectStartDate = WTCDateUtils.getBeginDayOfMonth(today);
        Date expectEndDate = getPreDateLastTime(today);
        if (expectStartDate.getTime() <= expectEndDate.getTime()) {
            if (WTCCollections.isEmpty(map)) {
                map = Maps.newHashMapWithExpectedSize(16);
            }
            map.put("startdate", expectStartDate);
            map.put("enddate", expectEndDate);
            executeRetTaskId(requestContext, map);
        }
    }

    /**
     * Yesterday's end-of-day value as WTCDateUtils.getDayLastDate gives it.
     */
    private Date getPreDateLastTime(Date date) {
        Date preDay = WTCDateUtils.addDays(date, -1);
        return WTCDateUtils.getDayLastDate(preDay);
    }

    @Override
    protected String getClassName() {
        return this.getClass().getName();
    }

}
