// Stand-in for the HR platform's history-entity utilities.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    /** The id a reference field holds (0 when empty). */
    public static Long getDynamicObjectFieldId(DynamicObject object, String field) {
        return object.getLong(field + ".id");
    }
}
