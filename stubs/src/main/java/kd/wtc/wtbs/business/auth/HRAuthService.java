// Stand-in for the wtbs app's permission service: no permission rules are kept (the user holds every organisation
// and all data, so no filter narrows: null), the user's org is the one logged in.
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;

public class HRAuthService {

    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public long getUserHasPerOrgId(String formId, String appId) {
        return RequestContext.get().getOrgId();
    }

    public QFilter getAllPermOrgs(String appId, String entityNumber, String orgKey) {
        return null;
    }

    public QFilter getDataRule(long userId, String appId, String entityNumber, String orgKey, String permItemId,
                               Map<?, ?> params) {
        return null;
    }

    /** Puts the permitted organisations of the F7 in its page cache: with every organisation, nothing to narrow. */
    public void genPermOrgResultWithSubCache(ListShowParameter parameter, boolean withSub, PageCache pageCache) {
    }
}
