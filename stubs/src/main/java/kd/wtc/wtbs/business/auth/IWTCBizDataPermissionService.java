// Stand-in for the wtbs app's business data permission service.
package kd.wtc.wtbs.business.auth;

public interface IWTCBizDataPermissionService {

    long getUserHasPerOrgId(String formId, String appId);
}
