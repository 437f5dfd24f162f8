/*
 * Builds the filter model for not-yet-evaluated bills in the attendance record reports.
 * getFilterDateList takes the own-date start and end when both are set, and otherwise the dates of
 * the selected attendance period. getEvaBillFilterModel then reads the attendance records within
 * that range and the selected orgs and files, and keeps the people found and the earliest
 * calculate date. The private helpers accept either one DynamicObject or a collection of them.
 */
package kd.wtc.wtte.business.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.common.model.BillQFilterModel;

/**
 * 考勤记录报表（日明细、期间汇总）的未评估人员、未评估单据查询条件
 */
public class AttRecordSumListRFService {

    private static final Log LOGGER = LogFactory.getLog(AttRecordSumListRFService.class);

    private AttRecordSumListRFService() {
    }

    /**
     * 报表查询条件的日期范围：归属日期优先，否则取考勤期间的起止日期
     *
     * @param qFilters 报表查询参数（owndatestart、owndateend、attperiodentry）
     * @return [开始日期, 结束日期]，无日期时为空
     */
    public static List<Date> getFilterDateList(Map<String, Object> qFilters) {
        Date start = (Date) qFilters.get("owndatestart");
        Date end = (Date) qFilters.get("owndateend");
        // The own dates are used only when both are present; if either is missing, both come from
        // the period.
        if (start == null || end == null) {
            Object period = qFilters.get("attperiodentry");
            // A missing period, or one that is not a DynamicObject, returns an empty list.
            if (!(period instanceof DynamicObject)) {
                return Collections.emptyList();
            }
            start = ((DynamicObject) period).getDate("begindate");
            end = ((DynamicObject) period).getDate("enddate");
        }
        // The period itself may lack a begin or end date, which also gives an empty list.
        if (start == null || end == null) {
            return Collections.emptyList();
        }
        List<Date> dateRange = new ArrayList<>(2);
        dateRange.add(start);
        dateRange.add(end);
        return dateRange;
    }

    /**
     * 未评估单据的查询条件：所选范围内考勤记录最早的核算时间之后审核的单据，限于所选组织与记录中的人员
     *
     * @param qFilters 报表查询参数
     * @return 单据查询条件，范围内无考勤记录时审核日期为空
     */
    public static BillQFilterModel getEvaBillFilterModel(Map<String, Object> qFilters) {
        BillQFilterModel model = new BillQFilterModel();
        // The org, company and department selections are turned into id sets; an empty selection
        // gives an empty set.
        model.setOrgSet(ids(qFilters.get("orgid")));
        model.setCompanySet(ids(qFilters.get("company")));
        model.setAdminOrgSet(ids(qFilters.get("department")));
        List<QFilter> filters = new ArrayList<>(4);
        List<Date> dateRange = getFilterDateList(qFilters);
        // The owndate bounds are added only for a full two-date range. Otherwise records of any
        // date pass this part of the filter.
        if (dateRange.size() == 2) {
            filters.add(new QFilter("owndate", ">=", dateRange.get(0)));
            filters.add(new QFilter("owndate", "<=", dateRange.get(1)));
        }
        // With no org selected, records of every org are read.
        if (!model.getOrgSet().isEmpty()) {
            filters.add(new QFilter("orgid", "in", model.getOrgSet()));
        }
        // Attendance files are matched by boid, not by id, against attfileid.
        Set<Long> attFileIds = boIds(qFilters.get("attperinf"));
        if (!attFileIds.isEmpty()) {
            filters.add(new QFilter("attfileid", "in", attFileIds));
        }
        DynamicObject[] records = new HRBaseServiceHelper("wtdtd_attrecordbase")
                .queryOriginalArray("personid,calculatedate", filters.toArray(new QFilter[0]));
        Set<Long> personIds = new HashSet<>(records.length);
        Date auditDate = null;
        for (DynamicObject record : records) {
            personIds.add(record.getLong("personid"));
            Date calculateDate = record.getDate("calculatedate");
            // Keeps the earliest calculate date: records calculated on days 5, 3 and 7 leave day
            // 3. Rows without a date are skipped, and no records leave the audit date null.
            if (calculateDate != null && (auditDate == null || calculateDate.before(auditDate))) {
                auditDate = calculateDate;
            }
        }
        model.setAttPersonSet(personIds);
        model.setAuditDate(auditDate);
        LOGGER.info("getEvaBillFilterModel:{}", model);
        return model;
    }

    /**
     * Collects the id of each selected row.
     */
    private static Set<Long> ids(Object value) {
        Set<Long> ids = new HashSet<>(16);
        for (DynamicObject dy : rows(value)) {
            ids.add(dy.getLong("id"));
        }
        return ids;
    }

    /**
     * Collects each row's boid instead of its id.
     */
    private static Set<Long> boIds(Object value) {
        Set<Long> ids = new HashSet<>(16);
        for (DynamicObject dy : rows(value)) {
            ids.add(dy.getLong("boid"));
        }
        return ids;
    }

    /**
     * Normalizes a query value: a collection is returned as it is, a single object as a
     * one-element list, and anything else, null included, as an empty list.
     */
    private static Collection<DynamicObject> rows(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        if (value instanceof DynamicObject) {
            return Collections.singletonList((DynamicObject) value);
        }
        return Collections.emptyList();
    }
}
