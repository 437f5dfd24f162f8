// Stand-in driver machinery for the host platform: system parameter forms over bas_sysparameter rows.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * The parameters of a form are the JSON data of the bas_sysparameter row whose console (bas_sysparaconsole with that
 * formid) is the form's and whose organisation is the login one; saving writes the form's plain values back there.
 */
public final class SysParams {

    private SysParams() {
    }

    /** The saved parameter values (empty when none are saved yet). */
    public static Map<String, Object> load(String formId) {
        DynamicObject row = row(formId, false);
        Map<String, Object> values = new LinkedHashMap<>();
        if (row != null && row.getString("data") != null) {
            values.putAll(JSON.parseObject(row.getString("data")));
        }
        return values;
    }

    /**
     * Writes the form's values (plain ones: no references or entries, nor properties its plug-ins added as dbIgnore)
     * as the row's data, creating console and row if needed.
     */
    public static void save(String formId, DynamicObject parameters) {
        DynamicObject row = row(formId, true);
        JSONObject data = row.getString("data") == null ? new JSONObject() : JSON.parseObject(row.getString("data"));
        java.util.Set<String> ignored = new java.util.HashSet<>();
        if (parameters.getDataEntityType() instanceof kd.bos.entity.MainEntityType) {
            ((kd.bos.entity.MainEntityType) parameters.getDataEntityType()).getSimpleProperties().stream()
                    .filter(kd.bos.entity.property.BooleanProp::isDbIgnore).forEach(p -> ignored.add(p.getName()));
        }
        parameters.getDataStorage().forEach((key, value) -> {
            if (!"id".equals(key) && !ignored.contains(key) && !(value instanceof DynamicObject)
                    && !(value instanceof DynamicObjectCollection)) {
                data.put(key, value);
            }
        });
        row.set("data", data.toJSONString());
        Store.save(row);
    }

    private static DynamicObject row(String formId, boolean create) {
        DynamicObject console = Store.query("bas_sysparaconsole", new QFilter("formid", "=", formId)).stream().findFirst().orElse(null);
        if (console == null && create) {
            console = Store.newObject("bas_sysparaconsole");
            console.set("formid", formId);
            console.set("enabled", "1");
            Store.save(console);
        }
        if (console == null) {
            return null;
        }
        long orgId = RequestContext.get().getOrgId();
        for (DynamicObject param : Store.query("bas_sysparameter", new QFilter("paramid", "=", console.getPkValue()))) {
            if (param.getLong("orgid") == orgId) {
                return param;
            }
        }
        if (!create) {
            return null;
        }
        DynamicObject param = Store.newObject("bas_sysparameter");
        param.set("paramid", console.getPkValue());
        param.set("orgid", orgId);
        param.set("viewtypeid", "26");
        return param;
    }
}
