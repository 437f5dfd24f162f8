// Stand-in for the wtbs app's system parameter query: an app's parameters are the JSON data of its
// bas_sysparameter rows whose console (bas_sysparaconsole) form belongs to the app.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SystemParamQueryUtil {

    public static Object getValueByAppNumAndKey(String appNum, String key) {
        Object found = null;
        for (DynamicObject param : Store.query("bas_sysparameter")) {
            Object console = param.get("paramid");
            DynamicObject consoleRow = console instanceof DynamicObject ? (DynamicObject) console
                    : Store.load("bas_sysparaconsole", console);
            String formId = consoleRow == null ? null : consoleRow.getString("formid");
            String data = param.getString("data");
            if (formId == null || !formId.startsWith(appNum + "_") || data == null) {
                continue;
            }
            JSONObject values = JSON.parseObject(data);
            if (values.containsKey(key)) {
                found = values.get(key);
                if (param.getLong("orgid") == RequestContext.get().getOrgId()) {
                    return found;
                }
            }
        }
        return found;
    }

    /** The frozen switch of the base app's parameters (wtbs "isfrozenopen"); off when not set. */
    public static Boolean isFrozenOpen() {
        Object value = getValueByAppNumAndKey("wtbs", "isfrozenopen");
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** The default attendance account plan of the wtte parameters ("tieplan"); 0 when not set. */
    public static long getDefaultTiePlanId() {
        Object value = getValueByAppNumAndKey("wtte", "tieplan");
        return value == null ? 0L : Long.parseLong(value.toString());
    }
}
