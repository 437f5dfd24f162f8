// Stand-in for the attendance-file app's helper: the business fields of employee groups the user may pick.
package kd.wtc.wtp.business.attfile;

import java.util.Set;
import java.util.stream.Collectors;

import standin.Store;

public class AttFileHelper {

    /** The business fields of the stored employee groups (hbss_empgroup). */
    public static Set<String> getAuthEmpGroupType() {
        return Store.query("hbss_empgroup").stream().map(g -> g.getString("bussinessfield"))
                .filter(f -> f != null).collect(Collectors.toSet());
    }
}
