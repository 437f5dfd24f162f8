// Stand-in for the host platform's basedata (reference) property: column f<name>id, the entity it refers to.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BasedataProp implements IDataEntityProperty {

    private final String name;
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        this.name = name;
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return standin.Sql.columnOf(name, true).toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
