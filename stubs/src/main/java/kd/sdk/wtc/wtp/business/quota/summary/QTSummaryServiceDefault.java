// Stand-in for the SDK's default quota summary: the quota line details (wtp_qtlinedetail) in the store, summed
// per attendance file (attfilebo, the file's bo) and quota type.
package kd.sdk.wtc.wtp.business.quota.summary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class QTSummaryServiceDefault implements QTSummaryExpService {

    private static final String ENTITY = "wtp_qtlinedetail";
    private static final String[] VALUES = {"ownvalue", "usablevalue", "freezevalue", "usedvalue", "useodvalue",
            "pastvalue", "invalidvalue", "cdedvalue", "settlementvalue"};

    /** The line detail filters of the report's filter fields. */
    public List<QFilter> getQFilters(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        List<QFilter> filters = new ArrayList<>();
        DynamicObject org = filter.getDynamicObject("con_org");
        if (org != null) {
            filters.add(new QFilter("org", "=", org.getPkValue()));
        }
        DynamicObjectCollection files = filter.getDynamicObjectCollection("con_attperson");
        if (files != null && !files.isEmpty()) {
            filters.add(new QFilter("attfilebo", "in", files.stream().map(f -> f.getLong("boid")).collect(Collectors.toList())));
        }
        in(filters, filter.getDynamicObjectCollection("con_qttype"), "qttype");
        in(filters, filter.getDynamicObjectCollection("con_adminorg"), "attfileid.adminorg");
        in(filters, filter.getDynamicObjectCollection("con_affiliateadminorg"), "attfileid.affiliateadminorg");
        in(filters, filter.getDynamicObjectCollection("con_empgroup"), "attfileid.empgroup");
        Date useYear = filter.getDate("con_useyear");
        if (useYear != null) {
            filters.add(new QFilter("usestartdate", "<=", WTCDateUtils.getEndDayOfYear(useYear)));
            filters.add(new QFilter("useenddate", ">=", WTCDateUtils.getBeginDayOfYear(useYear)));
        }
        Date genYear = filter.getDate("con_genyear");
        if (genYear != null) {
            filters.add(new QFilter("genstartdate", "<=", WTCDateUtils.getEndDayOfYear(genYear)));
            filters.add(new QFilter("genenddate", ">=", WTCDateUtils.getBeginDayOfYear(genYear)));
        }
        return filters;
    }

    private static void in(List<QFilter> filters, DynamicObjectCollection picked, String property) {
        if (picked != null && !picked.isEmpty()) {
            filters.add(new QFilter(property, "in",
                    picked.stream().map(DynamicObject::getPkValue).collect(Collectors.toList())));
        }
    }

    /** The attendance file bos (one row each) whose line details pass the filters: the batch keys. */
    public DataSet queryDataInBatch(List<QFilter> filters) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), ENTITY, "attfilebo",
                filters.toArray(new QFilter[0]), "attfilebo").distinct();
    }

    /** The sums of the current batch's files, or of all that pass the filters when not queried by batches. */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        List<QFilter> filters = getQFilters(queryParam);
        filters.add(new QFilter("busstatus", "=", "0"));
        filters.add(new QFilter("initstatus", "=", "2"));
        List<Row> batch = queryParam.byBatchInfo().getCurrentBatchRows();
        if (batch != null && !batch.isEmpty()) {
            filters.add(new QFilter("attfilebo", "in", batch.stream().map(r -> r.getLong(0)).collect(Collectors.toList())));
        }
        StringBuilder select = new StringBuilder("attfilebo attfilebo.id, attfilebo.name attfilebo.name, "
                + "attfilebo.number number, qttype qtname.id, qttype.name qtname.name");
        for (String value : VALUES) {
            select.append(", ").append(value);
        }
        DataSet details = QueryServiceHelper.queryDataSet(getClass().getName(), ENTITY, select.toString(),
                filters.toArray(new QFilter[0]), "attfilebo,qttype");
        GroupbyDataSet group = details.groupBy(new String[]{"attfilebo.id", "attfilebo.name", "number", "qtname.id", "qtname.name"});
        for (String value : VALUES) {
            group.sum(value);
        }
        return group.finish();
    }
}
