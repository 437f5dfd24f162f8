// Stand-in for the host platform's dynamic entity type: metadata by convention (table t_<number> or the registered one, route = app prefix).
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return standin.Host.registry().getProperty(name + ".table", "t_" + name).trim();
    }

    @Override
    public String getDBRouteKey() {
        int i = name.indexOf('_');
        return i > 0 ? name.substring(0, i) : name;
    }

    @Override
    public String toString() {
        return name;
    }
}
