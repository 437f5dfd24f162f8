// Stand-in for the wtbs app's personal attendance period queries: wtp_perattperiod rows with their file, period and settle info.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import standin.Store;

public class PerAttPeriodQueryServiceImpl {

    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getAttFileBoIdSet() != null) {
            filters.add(new QFilter("fileboid", "in", param.getAttFileBoIdSet()));
        }
        if (param.getAttPersonIdSet() != null) {
            filters.add(new QFilter("attfile.attperson.id", "in", param.getAttPersonIdSet()));
        }
        if (param.getExtendQFilter() != null) {
            filters.add(param.getExtendQFilter());
        }
        List<DynamicObject> rows = Store.query("wtp_perattperiod", filters.toArray(new QFilter[0]));
        rows.sort(Comparator.comparing(row -> row.getDate("perattbegindate")));
        return rows;
    }

    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        return queryPerAttPeriodDy(param).stream().map(row -> fill(new PerAttPeriod(), row)).collect(Collectors.toList());
    }

    /**
     * The periods of the files the query gives (all versions of their bo ids), with the file's dates and admin
     * organisation, the period's name and dates, and the lock, seal and freeze states of wtte_settleinfo (1 sealed /
     * frozen, 2 not; lock 1 locked, 2 not, 3 in part).
     */
    public List<PerAttPeriodReport> getPerAttPeriodReport(Function<AttFileQueryParam, List<DynamicObject>> fileQuery,
                                                          AttFileQueryParam fileParam, Object beginDate, Object endDate, Object filter) {
        List<DynamicObject> files = fileQuery.apply(fileParam);
        List<Long> fileIds = files.stream().map(file -> file.getLong("id")).collect(Collectors.toList());
        List<PerAttPeriodReport> reports = new ArrayList<>();
        for (DynamicObject row : queryPerAttPeriodDy(new PerAttPeriodQueryParam())) {
            if (!fileIds.contains(row.getLong("attfile.id"))) {
                continue;
            }
            PerAttPeriodReport report = fill(new PerAttPeriodReport(), row);
            report.setAttFileId(row.getLong("attfile.id"));
            report.setAffiliateAdminOrgId(row.getLong("attfile.affiliateadminorg.id"));
            report.setFileStartDate(row.getDate("attfile.startdate"));
            report.setFileEndDate(row.getDate("attfile.enddate"));
            report.setPerAttPeriodName(row.getString("attperiod.masterid.name"));
            report.setPeriodName(row.getString("attperiod.name"));
            report.setAttPeriodStartDate(row.getDate("attperiod.begindate"));
            report.setAttPeriodEndDate(row.getDate("attperiod.enddate"));
            List<DynamicObject> settleInfo = Store.query("wtte_settleinfo", new QFilter("perattperiod", "=", report.getId()));
            DynamicObject info = settleInfo.isEmpty() ? Store.newObject("wtte_settleinfo") : settleInfo.get(0);
            report.setStorageStatus("1".equals(info.getString("storagestatus")) ? "1" : "2");
            report.setFrozenStatus("1".equals(info.getString("frozenstatus")) ? "1" : "2");
            report.setLockStatus(info.getString("lockstatus") == null ? "2" : info.getString("lockstatus"));
            reports.add(report);
        }
        return reports;
    }

    private static <T extends PerAttPeriod> T fill(T period, DynamicObject row) {
        period.setPrimaryId(row.getLong("id"));
        period.setFileBoId(row.getLong("fileboid"));
        period.setFileId(row.getLong("attfile.id"));
        period.setAttPeriodId(row.getLong("attperiod.id"));
        period.setPerAttBeginDate(row.getDate("perattbegindate"));
        period.setPerAttEndDate(row.getDate("perattenddate"));
        period.setFirstNotStorage(row.getBoolean("firstnotstorage"));
        period.setLastStorage(row.getBoolean("laststorage"));
        return period;
    }
}
