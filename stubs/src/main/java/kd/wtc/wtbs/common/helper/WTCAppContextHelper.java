// Stand-in for the wtbs app's context helper: project parameters are this JVM's system properties,
// system parameters those of the wtte app (SystemParamQueryUtil).
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {

    private static final Params PROJECT_PARAMS = new Params();

    public static Params getProjectParams() {
        return PROJECT_PARAMS;
    }

    public static SysParams getSysParams() {
        return new SysParams();
    }

    public static class SysParams {

        public int getIntValue(String key, int defaultValue) {
            Object value = kd.wtc.wtbs.common.util.SystemParamQueryUtil.getValueByAppNumAndKey("wtte", key);
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        }
    }

    public static class Params {

        public Integer getInteger(String key, Integer defaultValue) {
            String value = System.getProperty(key);
            return value == null ? defaultValue : Integer.valueOf(value.trim());
        }

        public int getIntValue(String key, int defaultValue) {
            return getInteger(key, defaultValue);
        }

        public String getString(String key, String defaultValue) {
            return System.getProperty(key, defaultValue);
        }
    }
}
