// Stand-in for the wtbs app's business data permission service: the stand-in's user holds every organisation.
package kd.wtc.wtbs.business.auth;

import java.util.Collections;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class WTCBizDataPermissionServiceImpl {

    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return new HasPermOrgResult(true, Collections.emptyList());
    }

    public QFilter getAllPermOrgsWithOrgKey(String appId, String entityNumber, String orgKey) {
        return null;
    }
}
