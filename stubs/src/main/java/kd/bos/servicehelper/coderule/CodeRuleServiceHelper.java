// Stand-in for the host platform's code rules: the next number of an entity, from the rows it holds.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class CodeRuleServiceHelper {

    /** Entity number upper-cased, then the row count plus one, six digits (wtte_calresult -> WTTE_CALRESULT-000003). */
    public static String getNumber(String entity, DynamicObject data, String orgId) {
        return String.format("%s-%06d", entity.toUpperCase(), Store.query(entity).size() + 1);
    }
}
