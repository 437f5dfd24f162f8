// Stand-in for the wtbs app's attendance person service: persons (hrpi_person) from the store.
package kd.wtc.wtbs.business.web.attendperson;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryAttendPersonByPersonId(Long personId) {
        return Store.load("hrpi_person", personId);
    }
}
