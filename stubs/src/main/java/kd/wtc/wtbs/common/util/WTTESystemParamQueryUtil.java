// Stand-in for the base app's query of the time-evaluation app's system parameters (over SystemParamQueryUtil):
// the freeze switches, and on abnormal pushes expushblock (block big pushes), expushthreshold (records of one rule
// from which it blocks), expushblockusers (ids of the users told of a block) and expushblocktpl (id of the
// msg_template of that notice).
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.WTTESystemParamEnum;
import standin.Store;

public class WTTESystemParamQueryUtil {

    /** Whether the freeze of attendance files applies to what the parameter names (absent: it doesn't). */
    public static boolean getFreezeSystemParam(WTTESystemParamEnum param) {
        Object value = SystemParamQueryUtil.getValueByAppNumAndKey("wtte", param.getKey());
        return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value));
    }

    public static boolean getExPushBlock() {
        Object value = SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "expushblock");
        return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value));
    }

    public static Integer getExPushThresholdValue() {
        Object value = SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "expushthreshold");
        return value == null ? Integer.MAX_VALUE : Integer.valueOf(value.toString());
    }

    public static List<Long> getExPushBlockingNotification() {
        Object value = SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "expushblockusers");
        List<Long> ids = new ArrayList<>();
        if (value instanceof Iterable) {
            ((Iterable<?>) value).forEach(id -> ids.add(Long.valueOf(id.toString())));
        }
        return ids;
    }

    public static Map<String, Object> getExPushBlockNoticeTpl() {
        Object value = SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "expushblocktpl");
        DynamicObject template = value == null ? null : Store.load("msg_template", value);
        return template == null ? null : new HashMap<>(template.getDataStorage());
    }

    /** The parameter key of a bill type's check box. */
    public static String getBillTypeKey(long billTypeId) {
        return "billtype_" + billTypeId;
    }

    /** The bill types chosen on the attendance record parameters (the JSON text under actualdata), null when none saved. */
    public static com.alibaba.fastjson.JSONObject getBillTypeData() {
        Object value = SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "actualdata");
        return value == null ? null : com.alibaba.fastjson.JSON.parseObject(value.toString());
    }
}
