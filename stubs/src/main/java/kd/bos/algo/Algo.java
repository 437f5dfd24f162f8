// Stand-in for the host platform's DataSet factory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;

public final class Algo {

    private Algo() {
    }

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        return new DataSetBuilder(meta);
    }

    /** A DataSet over the given rows, values in the order of the RowMeta's fields. */
    public DataSet createDataSet(Collection<Object[]> rows, RowMeta meta) {
        return new DataSet(meta, new ArrayList<>(rows));
    }
}
