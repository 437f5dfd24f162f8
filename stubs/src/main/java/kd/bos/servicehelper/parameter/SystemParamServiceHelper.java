// Stand-in for the host platform's app parameter service: an app's parameters are the JSON data of its
// bas_sysparameter rows (as the base app's system parameter query reads them).
package kd.bos.servicehelper.parameter;

import kd.bos.entity.param.AppParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

public class SystemParamServiceHelper {

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        return SystemParamQueryUtil.getValueByAppNumAndKey(appParam.getAppId(), key);
    }
}
