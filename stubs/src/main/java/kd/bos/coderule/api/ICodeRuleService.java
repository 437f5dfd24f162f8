// Stand-in for the host platform's code rule service: the next number of an entity.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {

    String getNumber(String entity, DynamicObject dataEntity, String orgId);
}
