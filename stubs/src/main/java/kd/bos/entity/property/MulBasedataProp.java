// Stand-in for the host platform's multi-basedata property: a collection of fbasedataid rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp implements kd.bos.dataentity.metadata.IDataEntityProperty {

    private final String name;

    public MulBasedataProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return new DynamicObjectType(name);
    }
}
