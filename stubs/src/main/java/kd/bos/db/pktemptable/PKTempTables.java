// Stand-in for the host platform's primary-key temp tables factory.
package kd.bos.db.pktemptable;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.DBRoute;
import standin.Sql;

public final class PKTempTables {

    private static final AtomicLong SEQ = new AtomicLong();

    private PKTempTables() {
    }

    public static PKTempTable createPKLong(DBRoute route) {
        String name = "tmp_pk_" + SEQ.incrementAndGet();
        Sql.update("CREATE TABLE " + name + " (fid BIGINT)", null);
        return new PKTempTable(name);
    }
}
