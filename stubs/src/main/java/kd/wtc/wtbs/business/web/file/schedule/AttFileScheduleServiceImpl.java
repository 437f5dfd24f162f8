// Stand-in for the wtbs app's plan schedules of attendance files: wtp_attfileschedule rows (attfilebo, sign, dates, plan).
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AttFileScheduleServiceImpl {

    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Plan sign -> file bo id -> its schedule rows of that plan. */
    public Map<String, Map<Long, List<DynamicObject>>> queryAttFileSchedule(List<String> signs, List<Long> attFileBoIds) {
        Map<String, Map<Long, List<DynamicObject>>> out = new HashMap<>();
        for (String sign : signs) {
            Map<Long, List<DynamicObject>> byFile = new HashMap<>();
            for (DynamicObject row : Store.query("wtp_attfileschedule", new QFilter("sign", "=", sign),
                    new QFilter("attfilebo", "in", attFileBoIds))) {
                byFile.computeIfAbsent(row.getLong("attfilebo.id"), k -> new java.util.ArrayList<>()).add(row);
            }
            out.put(sign, byFile);
        }
        return out;
    }
}
