// Stand-in for the host platform's code rules: the next number of an entity. A bos_coderule row of the entity
// (bizobject, prefix) gives the prefix and keeps the serial; without one the entity number upper-cased is the
// prefix and the row count the serial.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CodeRuleServiceHelper {

    /** Prefix then six digits: EXP__000001 by a rule, else wtte_calresult -> WTTE_CALRESULT-000003. */
    public static synchronized String getNumber(String entity, DynamicObject data, String orgId) {
        for (DynamicObject rule : Store.query("bos_coderule", new QFilter("bizobject", "=", entity))) {
            long serial = rule.getLong("serial") + 1;
            rule.set("serial", serial);
            Store.save(rule);
            return rule.getString("prefix") + String.format("%06d", serial);
        }
        return String.format("%s-%06d", entity.toUpperCase(), Store.query(entity).size() + 1);
    }
}
