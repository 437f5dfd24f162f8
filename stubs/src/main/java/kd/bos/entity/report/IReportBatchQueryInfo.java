// Stand-in for the host platform's batch query info of a report: batch size, the current batch's rows and index.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public interface IReportBatchQueryInfo {

    void setCountPerBatch(int countPerBatch);

    int getCountPerBatch();

    List<Row> getCurrentBatchRows();

    int getCurrentBatchIndex();
}
