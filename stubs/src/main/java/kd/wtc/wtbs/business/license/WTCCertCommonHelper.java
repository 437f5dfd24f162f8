// Stand-in for the wtbs app's licence check by attendance person: no licence is held here, so every check is refused.
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;

public class WTCCertCommonHelper {

    public static Map<String, Object> certCheckNoAddByAttPerson(String appId, String formId, List<Long> attPersonIds) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("result", Boolean.FALSE);
        result.put("isforbidden", Boolean.TRUE);
        result.put("datas", attPersonIds == null ? new ArrayList<Long>() : new ArrayList<>(attPersonIds));
        result.put("msg", HRCertCommonHelper.verifyCertCount(appId, formId));
        return result;
    }

    public static void certFakeCheckByAttPerson(String appId, String formId, List<Long> attPersonIds) {
    }

    public static String calcShowMessageTypeWithInfoType(String infoType) {
        return "1";
    }

    /** Whether a licence group is held: none is. */
    public static boolean checkGroupExist(String group) {
        return false;
    }
}
