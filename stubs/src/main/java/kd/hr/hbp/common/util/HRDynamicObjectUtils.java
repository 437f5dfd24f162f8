// Stand-in for the HR platform's data entity utilities.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class HRDynamicObjectUtils {

    /** Copies every property of the source but its id onto the target. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> e : Store.copy(source, 0).getDataStorage().entrySet()) {
            if (!"id".equals(e.getKey())) {
                target.set(e.getKey(), e.getValue());
            }
        }
    }
}
