// Stand-in for the wtbs app's organisation units: the HR root organisation (haos_adminorghr rows, the one without a parent organisation).
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class WTCOrgUnitServiceHelper {

    /** The id of the organisation without a parent; 0 when the store holds none. */
    public static long getHRDefaultRootOrgId() {
        for (DynamicObject org : Store.query("haos_adminorghr")) {
            if (org.get("parentorg") == null || org.getLong("parentorg") == 0L) {
                return org.getLong("id");
            }
        }
        return 0L;
    }
}
