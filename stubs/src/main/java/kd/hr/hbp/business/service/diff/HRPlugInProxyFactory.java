// Stand-in for the HR platform's extension proxy factory.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T defaultTarget, Class<T> type, String extensionPoint, Object param) {
        return new HRPluginProxy<>(defaultTarget);
    }
}
