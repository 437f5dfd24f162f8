// Stand-in for the wtbs app's person-filter conditions: a rule condition read from JSON and turned into QFilters.
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;

public class JudgeConditionService {

    /** isSucess false with an errorMsg when the JSON is no rule condition or a condition lacks its property or operator. */
    public static Map<String, Object> checkConfigJson(String configJson) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("isSucess", Boolean.TRUE);
        try {
            for (RuleConditionInfo.Condition condition : getRuleCondition(configJson).getConditionList()) {
                if (condition.getParam() == null || condition.getOperator() == null) {
                    result.put("isSucess", Boolean.FALSE);
                    result.put("errorMsg", "条件" + condition.getIndex() + "未填写完整。");
                }
            }
        } catch (RuntimeException e) {
            result.put("isSucess", Boolean.FALSE);
            result.put("errorMsg", "条件配置无法解析。");
        }
        return result;
    }

    public static RuleConditionInfo getRuleCondition(String configJson) {
        return JSON.parseObject(configJson, RuleConditionInfo.class);
    }

    /** One QFilter a condition, by its number (the prefix names the queried entity, whose own properties the conditions name). */
    public static Map<String, QFilter> packageQFilter(RuleConditionInfo condition, String prefix) {
        Map<String, QFilter> filters = new LinkedHashMap<>();
        for (RuleConditionInfo.Condition c : condition.getConditionList()) {
            filters.put(c.getIndex(), new QFilter(c.getParam(), c.getOperator(), c.getValue()));
        }
        return filters;
    }

    /** Joins the numbered filters as the expression says ("1 and 2", "1 or 2"; all and-ed without one). */
    public static QFilter parseQFilter(Map<String, QFilter> filters, String expression) {
        QFilter joined = null;
        boolean or = expression != null && expression.toLowerCase().contains(" or ");
        for (QFilter filter : filters.values()) {
            joined = joined == null ? filter : or ? joined.or(filter) : joined.and(filter);
        }
        return joined;
    }
}
