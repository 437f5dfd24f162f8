// Stand-in for the wtp app's attendance file locks held by running tasks (in-process, file bo id -> task kind).
package kd.wtc.wtp.business.attfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;

public class AttFileSyncService {

    private static final AttFileSyncService INSTANCE = new AttFileSyncService();
    private static final Map<Long, String> HELD = new ConcurrentHashMap<>();

    public static AttFileSyncService getInstance() {
        return INSTANCE;
    }

    /** Takes the files for a task; gives those another task already holds (bo id -> its kind). */
    public Map<Long, String> lockFileBoIds(Set<Long> fileBoIds, AttFileTaskCacheInfoEnum kind) {
        Map<Long, String> held = new HashMap<>();
        for (Long fileBoId : fileBoIds) {
            String holder = HELD.putIfAbsent(fileBoId, kind.name());
            if (holder != null) {
                held.put(fileBoId, holder);
            }
        }
        return held;
    }

    public void unLockFileBoIds(Set<Long> fileBoIds) {
        fileBoIds.forEach(HELD::remove);
    }
}
