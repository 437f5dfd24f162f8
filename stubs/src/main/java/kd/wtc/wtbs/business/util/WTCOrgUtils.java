// Stand-in for the base app's organisation utilities: a list's default organisation is the user's login one.
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;

public class WTCOrgUtils {

    public static long getDefaultOrgIdOfList(ListView view) {
        return RequestContext.get().getOrgId();
    }
}
