/*
 * Supplies data for the attendance summary report in batches. queryBatchBy builds the ordered set
 * of summary base ids that the framework splits into batches of a configurable size. query is then
 * called for each batch and loads that batch's rows through ReportThreadQueryHelper with a
 * RecordSumListBatchQuery. The rows are sorted and two constant link-text columns are added.
 * getColumns adjusts operation columns and the freeze and hide state of ordinary columns.
 */
package kd.wtc.wtte.report.attrecord;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.report.attrecord.batchquery.RecordSumListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

/**
 * @Description 考勤记录-汇总项目报表数据查询
 */
public class AttRecordSumNewRFListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {

    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return queryBatchByThread(queryParam);
    }

    /**
     * 按基础表和明细表过滤条件查询分批用的基础表ID
     */
    private DataSet queryBatchByThread(ReportQueryParam queryParam) {
        // 基础表过滤条件
        List<QFilter> baseFilters = AttRecordService.getBaseFilter(true, queryParam, "wtdtd_attrecordbase");
        // 明细表过滤条件
        List<QFilter> detailFilter = AttRecordService.getDetailFilter(true, queryParam);
        // The batch size comes from the project parameter
        // "kd.wtc.wtte.attreport.detailTotalReportBatchSize" and defaults to 1000 ids per batch.
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        int countPerBatch = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtte.attreport.detailTotalReportBatchSize", 1000);
        byBatchInfo.setCountPerBatch(countPerBatch);
        // Base ids are sorted by id and then by period begin date, so the batch boundaries follow
        // a fixed order.
        DataSet baseDateSet = ReportListHelper.getInstance().queryDataSet("wtctd_atttotalbase", "id", baseFilters.toArray(new QFilter[]{}), getBaseSort());
        // A non-empty detail filter list of at most one entry returns the base ids without
        // touching the detail table. An empty list, or one with two or more entries, takes the
        // join path.
        if (WTCCollections.isNotEmpty(detailFilter) && detailFilter.size() <= 1) {
            return baseDateSet;
        } else {
            // An empty base set is returned as is, so the detail query is skipped.
            if (baseDateSet.isEmpty()) {
                return baseDateSet;
            } else {
                DataSet detailDateSet = ReportListHelper.getInstance().queryDataSet("wtctd_atttotaldetail", "attmain",
                        detailFilter.toArray(new QFilter[]{}), null);
                // Keeps only base ids that match detail rows through "attmain". The join key is
                // taken from the detail data set's field names through
                // AttRecordService.getAliasStr, and only "id" is selected, because the batch set
                // needs nothing else.
                JoinDataSet join = baseDateSet.join(detailDateSet);
                Set<String> detailFields = Arrays.asList(detailDateSet.getRowMeta().getFields()).stream().map(Field::getName).collect(Collectors.toSet());
                join.on("id", AttRecordService.getAliasStr(detailFields, "attmain"));
                join.select(new String[]{"id"});
                return join.finish();
            }
        }
    }

    public DataSet query(ReportQueryParam reportQueryParam, Object object) throws Throwable {
        // An empty batch returns a data set with no fields and no rows instead of starting the
        // threaded query.
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        if(CollectionUtils.isEmpty(currentBatchRows)){
            RowMeta build = new RowMeta(new Field[0]);
            return Algo.create(this.getClass().getName()).createDataSetBuilder(build).build();
        }
        ReportThreadQueryHelper threadQueryHelper = new ReportThreadQueryHelper(new RecordSumListBatchQuery(reportQueryParam));
        DataSet dataSet = threadQueryHelper.queryByThread(reportQueryParam);
        // 排序
        dataSet = dataSet.orderBy(getSort().split(","));
        // The localized texts carry their own single quotes, so each new field is a constant
        // string column. "showdetails" and "showsumhistory" hold the same text on every row.
        dataSet = dataSet.addField(ResManager.loadKDString("'明细项目'", "AttRecordSumRFListPlugin_0", "wtc-wtte-report", new Object[0]), "showdetails");
        dataSet = dataSet.addField(ResManager.loadKDString("'查看历史'", "AttRecordSumRFListPlugin_1", "wtc-wtte-report", new Object[0]), "showsumhistory");
        return dataSet;
    }


    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // Uses an index loop because setColumnFreezeAndHide receives both the whole list and the
        // column's position.
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            if (column instanceof ReportOperationColumn) {
                AttRecordService.sumOperationColumn(column);
            } else if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn) columns.get(i);
                AttRecordService.setColumnFreezeAndHide(rColumn, columns, i);
            }
        }
        return columns;
    }

    /**
     * Sort used only for the batch id set; the rows inside a batch use getSort, which orders by
     * person number, period begin date and item number.
     */
    private String getBaseSort() {
        return "id asc ,perperiodbegindate asc";
    }

    private String getSort() {
        return "attpersonnumber asc ,perperiodbegindate asc ,attitemnumber asc";
    }

}
