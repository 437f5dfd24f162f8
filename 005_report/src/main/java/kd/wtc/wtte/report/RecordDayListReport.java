/*
 * Builds a daily attendance record list report in two phases. queryBatchBy returns the ids of
 * matching base records so the framework can split them into batches. query then loads the base
 * columns for the current batch, turns the long detail table into one column per attendance item,
 * and joins the two on the base id. For the first batch only, it also computes a one-row total.
 * Both phases call initQfilter first and read attItemMap and selectCol, which are inherited from
 * AttReportPlugin.
 */
package kd.wtc.wtte.report;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.report.attrecord.batchquery.AttRecordDayListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

public class RecordDayListReport extends AttReportPlugin {
    /**
     * Returns one row shaped like rowMeta that holds item totals over every base record matching
     * the query, not just the current batch.
     */
    private DataSet querySumDataSet(RowMeta rowMeta, ReportQueryParam queryParam) {
        // With no items configured, an all-null row keeps the total row present with the same
        // columns as the data.
        if (attItemMap.size() == 0) {
            final Object[] row = Arrays.stream(rowMeta.getFields()).map(o -> null).toArray();
            return Algo.create(this.getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
        }
        // Base ids are gathered first so that the detail sum only counts details whose base record
        // passes the base filters.
        Set<Long> baseIds = Sets.newHashSetWithExpectedSize(20);
        List<QFilter> baseQFilters = AttRecordService.attDayRecordBaseQFilters(queryParam);
        try (DataSet dataSet = ReportListHelper.getInstance().queryDataSet("wtdtd_attrecordbase", "id", baseQFilters.toArray(new QFilter[0]), null)) {
            while (dataSet.hasNext()) {
                final Row row = dataSet.next();
                baseIds.add(row.getLong("id"));
            }
        }
        List<QFilter> detailQFilters = AttRecordService.attDayRecordDetailQFilters(queryParam);
        // attIdDel turns each item key into the attitemid value used to restrict the detail rows
        // to the configured items.
        final Set<Long> itemIds = attItemMap.keySet().stream().map(attItem -> Long.valueOf(AttReportService.attIdDel(attItem))).collect(Collectors.toSet());
        detailQFilters.add(new QFilter("attitemid", "in", itemIds));
        final String select = ReportListHelper.getInstance().sumAttItemSqlDB(attItemMap.keySet());
        final Object[] row;
        try (final DataSet sumDataSet = ReportListHelper.getInstance().queryDataSetSingleTable("wtdtd_attrecorddetail", select, detailQFilters.toArray(new QFilter[0]), baseIds)) {
            row = ReportListHelper.getInstance().convertSumRow(rowMeta, sumDataSet);
        }

        return Algo.create(this.getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
    }

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        initQfilter(queryParam);
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // Batch size comes from a project parameter and defaults to 100 base rows per batch.
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtte.attreport.recordReportBatchSize", 100));
        String sort = getSort("");
        String selects = "id";

        // Sort columns are added to the selection with their direction removed, so "owndate desc"
        // adds ",owndate" to "id".
        if (WTCStringUtils.isNotEmpty(sort))
            selects += "," + sort.replace(" asc", "").replace(" desc", "");
        // With no sort configured, the ids are ordered by id.
        if (WTCStringUtils.isEmpty(sort)) {
            sort = "id";
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecordbase");

        List<QFilter> baseQFilters = AttRecordService.attDayRecordBaseQFilters(queryParam);

        return helper.queryDataSet("RecordDayListReport.queryBatchBy", selects, baseQFilters.toArray(new QFilter[0]), sort);
    }

    public DataSet query(ReportQueryParam queryParam, Object arg1) {
        initQfilter(queryParam);
        // These are the rows produced by queryBatchBy for this batch, and column 0 holds the base
        // id.
        List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();

        if (WTCCollections.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0]))
                    .build();
        }
        // versionid and the sort columns are added to selectCol before the selection string is
        // built for the threaded base query.
        selectCol.add("versionid");
        addSortSelect();
        ReportThreadQueryHelper reportQuery =
                new ReportThreadQueryHelper(new AttRecordDayListBatchQuery(String.join(",", selectCol.toArray(new String[0]))));
        final DataSet baseDataSet = reportQuery.queryByThread(queryParam);

        // The batch ids restrict the detail query through its attmain link to the base record.
        List<Long> ids = currentBatchRows.stream().map(row -> row.getLong(0)).collect(Collectors.toList());
        //因为detail是一个长表（一行几列）需要进行多行转为一列处理
        List<QFilter> qFilters = AttRecordService.attDayRecordDetailQFilters(queryParam);
        qFilters.add(new QFilter("attmain", "in", ids));
        DataSet detailDataSet = queryDetailById(qFilters);
        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(baseDataSet).split(",")));
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(detailDataSet).split(",")));
        // Columns already present on the base side are dropped from the detail side so the joined
        // result has no duplicate names.
        rightList.removeAll(leftList);
        DataSet dateSet = baseDataSet.join(detailDataSet).on("id", "attmain")
                .select(leftList.toArray(new String[0]), rightList.toArray(new String[0]))
                .finish();

        // The joined rows are sorted by getSort, with "id" passed as the fallback.
        dateSet = dateSet.orderBy(getSort("id").split(","));
        DataSet sumDataSet = null;
        // Totals are only computed for batch index 0, so the summary is built once and later
        // batches pass null.
        if (queryParam.byBatchInfo().getCurrentBatchIndex() == 0) {
            sumDataSet = this.querySumDataSet(dateSet.getRowMeta(), queryParam);
        }

        Map<String, String> fieldMap = new HashMap<>(4);
        // Supplies the localized constant text shown in the operation column.
        fieldMap.put("operation", ResManager.loadKDString("'明细项目'", "RecordsumdaylistReport_0", "wtc-wtte-report", new Object[0]));

        return ReportListHelper.localCommonSet(dateSet, sumDataSet, fieldMap);
    }

    /**
     * 对从表根据主表数据进行检索
     */
    private DataSet queryDetailById(List<QFilter> detailFilters) {
        // selectStr gives each detail row a value only in the column of its own item. Grouping by
        // attmain and summing every item column then collapses a record's detail rows into one
        // row. For example, rows (attmain 7, item A, 3) and (7, B, 5) become one row 7 with A=3
        // and B=5.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "wtdtd_attrecorddetail", selectStr(), detailFilters.toArray(new QFilter[0]), null);
        GroupbyDataSet groupSet = dataSet.groupBy(getDetailGroupSelect());
        Set<String> attItemSet = attItemMap.keySet();
        for (String item : attItemSet) {
            groupSet.sum(item);
        }
        dataSet = groupSet.finish();
        return dataSet;
    }

    private String[] getDetailGroupSelect() {
        return new String[]{"attmain"};
    }

    /**
     * 从表查询需要拼接的字段
     */
    private String selectStr() {
        // Each item adds "case when attitemid = '<id>' then valuelong end as <key> ,", and attmain
        // is appended last, which absorbs the trailing comma. With no items, only attmain is
        // selected.
        Set<String> attItemSet = attItemMap.keySet();
        StringBuilder attItemStr = new StringBuilder();
        for (String item : attItemSet) {
            attItemStr.append("case when ").append("attitemid").append(" = '")
                    .append(AttReportService.attIdDel(item)).append("'")
                    .append(" then valuelong  end as ").append(item).append(" ,");
        }
        attItemStr.append(String.join(",", getDetailGroupSelect()));
        return attItemStr.toString();
    }

}
