/*
 * Builds a batched attendance-period summary report: queryBatchBy returns the ordered base-record
 * ids that the framework splits into batches, and query turns each batch into report rows. For a
 * batch, base columns are fetched by thread, and attendance-item values are pivoted from the
 * detail table, summed per base record and joined on id. Any selected settlement-info columns are
 * looked up and left-joined on four person, file and period keys. The first batch also gets a
 * single totals row computed over the whole filter. Both entry points call initQfilter first,
 * because the inherited column fields (attItemMap, selectCol, settleInfos, sortColMap) are what
 * every later step reads.
 */
package kd.wtc.wtte.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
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
import kd.wtc.wtte.report.attrecord.batchquery.AttPeriodSumListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

public class AttPeriodTotalReport extends AttReportPlugin {
    /**
     * Supplies the driving id list for batch paging, with a batch size taken from the project
     * parameter (100 when unset). Sort columns must be selected as well: with sortColMap
     * {empnumber:"1"}, getSort gives "empnumber desc " and selects becomes "id,empnumber ", and
     * the query on wtctd_atttotalbase is ordered by that sort. With no sort configured, it orders
     * by id.
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        // 报表列查询（区分考勤项目和普通字段）
        this.initQfilter(queryParam);
        // 按批查询接口
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // 设置每批数据条数
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtte.attreport.totalReportBatchSize",
                100));
        // 主表过滤条件
        List<QFilter> baseQFilters = AttRecordService.attPeriodSumBaseQFilters(queryParam);
        // 查询主表信息
        String selects = "id";
        // 分批拿的时候，如果需要排序需要加上排序字段select
        String sort = getSort("");
        if (WTCStringUtils.isNotEmpty(sort)) {
            // 拼接select字段，去除asc、desc
            selects += "," + sort.replace(" asc", "").replace(" desc", "");
        }
        // 排序规则
        if (WTCStringUtils.isEmpty(sort)) {
            // 如果为空，按主表id排序
            sort = "id";
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtctd_atttotalbase");
        return helper.queryDataSet("AttPeriodTotalReport.queryBatchBy",
                selects, baseQFilters.toArray(new QFilter[0]), sort);
    }

    private String[] getGroupDetailSelect() {
        return new String[]{"attmain"};
    }


    @Override
    public DataSet query(ReportQueryParam queryParam, Object obj) {
        // 报表列查询（区分考勤项目和普通字段）
        super.initQfilter(queryParam);
        // These are the id rows the framework cut from queryBatchBy's result for this call; an
        // empty batch yields an empty, field-less data set rather than null.
        List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();
        if (WTCCollections.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName())
                    .createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        // 分批情况下，排序可能会需要增加select字段
        addSortSelect();
        // 分线程查询基础数据
        ReportThreadQueryHelper helper = new ReportThreadQueryHelper(
                new AttPeriodSumListBatchQuery(String.join(",", selectCol)));
        // Base columns come from selectCol, which addSortSelect has just extended with sort
        // fields; a null result ends the batch with an empty data set.
        DataSet baseDataSet = helper.queryByThread(queryParam);
        if (null == baseDataSet){
            return Algo.create(this.getClass().getName())
                    .createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        // The keys are read from a copy so that baseDataSet itself is still unread when it is
        // joined below.
        DataSet dataSetCope = baseDataSet.copy();
        Set<Long> ids = Sets.newHashSetWithExpectedSize(20);
        Set<Long> attFileVIds = new HashSet<>(16);
        Set<String> perAttPeriods = new HashSet<>(16);
        Set<Long> periods = new HashSet<>(16);
        Set<Long> personIds = new HashSet<>(16);
        while (dataSetCope.hasNext()) {
            Row row = dataSetCope.next();
            ids.add(row.getLong("id"));
            attFileVIds.add(row.getLong("attfilevid"));
            // The period ids are collected twice, once as strings and once as longs, because each
            // feeds a different settle-info filter and join key.
            perAttPeriods.add(row.getString("attperattperiodid"));
            periods.add(row.getLong("perattperiodid"));
            personIds.add(row.getLong("personid"));
        }

        // 查询考勤项目明细列
        List<QFilter> qFilters = AttRecordService.attPeriodSumDetailQFilters(queryParam);
        // Restricting detail rows to this batch's base ids keeps the pivot limited to the current
        // page.
        qFilters.add(new QFilter("attmain", "in", ids));
        DataSet detailDataSet = queryAttItemDataSe(qFilters);
        if (null == detailDataSet) {
            return Algo.create(this.getClass().getName())
                    .createDataSetBuilder(new RowMeta(new Field[0])).build();
        }

        // 将基础数据集和详细数据集进行字段拼接
        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(baseDataSet).split(",")));
        // Right-side names that also exist on the left are removed, so the joined set has no
        // duplicate field names.
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(detailDataSet).split(",")));
        rightList.removeAll(leftList);
        DataSet dataSet = baseDataSet.join(detailDataSet)
                .on("id", "attmain").select(leftList.toArray(new String[0]),
                        rightList.toArray(new String[0])).finish();
        // 结算信息列单独查出再筛选字段，再拼接上原始数据集
        if (!settleInfos.isEmpty()) {
            // The four key fields are added so that the settle-info query returns the columns
            // joinSetInfo matches on.
            settleInfos.add("attperson");
            settleInfos.add("attfile");
            settleInfos.add("attperiod");
            settleInfos.add("perattperiod");
            QFilter filter = new QFilter("attperson", "in", personIds).and(new QFilter("attfile", "in", attFileVIds))
                    .and(new QFilter("attperiod", "in", periods)).and(new QFilter("perattperiod", "in", perAttPeriods));
            try (DataSet setInfoDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "wtte_settleinfo", String.join(",", getSettleInfos()),
                    new QFilter[]{filter}, null).distinct()) {
                // 将结算信息中的日期置为字符串，筛选字段
                List<String> selects = new ArrayList<>(16);
                for (Field field : setInfoDataSet.getRowMeta().getFields()) {
                    String fieldName = field.getName();
                    switch (fieldName) {
                        case "storagedate":
                        case "lockdate":
                        case "frozendate":
                            // Date fields are rendered as text under the same name; for example,
                            // lockdate becomes to_char(lockdate,'YYYY-MM-dd HH:mm:ss') lockdate.
                            fieldName = "to_char("+ fieldName+",'YYYY-MM-dd HH:mm:ss') " + fieldName;
                            break;
                        default:
                            break;
                    }
                    selects.add(fieldName);
                }
                DataSet formatSettleInfo = setInfoDataSet.select(String.join(",", selects));
                dataSet = joinSetInfo(dataSet, formatSettleInfo);
            }
        }
        // Ordering is re-applied after the joins, using the configured sort, or id when none is
        // set.
        dataSet = dataSet.orderBy(getSort("id").split(","));

        // 汇总行数据
        DataSet sumDataSet = null;
        // Only the first batch builds the totals row, so the total appears once for the whole
        // report; later batches pass null.
        if (queryParam.byBatchInfo().getCurrentBatchIndex() == 0) {
            sumDataSet = querySumDataSet(dataSet.getRowMeta(), queryParam);
        }
        Map<String, String> fieldMap = Maps.newHashMapWithExpectedSize(2);
        fieldMap.put("dailyrecord", ResManager.loadKDString("'日明细'",
                "AttperiodtotallistReport_31", "wtc-wtte-report", new Object[0]));
        fieldMap.put("viewrecordsum", ResManager.loadKDString("'汇总项目'",
                "AttperiodtotallistReport_32", "wtc-wtte-report", new Object[0]));
        // localCommonSet combines the rows, the optional totals row and the two localized labels;
        // the finally block closes the intermediate sets whether or not that call succeeds.
        try{
            dataSet = ReportListHelper.localCommonSet(dataSet,sumDataSet, fieldMap);
        } finally {

            if (sumDataSet != null) {
                sumDataSet.close();
            }
            if (baseDataSet != null) {
                baseDataSet.close();
            }
            if (detailDataSet != null) {
                detailDataSet.close();
            }
        }

        return dataSet;
    }

    /**
     * Builds the settle-info select list. lockstatus and storagestatus become CASE expressions
     * that yield localized text under their own name, and other fields pass through unchanged, so
     * {attperson, lockstatus} gives "attperson, CASE WHEN lockstatus ... END AS lockstatus" in set
     * order.
     */
    private CharSequence getSettleInfos() {
        List<String> selects = Lists.newArrayListWithExpectedSize(settleInfos.size());
        for (String settleInfo : settleInfos) {
            String temp;
            switch (settleInfo) {
                case "lockstatus":
                    temp = apendSqlForLock(settleInfo);
                    break;
                case "storagestatus":
                    temp = apendSqlForStorage(settleInfo);
                    break;
                default:
                    temp = settleInfo;
                    break;
            }
            selects.add(temp);
        }
        return String.join(",", selects);
    }

    /**
     * The left join keeps every report row even when no settle-info record matches, leaving the
     * settle columns null. All four pairs must match: personid/attperson, attfilevid/attfile,
     * perattperiodid/attperiod and attperattperiodid/perattperiod.
     */
    private DataSet joinSetInfo(DataSet dataSet, DataSet setInfoDataSet) {
        JoinDataSet joinDataSet = dataSet.join(setInfoDataSet, JoinType.LEFT);
        joinDataSet.on("personid", "attperson")
                .on("attfilevid", "attfile")
                .on("perattperiodid", "attperiod")
                .on("attperattperiodid", "perattperiod");
        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSet).split(",")));
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(setInfoDataSet).split(",")));

        joinDataSet.select(leftList.toArray(new String[0]), rightList.toArray(new String[0]));
        return joinDataSet.finish();
    }

    /**
     * Builds the one-row totals set with the same row meta as the report rows, so it can be
     * combined with them. Unlike query, it is not limited to the current batch. It collects every
     * base id matching the report filter, restricts detail rows to the selected items, and sums
     * them through sumAttItemSqlDB and convertSumRow.
     */
    private DataSet querySumDataSet(RowMeta rowMeta, ReportQueryParam queryParam) {
        // 如果没有选择考勤项目，则汇总行全部为null
        if (attItemMap.size() == 0) {
            // With no items chosen, a row holding one null per field keeps the row shape.
            Object[] row = Arrays.stream(rowMeta.getFields()).map(field -> null).toArray();
            return Algo.create(this.getClass().getName())
                    .createDataSet(Collections.singletonList(row), rowMeta);
        }
        List<QFilter> baseQFilters = AttRecordService.attPeriodSumBaseQFilters(queryParam);
        // 查询统计层数据
        Set<Long> baseIds = Sets.newHashSetWithExpectedSize(20);
        try (DataSet dataSet = ReportListHelper.getInstance()
                .queryDataSet("wtctd_atttotalbase", "id", baseQFilters.toArray(new QFilter[0]), null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                baseIds.add(row.getLong("id"));
            }
        }

        // 筛选明细层数据
        List<QFilter> detailQFilters = AttRecordService.attPeriodSumDetailQFilters(queryParam);
        // The map keys are item column keys; attIdDel turns each one into the numeric attitemid
        // used by the filter.
        Set<Long> itemIds = attItemMap.keySet().stream().map(item ->
                Long.valueOf(AttReportService.attIdDel(item))).collect(Collectors.toSet());
        detailQFilters.add(new QFilter("attitemid", "in", itemIds));
        // 考勤项目汇总的查询字段
        String select = ReportListHelper.getInstance().sumAttItemSqlDB(attItemMap.keySet());

        Object[] row;
        try (DataSet dataSet = ReportListHelper.getInstance()
                .queryDataSetSingleTable("wtctd_atttotaldetail", select, detailQFilters.toArray(new QFilter[0]), baseIds)) {
            row = ReportListHelper.getInstance().convertSumRow(rowMeta, dataSet);
        }
        return Algo.create(this.getClass().getName())
                .createDataSet(Collections.singletonList(row), rowMeta);
    }

    /**
     * Pivots detail rows into one column per selected item, then groups by attmain and sums. For
     * items A and B, the rows (attmain 1, A, 8) and (1, B, 2) become (1, 8, null) and (1, null,
     * 2), and grouping yields one row for attmain 1 holding 8 under A and 2 under B.
     */
    private DataSet queryAttItemDataSe(List<QFilter> filters) {
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "wtctd_atttotaldetail",
                attItemSelectStr(), filters.toArray(new QFilter[0]), null);

        GroupbyDataSet groupSet = dataSet.groupBy(getGroupDetailSelect());
        for (String item : attItemMap.keySet()) {
            groupSet.sum(item);
        }

        dataSet = groupSet.finish();
        return dataSet;
    }

    @Override
    public ReportColumn createRptColumn(LocaleString caption, String fieldVal, String fieldType, boolean isHyperlink, Map<String, Integer> typeMap) {
        // Settle-info column keys lose their prefix (for example, settleinfo.lockdate becomes
        // lockdate) to match the field names that the settle-info join adds to the data set.
        if (fieldVal.startsWith("settleinfo")) {
            int index = fieldVal.indexOf('.');
            fieldVal = fieldVal.substring(index + 1);
        }
        return super.createRptColumn(caption, fieldVal, fieldType, isHyperlink, typeMap);
    }

    /**
     * Each selected item contributes a column, named by the item key, that holds valuelong only on
     * rows whose attitemid matches. The comma after each column is followed by the group field
     * attmain, so the list never ends in a comma.
     */
    private String attItemSelectStr() {
        StringBuilder attItemStr = new StringBuilder();
        for (String item : attItemMap.keySet()) {
            attItemStr.append("case when ").append("attitemid").append(" = '")
                    .append(AttReportService.attIdDel(item)).append("'".toCharArray())
                    .append(" then ").append("valuelong").append("  end as ").append(item).append(" ,");
        }
        attItemStr.append(String.join(",", getGroupDetailSelect()));
        return attItemStr.toString();
    }
}
