// Stand-in for the host platform's main entity metadata; the display name is that of the entity's
// bos_entityobject row (number, name) in the store, else the number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class MainEntityType extends DynamicObjectType implements Cloneable {

    private java.util.List<kd.bos.entity.property.BooleanProp> simpleProperties = new java.util.ArrayList<>();

    public MainEntityType(String name) {
        super(name);
    }

    public ILocaleString getDisplayName() {
        for (DynamicObject row : Store.query("bos_entityobject", new QFilter("number", "=", getName()))) {
            return LocaleDynamicObjectCollection.of("name", row.getString("name"));
        }
        return LocaleDynamicObjectCollection.of("name", getName());
    }

    /** A copy with its own list of added properties. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        copy.simpleProperties = new java.util.ArrayList<>(simpleProperties);
        return copy;
    }

    public void registerSimpleProperty(kd.bos.entity.property.BooleanProp property) {
        simpleProperties.add(property);
    }

    /** The properties plug-ins added (not a platform member). */
    public java.util.List<kd.bos.entity.property.BooleanProp> getSimpleProperties() {
        return simpleProperties;
    }
}
