// Stand-in for the wtbs app's licence service by attendance person: which persons a check counts, and how its answer is shown.
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class CertService {

    /** Persons of usable files (effectIds) and of discarded files, usable status -1 (disabledIds). */
    public static Map<String, List<Long>> getCertIdMap(List<DynamicObject> attFiles) {
        List<Long> effect = new ArrayList<>();
        List<Long> disabled = new ArrayList<>();
        for (DynamicObject file : attFiles) {
            long person = file.getLong("attperson.id");
            if ("-1".equals(file.getString("usablestatus"))) {
                disabled.add(person);
            } else {
                effect.add(person);
            }
        }
        Map<String, List<Long>> ids = new HashMap<>(2);
        ids.put("effectIds", effect);
        ids.put("disabledIds", disabled);
        return ids;
    }

    public static void showErrorInfoByCertMsg(Map<String, Object> certMsg, IFormView view) {
        view.showErrorNotification(message(certMsg));
    }

    public static void showWarnInfoByCertMsg(Map<String, Object> certMsg, IFormView view) {
        view.showTipNotification(message(certMsg));
    }

    private static String message(Map<String, Object> certMsg) {
        Object msg = certMsg.get("msg");
        return msg instanceof Map ? String.valueOf(((Map<?, ?>) msg).get("message")) : String.valueOf(msg);
    }

    /** The refusal's message for the persons it counted. */
    public static String getFailureMsg(Map<String, Object> certMsg) {
        return message(certMsg);
    }
}
