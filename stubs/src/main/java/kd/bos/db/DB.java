// Stand-in for the host platform's database access: ids from the store, SQL over the embedded database.
package kd.bos.db;

import java.util.List;

import kd.bos.algo.DataSet;
import standin.Sql;
import standin.Store;

public final class DB {

    private DB() {
    }

    public static long genGlobalLongId() {
        return Store.newId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Sql.query(sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Sql.query(sql, params);
    }

    /** Runs an insert, update, delete or DDL statement; true when it touched a row. */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return Sql.update(sql, params) > 0;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return Sql.updateBatch(sql, params);
    }
}
