// Stand-in for the wtbs app's access to the HR permission rules.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IHRCSMService {

    QFilter getDataRuleForBdProp(long userId, String appId, String entityId, String propKey, String permItemId,
                                 Map<String, Object> params);
}
