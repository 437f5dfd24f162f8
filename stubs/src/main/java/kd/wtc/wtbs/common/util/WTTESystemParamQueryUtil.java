// Stand-in for the base app's query of the time-evaluation app's system parameters (over SystemParamQueryUtil).
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.enums.WTTESystemParamEnum;

public class WTTESystemParamQueryUtil {

    /** Whether the freeze of attendance files applies to what the parameter names (absent: it doesn't). */
    public static boolean getFreezeSystemParam(WTTESystemParamEnum param) {
        Object value = SystemParamQueryUtil.getValueByAppNumAndKey("wtte", param.getKey());
        return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value));
    }
}
