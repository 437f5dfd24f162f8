// Stand-in for the wtbs app's permission service: no permission rules are kept, the user's org is the one logged in.
package kd.wtc.wtbs.business.auth;

import kd.bos.context.RequestContext;

public class HRAuthService {

    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public long getUserHasPerOrgId(String formId, String appId) {
        return RequestContext.get().getOrgId();
    }
}
