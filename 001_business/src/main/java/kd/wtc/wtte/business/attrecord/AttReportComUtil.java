/*
 * Helpers for attendance report forms. beforeF7Select replaces a click on the personnel selector
 * with the attendance-file selector, passing the ids already chosen and a date scope taken from
 * the report's filter fields. Three further methods build permission filters for a person property
 * through the HR data-rule service. Each method checks the current user's rules in the wtte app
 * against a different report entity.
 */
package kd.wtc.wtte.business.attrecord;

import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤记录通用方法类
 */
public class AttReportComUtil {
    /**
     * 人员(适用范围) select
     */
    public static void beforeF7Select(BeforeF7SelectEvent event, IReportView view, Class<?> aClass, String callbackKey) {
        String sourceMethod = event.getSourceMethod();
        // Only a click opens the custom selector; other source methods leave the default F7
        // behaviour untouched.
        if (!"click".equals(sourceMethod)) {
            return;
        }
        // Cancelling the event stops the standard list, so only the attendance-file selector
        // opens.
        event.setCancel(true);
        // The cast assumes a multi-select basedata field; each selected item's fbasedataid_id is
        // passed so it appears preselected.
        MulBasedataDynamicObjectCollection haveSelectList = (MulBasedataDynamicObjectCollection) event.getOriginalValue();
        Object[] selectIdArr = haveSelectList.stream()
                .map(info -> info.getLong("fbasedataid_id"))
                .toArray();

        AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE, view, aClass, null, selectIdArr, callbackKey, null, null, getAttFileF7DateScope(view));
    }

    /**
     * 考勤记录人员权限过滤
     */
    public static QFilter getAttRecordF7ViewAuthQFilter(String propKey) {
        // The two methods below differ from this one only in the entity checked.
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("wtte").getId(), "wtdtd_attrecordbase", propKey, "47150e89000000ac", Collections.emptyMap());
    }

    /**
     * 考勤汇总人员权限过滤
     */
    public static QFilter getAttRecordTotalF7ViewAuthQFilter(String propKey) {
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("wtte").getId(), "wtctd_atttotalbase", propKey, "47150e89000000ac", Collections.emptyMap());
    }

    /**
     * 汇总明细表人员
     */
    public static QFilter getQTSummaryF7ViewAuthQFilter(String propKey) {
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("wtte").getId(), "wtp_qtlinedetail", propKey, "47150e89000000ac", Collections.emptyMap());
    }

    /**
     * 考勤档案人员高级选择使用 覆盖 视图-日期控制方案
     *
     * @return AttFileF7DateScope
     */
    private static AttFileF7DateScope getAttFileF7DateScope(IReportView view) {
        // A null result means the selector receives no date scope.
        FormShowParameter parameter = view.getFormShowParameter();
        DynamicObject period = view.getModel().getDataEntity().getDynamicObject("con_attperiod");
        if ("wtte_recordreport".equals(parameter.getFormId())) {
            Date start = view.getModel().getDataEntity().getDate("con_begindate");
            if (start != null) {
                // The start is moved to the day's zero time and the end to the day's last moment,
                // so both whole days are covered.
                start = WTCDateUtils.getZeroDate(start);
            }
            Date end = view.getModel().getDataEntity().getDate("con_enddate");
            if (end != null) {
                end = WTCDateUtils.getDayLastDate(end);
            }
            // Example: a period of 1–31 March and a filter of 15 March–10 April give a scope from
            // 15 March 00:00 to the end of 31 March. Ranges that do not meet return null.
            if (period != null && start != null && end != null) {
                Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
                Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
                boolean hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(pStart, pEnd, start, end);
                if (hasIntersectionLCRC) {
                    Date startDate = pStart.after(start) ? pStart : start;
                    Date endDate = pEnd.before(end) ? pEnd : end;
                    return new AttFileF7DateScope(startDate, endDate, true);
                } else {
                    return null;
                }
            } else if (period != null) {
                Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
                Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
                return new AttFileF7DateScope(pStart, pEnd, true);
            } else if (start != null && end != null) {
                return new AttFileF7DateScope(start, end, true);
            }
        } else if (period != null && "wtte_recordsumreport".equals(parameter.getFormId())) {
            Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            return new AttFileF7DateScope(pStart, pEnd, true);
        }
        return null;
    }

}
