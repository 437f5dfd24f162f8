// Stand-in for the host platform's service factory: the code rule service numbers an entity's rows in sequence.
package kd.bos.service;

import kd.bos.coderule.api.ICodeRuleService;
import standin.Store;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ICodeRuleService.class) {
            ICodeRuleService codeRule = (entity, dataEntity, orgId) -> String.format("%s-%05d",
                    entity.substring(entity.indexOf('_') + 1).toUpperCase(), Store.table(entity).size() + 1);
            return (T) codeRule;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
