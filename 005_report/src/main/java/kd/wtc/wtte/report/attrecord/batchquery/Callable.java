/*
 * Holds the batch query contract: getBatchQFilter turns batch rows into filters, call runs one
 * query per filter, and joinDataSet merges a base set and a detail set on their shared attmain
 * column.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;

public interface Callable<V> {

    /**
     * 分批查询条件
     *
     * @param currentBatchRows 批次行
     * @return 分批查询条件
     */
    List<QFilter> getBatchQFilter(List<Row> currentBatchRows);

    /**
     * 查询dataset
     *
     * @param qFilter 查询条件
     * @return dataset 查询结果
     */
    V call(QFilter qFilter);

    /**
     * dataset关联
     *
     * @param dataSetBase   dataset
     * @param dataSetDetail dataset
     * @return dataset 关联结果
     */
    default DataSet joinDataSet(DataSet dataSetBase, DataSet dataSetDetail) {
        JoinDataSet join = dataSetBase.join(dataSetDetail);
        join.on("attmain", "attmain");
        // Column names come from each set's RowMeta text, with "RowMeta[", "]" and spaces removed
        // and the rest split on commas.
        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSetBase).split(",")));
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSetDetail).split(",")));
        // 去除重复字段
        rightList.removeAll(leftList);
        // The duplicate names were already dropped from the right side. For example, if the left
        // has attmain and attperiod and the right has id, attmain and attperiod, only id is taken
        // from the right.
        join.select(leftList.toArray(new String[0]), rightList.toArray(new String[0]));
        return join.finish();
    }

    default String getRowMetaStr(DataSet dataSet) {
        return dataSet.getRowMeta().toString().replace("RowMeta[", "").replace("]", "").replace(" ", "");
    }
}
