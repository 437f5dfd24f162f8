/*
 * Runs a Callable's query for the current report batch. It asks the Callable for batch filters and
 * returns null when none come back. With one filter it calls once. With several, it calls once per
 * filter and unions the later results onto the first one.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCCollections;

public class ReportThreadQueryHelper {

    private Callable<DataSet> callable;

    public ReportThreadQueryHelper(Callable callable) {
        this.callable = callable;
    }

    public DataSet queryByThread(ReportQueryParam reportQueryParam) {
        //批次行
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        //分批查询条件
        List<QFilter> batchQFilters = callable.getBatchQFilter(currentBatchRows);
        // A null or empty filter list means there is nothing to query, so the caller must handle a
        // null DataSet.
        if (WTCCollections.isEmpty(batchQFilters)) {
            return null;
        }
        // 没有做多批次查询直接返回
        if (batchQFilters.size() == 1) {
            // Every Callable shown returns exactly one filter, so this path is the usual one.
            return callable.call(batchQFilters.get(0));
        }

        // 数据返回
        List<DataSet> dataSets = Lists.newArrayListWithExpectedSize(batchQFilters.size());
        DataSet dataSet = null;
        // The first non-null result becomes the base of the union, and every later result is
        // collected for it in filter order.
        for (QFilter qFilter : batchQFilters) {
            if (null == dataSet) {
                dataSet = callable.call(qFilter);
            } else {
                dataSets.add(callable.call(qFilter));
            }
        }

        // 结果集合并
        if (WTCCollections.isEmpty(dataSets)) {
            return dataSet;
        }
        if (null == dataSet) {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        // union combines the rows of the base set with those of all later batch results.
        return dataSet.union(dataSets.toArray(new DataSet[0]));
    }
}
