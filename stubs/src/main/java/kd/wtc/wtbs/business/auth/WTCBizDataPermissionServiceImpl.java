// Stand-in for the wtbs app's business data permission service: the stand-in's user holds every organisation.
package kd.wtc.wtbs.business.auth;

import java.util.Collections;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class WTCBizDataPermissionServiceImpl implements IWTCBizDataPermissionService {

    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    public HasPermOrgResult getAllPermOrg(long userId, String appId, String entityNumber, String permItemId) {
        return new HasPermOrgResult(true, Collections.emptyList());
    }

    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return new HasPermOrgResult(true, Collections.emptyList());
    }

    public QFilter getAllPermOrgsWithOrgKey(String appId, String entityNumber, String orgKey) {
        return null;
    }

    /** The organisations below the given ones, and those themselves. */
    public java.util.List<Long> getSubAdminOrg(java.util.List<Long> orgIds) {
        java.util.List<Long> out = new java.util.ArrayList<>(orgIds);
        kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl.getInstance().batchGetAllSubOrg(orgIds, new java.util.Date())
                .forEach(org -> out.add((Long) org.get("orgId")));
        return out;
    }

    /** As HRAuthService: the logged-in organisation (0 when none). */
    @Override
    public long getUserHasPerOrgId(String formId, String appId) {
        return HRAuthService.getInstance().getUserHasPerOrgId(formId, appId);
    }
}
