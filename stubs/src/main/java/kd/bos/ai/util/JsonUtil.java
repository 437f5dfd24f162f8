// Stand-in for the host platform's JSON utility.
package kd.bos.ai.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static Object decodeFromString(String json, Class<?> type) {
        return JSON.parseObject(json, type);
    }
}
