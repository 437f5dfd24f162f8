// Stand-in for the host platform's primary-key temp table: one fid column in the embedded database.
package kd.bos.db.pktemptable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Sql;

public class PKTempTable {

    private final String name;

    PKTempTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void insert(Collection<?> ids) {
        List<Object[]> rows = new ArrayList<>();
        for (Object id : ids) {
            rows.add(new Object[]{id});
        }
        Sql.updateBatch("INSERT INTO " + name + " (fid) VALUES (?)", rows);
    }

    public void close() {
        Sql.update("DROP TABLE IF EXISTS " + name, null);
    }
}
