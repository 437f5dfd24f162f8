// Stand-in for the host platform's service factory: the code rule service is the platform's code rules (CodeRuleServiceHelper).
package kd.bos.service;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ICodeRuleService.class) {
            ICodeRuleService codeRule = CodeRuleServiceHelper::getNumber;
            return (T) codeRule;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
