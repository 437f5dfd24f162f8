// Stand-in for the host platform's code rules: the next number of an entity. A bos_coderule row of the entity
// (bizobject, prefix) gives the prefix and keeps the serial; without one such a row is started, the entity number
// upper-cased its prefix and the entity's row count its serial, so each call gives a fresh number.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CodeRuleServiceHelper {

    /** Prefix then six digits: EXP__000001 by a rule, else wtte_calresult -> WTTE_CALRESULT-000003. */
    public static synchronized String getNumber(String entity, DynamicObject data, String orgId) {
        List<DynamicObject> rules = Store.query("bos_coderule", new QFilter("bizobject", "=", entity));
        DynamicObject rule = rules.isEmpty() ? Store.newObject("bos_coderule") : rules.get(0);
        if (rules.isEmpty()) {
            rule.set("bizobject", entity);
            rule.set("prefix", entity.toUpperCase() + "-");
            rule.set("serial", Store.query(entity).size());
        }
        long serial = rule.getLong("serial") + 1;
        rule.set("serial", serial);
        Store.save(rule);
        return rule.getString("prefix") + String.format("%06d", serial);
    }
}
