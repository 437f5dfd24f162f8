// Stand-in for the wtbs app's context helper: beans are single instances; project parameters are this JVM's system
// properties, system parameters those of the wtte app (SystemParamQueryUtil).
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {


    private static final Params PROJECT_PARAMS = new Params();

    private static final java.util.Map<Class<?>, Object> SINGLETONS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A bean of a class: one shared instance where the class is a @SingletonBean, else a new one. */
    public static <T> T getBean(Class<T> beanClass) {
        if (beanClass.isAnnotationPresent(kd.wtc.wtbs.common.bean.annotations.SingletonBean.class)) {
            return beanClass.cast(SINGLETONS.computeIfAbsent(beanClass, WTCAppContextHelper::create));
        }
        return beanClass.cast(create(beanClass));
    }

    private static Object create(Class<?> beanClass) {
        try {
            java.lang.reflect.Constructor<?> constructor = beanClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create bean " + beanClass.getName(), e);
        }
    }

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
