// Stand-in for the wtp app's records of quota lines to recalculate (wtp_dirtyqtlinedetail rows).
package kd.wtc.wtp.business.cumulate.trading;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

public class DirtyQTLineDetailHelper {

    public static final HRBaseServiceHelper dirtyRecord = new HRBaseServiceHelper("wtp_dirtyqtlinedetail");

    /** Whether records older than the recalculation range are deleted: the wtp parameter "deldirtyrecord" (on by default). */
    public static boolean deleteOutSideRangeDirtyRecord() {
        Object value = SystemParamQueryUtil.getValueByAppNumAndKey("wtp", "deldirtyrecord");
        return value == null || Boolean.parseBoolean(value.toString());
    }
}
