// Stand-in for the wtbs app's service helper: calls a service of an app by name through the host.
package kd.wtc.wtbs.business.servicehelper;

import standin.Host;

public class WTCServiceHelper {

    public static Object invokeWtcWtpBizService(String serviceName, String methodName, Object[] args) {
        return Host.invokeService("wtp", serviceName, methodName, args);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Host.invokeService(appId, serviceName, methodName, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return Host.invokeService(appId, serviceName, methodName, args);
    }

    /** A service of the wtctd (attendance data) app. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeWtcWtctdBizService(String serviceName, String methodName, Object... args) {
        return (T) Host.invokeService("wtctd", serviceName, methodName, args);
    }
}
