// Stand-in for the wtbs app's person filter of a rule: of the persons asked about, those with a current attendance
// file (wtp_attfilebase) in the organisations the rule's "filterorgs" lists (every organisation when it lists
// none); gives their person ids, file ids and each file's effective dates (startdate, enddate).
package kd.wtc.wtbs.business.personfilter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class PersonFilterServiceImpl {

    private static final PersonFilterServiceImpl INSTANCE = new PersonFilterServiceImpl();

    public static PersonFilterServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getFilterInfo(Long ruleId, String ruleEntity, Set<Long> personIds) {
        DynamicObject rule = Store.load(ruleEntity, ruleId);
        Set<Long> orgIds = new HashSet<>();
        if (rule != null) {
            rule.getDynamicObjectCollection("filterorgs").forEach(o -> orgIds.add(o.getLong("org.id")));
        }
        Set<Long> persons = new HashSet<>();
        Set<Long> files = new HashSet<>();
        Map<Long, Pair<Date, Date>> effective = new HashMap<>();
        QFilter filter = new QFilter("attperson.id", "in", personIds).and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        for (DynamicObject file : Store.query("wtp_attfilebase", filter)) {
            if (!orgIds.isEmpty() && !orgIds.contains(file.getLong("org.id"))) {
                continue;
            }
            persons.add(file.getLong("attperson.id"));
            files.add(file.getLong("id"));
            effective.put(file.getLong("id"), Pair.of(file.getDate("startdate"), file.getDate("enddate")));
        }
        Map<String, Object> info = new HashMap<>();
        info.put("attperson", persons);
        info.put("attfile", files);
        info.put("attfile_effdate", effective);
        return info;
    }
}
