// Stand-in for the wtbs app's bridge to the HR person info app: a person's base info from its hrpi_person row.
package kd.wtc.wtbs.business.web.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getPersonBaseInfo(long personId) {
        DynamicObject person = Store.load("hrpi_person", personId);
        return person == null ? new HashMap<>() : new HashMap<>(person.getDataStorage());
    }
}
