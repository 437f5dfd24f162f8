// Stand-in for the base app's organisation utilities: a list's default organisation is the user's login one.
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;

public class WTCOrgUtils {

    public static long getDefaultOrgIdOfList(ListView view) {
        return RequestContext.get().getOrgId();
    }

    /** The organisation a list has selected by default in that field's filter: the user's login one. */
    public static long getDefaultSelectOrgIds(ListView view, String field) {
        return RequestContext.get().getOrgId();
    }
}
