// Stand-in for the host platform's saved entry grid column settings, per user, form and entry (in-process).
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {

    private static final Map<String, List<GridConfigurationRow>> CONFIGS = new HashMap<>();

    private static String key(String formId, String entryKey) {
        return RequestContext.get().getCurrUserId() + "/" + formId + "/" + entryKey;
    }

    public List<GridConfigurationRow> getGridConfig(String formId, String entryKey) {
        synchronized (CONFIGS) {
            return CONFIGS.get(key(formId, entryKey));
        }
    }

    public void saveGridConfig(String formId, String entryKey, List<GridConfigurationRow> rows) {
        synchronized (CONFIGS) {
            CONFIGS.put(key(formId, entryKey), new ArrayList<>(rows));
        }
    }

    public void deleteGridConfig(String formId, String entryKey) {
        synchronized (CONFIGS) {
            CONFIGS.remove(key(formId, entryKey));
        }
    }
}
