// Stand-in for the wtbs app's access to the HR permission rules: no data rule is kept here, so none restricts.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl implements IHRCSMService {

    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityId, String propKey, String permItemId,
                                        Map<String, Object> params) {
        return null;
    }
}
