// Stand-in for the wtbs app's bridge to the HR person info app: a person's base info from its hrpi_person row.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** By department assignment (hrpi_depemp): its "superior" person, as {"person.id": id} (none without one). */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        Map<Long, List<Map<String, Object>>> out = new HashMap<>();
        for (Long depempId : depempIds) {
            DynamicObject depemp = Store.load("hrpi_depemp", depempId);
            if (depemp != null && depemp.getLong("superior.id") != 0L) {
                Map<String, Object> superior = new HashMap<>();
                superior.put("person.id", depemp.getLong("superior.id"));
                out.computeIfAbsent(depempId, k -> new ArrayList<>()).add(superior);
            }
        }
        return out;
    }

    public Map<String, Object> getPersonBaseInfo(long personId) {
        DynamicObject person = Store.load("hrpi_person", personId);
        return person == null ? new HashMap<>() : new HashMap<>(person.getDataStorage());
    }
}
