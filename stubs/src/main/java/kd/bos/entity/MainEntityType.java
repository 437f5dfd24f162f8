// Stand-in for the host platform's main entity metadata; the display name is that of the entity's
// bos_entityobject row (number, name) in the store, else the number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    public ILocaleString getDisplayName() {
        for (DynamicObject row : Store.query("bos_entityobject", new QFilter("number", "=", getName()))) {
            return LocaleDynamicObjectCollection.of("name", row.getString("name"));
        }
        return LocaleDynamicObjectCollection.of("name", getName());
    }
}
