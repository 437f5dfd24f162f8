// Stand-in for the host platform's report query parameter: the filter, custom parameters and the batch state.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;

public class ReportQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private FilterInfo filter = new FilterInfo();
    private Map<String, Object> customParam = new LinkedHashMap<>();
    private final transient Batch batch = new Batch();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    public IReportBatchQueryInfo byBatchInfo() {
        return batch;
    }

    /** The host sets the batch the next query call reads. */
    public void setCurrentBatch(int index, List<Row> rows) {
        batch.index = index;
        batch.rows = rows;
    }

    private static final class Batch implements IReportBatchQueryInfo {
        private int countPerBatch = 1000;
        private int index;
        private List<Row> rows = new ArrayList<>();

        @Override
        public void setCountPerBatch(int countPerBatch) {
            this.countPerBatch = countPerBatch;
        }

        @Override
        public int getCountPerBatch() {
            return countPerBatch;
        }

        @Override
        public List<Row> getCurrentBatchRows() {
            return rows;
        }

        @Override
        public int getCurrentBatchIndex() {
            return index;
        }
    }
}
