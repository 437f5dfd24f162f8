// Stand-in for the wtbs app's bridge to the organisation app: sub-organisations of haos_adminorghr rows by their parent.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HAOSMServiceImpl {

    private static final HAOSMServiceImpl INSTANCE = new HAOSMServiceImpl();

    public static HAOSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Every organisation below the given ones (children, their children, ...), each as {orgId}. */
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIds, Date date) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Long> level = new ArrayList<>(orgIds);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (DynamicObject org : Store.query("haos_adminorghr", new QFilter("parentorg", "in", level))) {
                Map<String, Object> item = new HashMap<>();
                item.put("orgId", org.getLong("id"));
                out.add(item);
                next.add(org.getLong("id"));
            }
            next.removeAll(orgIds);
            level = next;
        }
        return Collections.unmodifiableList(out);
    }
}
