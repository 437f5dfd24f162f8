/*
 * Loads daily attendance record rows from wtdtd_attrecordbase for one report batch, passing
 * owndate as the query's last argument. getBatchQFilter turns the batch rows into one id filter,
 * and call runs a single query with it and the caller's select string.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.business.attreport.ReportListHelper;

public class AttRecordDayListBatchQuery implements Callable<DataSet> {

    private String selectStr;

    public AttRecordDayListBatchQuery(String selectStr) {
        this.selectStr = selectStr;
    }

    @Override
    public DataSet call(QFilter qFilter) {
        return ReportListHelper.getInstance().queryDataSet("wtdtd_attrecordbase",
                selectStr, new QFilter[]{qFilter}, "owndate");
    }

    @Override
    public List<QFilter> getBatchQFilter(List<Row> currentBatchRows) {
        // 考勤单ID
        List<Long> attMainIds = currentBatchRows.stream().map(row -> row.getLong(0)).collect(Collectors.toList());
        // The ids are column 0 of each batch row, kept as a list with any duplicates. Returning
        // one filter means the helper skips its union path.
        return Lists.newArrayList(new QFilter("id", "in", attMainIds));
    }
}
