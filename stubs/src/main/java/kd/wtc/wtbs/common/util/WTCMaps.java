// Stand-in for the wtbs app's map utilities.
package kd.wtc.wtbs.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

public class WTCMaps {

    public static Map<String, Object> JsonToMap(JSONObject json) {
        return new HashMap<>(json);
    }
}
