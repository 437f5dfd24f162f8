// Stand-in for the wtbs app's data permission service: the stand-in's user may see all data (no rule).
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class WTCDataPermissionServiceImpl {

    private static final WTCDataPermissionServiceImpl INSTANCE = new WTCDataPermissionServiceImpl();

    public static WTCDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRule(long userId, String appId, String entityNumber, String orgKey, String permItemId,
                               Map<String, Object> params) {
        return null;
    }
}
