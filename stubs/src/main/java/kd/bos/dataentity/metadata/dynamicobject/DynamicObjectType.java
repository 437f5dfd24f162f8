// Stand-in for the host platform's dynamic entity type: metadata by convention (table t_<number> or the registered one, route = app prefix).
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import standin.Store;

public class DynamicObjectType implements IDataEntityType, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final DynamicPropertyCollection properties = new DynamicPropertyCollection();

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

    /**
     * The properties objects of this type were given, in the order first given, and those the store's rows of
     * this entity hold (so that a type made afresh knows its entity's columns); the multi-basedata fields
     * registered as {@code <entity>.mulbasedata} are MulBasedataProps.
     */
    @Override
    public DynamicPropertyCollection getProperties() {
        for (String field : standin.Host.registry().getProperty(name + ".mulbasedata", "").split(",")) {
            if (!field.trim().isEmpty() && !(properties.get(field.trim()) instanceof kd.bos.entity.property.MulBasedataProp)) {
                properties.remove(properties.get(field.trim()));
                properties.add(new kd.bos.entity.property.MulBasedataProp(field.trim()));
            }
        }
        if (Store.exists(name)) {
            for (DynamicObject row : Store.table(name).values()) {
                row.getDataStorage().forEach((k, v) -> register(k,
                        v instanceof DynamicObjectCollection && !(v instanceof ILocaleString), v instanceof DynamicObject));
            }
        }
        return properties;
    }

    /** Adds a property to the type (the stand-in keeps its name only). */
    public void registerProperty(String name, Class<?> type, Object defaultValue, boolean readOnly) {
        register(name, false);
    }

    /** Notes a property an object of this type was given (not a platform member). */
    public synchronized void register(String property, boolean collection) {
        register(property, collection, false);
    }

    /** As register; a reference's column is f&lt;name&gt;id (not a platform member). */
    public synchronized void register(String property, boolean collection, boolean reference) {
        if (properties.get(property) == null) {
            properties.add(property, collection);
        }
        if (reference) {
            properties.markReference(property);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
