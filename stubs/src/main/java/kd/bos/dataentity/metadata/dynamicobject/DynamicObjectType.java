// Stand-in for the host platform's dynamic entity type: metadata by convention (table t_<number> or the registered one, route = app prefix).
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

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

    /** The properties objects of this type were given, in the order first given. */
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Notes a property an object of this type was given (not a platform member). */
    public synchronized void register(String property, boolean collection) {
        if (properties.get(property) == null) {
            properties.add(property, collection);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
