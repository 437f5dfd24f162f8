/*
 * Daily run that passes yesterday, from its zero time to its end-of-day value, as startdate and
 * enddate to executeRetTaskId of the tie-timing base task. An empty map is replaced by a new one
 * first.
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

/**
 * 每天计算昨天的数据
 *
 */
public class TieTimingTask extends AbsTieTimingTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        if (WTCCollections.isEmpty(map)) {
            map = Maps.newHashMapWithExpectedSize(16);
        }
        Date today = new Date();
        map.put("startdate", getPreDateZeroTime(today));
        map.put("enddate", getPreDateLastTime(today));
        executeRetTaskId(requestContext, map);
    }

    @Override
    protected String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Both bounds come from the same today value shifted back one day, so they always lie on the
     * same day.
     */
    private Date getPreDateZeroTime(Date date) {
        Date preDay = WTCDateUtils.addDays(date, -1);
        return WTCDateUtils.getZeroDate(preDay);
    }

    private Date getPreDateLastTime(Date date) {
        Date preDay = WTCDateUtils.addDays(date, -1);
        return WTCDateUtils.getDayLastDate(preDay);
    }
}
