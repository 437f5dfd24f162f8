// Stand-in for the wtbs app's context helper: beans are single instances; project parameters are this JVM's system
// properties, system parameters those of the wtte app (SystemParamQueryUtil).
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {

    private static final java.util.Map<Class<?>, Object> BEANS = new java.util.concurrent.ConcurrentHashMap<>();

    /** The one instance of a bean class, created on first use. */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> type) {
        return (T) BEANS.computeIfAbsent(type, k -> {
            try {
                java.lang.reflect.Constructor<?> constructor = k.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't create " + k.getName(), e);
            }
        });
    }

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
