// Stand-in for the wtp app's attendance period service: the files whose personal periods use a period (wtp_perattperiod rows).
package kd.wtc.wtp.business.attperiod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AttPeriodService {

    /** Period entry id -> bo ids of the files with a personal period of it. */
    public static Map<Long, Set<Long>> getPeriodEntryFileIdMapByPeriodEntryId(Set<Long> periodEntryIds) {
        Map<Long, Set<Long>> out = new HashMap<>();
        for (DynamicObject row : Store.query("wtp_perattperiod", new QFilter("attperiod", "in", periodEntryIds))) {
            out.computeIfAbsent(row.getLong("attperiod.id"), k -> new HashSet<>()).add(row.getLong("fileboid"));
        }
        return out;
    }
}
