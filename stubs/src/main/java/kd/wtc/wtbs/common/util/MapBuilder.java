// Stand-in for the wtbs app's map builder.
package kd.wtc.wtbs.common.util;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, Object> map = new HashMap<>();

    public static MapBuilder newInstance(String key, Object value) {
        return new MapBuilder().setAttribute(key, value);
    }

    public MapBuilder setAttribute(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Map<String, Object> toMap() {
        return map;
    }
}
