// Stand-in for the HR platform's licence check: no licence is held here, so every check is refused.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class HRCertCommonHelper {

    public static Map<String, String> verifyCertCount(String appId, String formId) {
        Map<String, String> result = new HashMap<>(4);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", ResManager.loadKDString("未获得许可，无法使用该功能。", "HRCertCommonHelper_0", "hrmp-hbp-business"));
        result.put("showMessage", "true");
        return result;
    }
}
