// Stand-in for the HR person info app's person service (hrpi.IHRPIPersonService): the users of persons are the
// bos_user rows whose "person" refers to them.
package kd.hr.hrpi.business.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRPIPersonService {

    /** {"person": [person ids]} -> {"data": {person id: {"user": user id}}}. */
    public Map<String, Map<Long, Map<String, Long>>> getUserIdByPersonInfo(Map<String, List<Long>> ids) {
        Map<Long, Map<String, Long>> users = new HashMap<>();
        for (DynamicObject user : Store.query("bos_user", new QFilter("person.id", "in", ids.get("person")))) {
            Map<String, Long> info = new HashMap<>();
            info.put("user", user.getLong("id"));
            users.put(user.getLong("person.id"), info);
        }
        Map<String, Map<Long, Map<String, Long>>> out = new HashMap<>();
        out.put("data", users);
        return out;
    }
}
