/*
 * Serves the attendance record detail report as a batched list. queryBatchBy selects base record
 * ids sorted by person number and date, and can narrow them to records that have matching detail
 * rows. query loads the full rows for each batch through a threaded query, sorts them, and appends
 * link columns. getColumns passes operation columns and plain columns to AttRecordService to
 * configure them.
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
import kd.wtc.wtte.report.attrecord.batchquery.AttRecordListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

public class AttRecordNewRFListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return queryBatchByThread(queryParam);
    }

    private DataSet queryBatchByThread(ReportQueryParam queryParam) {
        List<QFilter> baseFilters = AttRecordService.getBaseFilter(false, queryParam, "wtdtd_attrecordbase");
        //查询明细的qFilter
        List<QFilter> detailFilter = AttRecordService.getDetailFilter(false, queryParam);

        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // Batch size comes from a project parameter and defaults to 1000 base rows.
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getProjectParams()
                .getInteger("kd.wtc.wtte.attreport.detailRecordReportBatchSize", 1000));
        //id加上base的排序字段
        String selects = "id" + "," + getBaseSort();

        //查询base的数据集
        DataSet baseDateSet = ReportListHelper.getInstance().queryDataSet("wtdtd_attrecordbase", selects,
                baseFilters.toArray(new QFilter[0]), getBaseSort());

        //明细过滤条件不超过两个时直接返回base
        if (WTCCollections.isNotEmpty(detailFilter) && detailFilter.size() <= 2) {
            return baseDateSet;
        }
        // An empty base result skips the detail query altogether.
        if (baseDateSet.isEmpty()) {
            return baseDateSet;
        }
        DataSet detailDateSet = ReportListHelper.getInstance()
                .queryDataSet("wtdtd_attrecorddetail", "attmain", detailFilter.toArray(new QFilter[0]), null);
        Set<String> detailFields = Arrays.asList(detailDateSet.getRowMeta().getFields()).stream()
                .map(Field::getName).collect(Collectors.toSet());
        //base与detail关联
        JoinDataSet join = baseDateSet.join(detailDateSet);
        //on需要设置id字段
        join.on("id", AttRecordService.getAliasStr(detailFields, "attmain"));
        // Only id is selected from the join, so the batch rows carry just the record id.
        join.select(new String[]{"id"});
        return join.finish();
    }

    public DataSet query(ReportQueryParam reportQueryParam, Object arg1) {
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        // An empty batch yields an empty dataset with no columns.
        if (CollectionUtils.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0]))
                    .build();
        }
        ReportThreadQueryHelper threadQueryHelper =
                new ReportThreadQueryHelper(new AttRecordListBatchQuery(reportQueryParam));
        DataSet dataSet = threadQueryHelper.queryByThread(reportQueryParam);
        // Rows are ordered by person number, then date, then item number.
        dataSet = dataSet.orderBy(getSort().split(","));
        //按需添加查看历史列
        if (AttRecordService.isSaveSumHis("checkboxfield")) {
            dataSet = dataSet.addField(ResManager.loadKDString("'查看历史'", "AttRecordRFListPlugin_0", "wtc-wtte-report", new Object[0]),
                    "showhistory");
        }
        dataSet = dataSet.addField(ResManager.loadKDString("'核算步骤'", "AttRecordRFListPlugin_1", "wtc-wtte-report", new Object[0]),
                "showcalculate");
        return dataSet;

    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> cols) {
        // An index loop is used because setColumnFreezeAndHide receives both the list and the
        // column's position.
        for (int i = 0; i < cols.size(); i++) {
            AbstractReportColumn column = cols.get(i);
            if (column instanceof ReportOperationColumn) {
                AttRecordService.operationColumn(column);
            } else if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn) cols.get(i);
                AttRecordService.setColumnFreezeAndHide(rColumn, cols, i);
            }
        }
        return cols;
    }

    /**
     * base查询的排序
     */
    private String getBaseSort() {
        // The base query sorts by person number and date only, while the detail sort also includes
        // the item number.
        return "personid.number,owndate";
    }

    /**
     * 获取排序
     */
    private String getSort() {
        return "attpersonnumber asc, owndate asc, attitemnumber asc ";
    }

}
