// Stand-in for the base app's data entity utilities.
package kd.wtc.wtbs.business.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    /** The properties of a (flat, queried) data entity as a map. */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject dynamicObject) {
        return new LinkedHashMap<>(dynamicObject.getDataStorage());
    }
}
