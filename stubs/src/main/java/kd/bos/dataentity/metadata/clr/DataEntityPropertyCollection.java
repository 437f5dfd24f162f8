// Stand-in for the host platform's properties of an entity type: the properties its objects were given, in order.
package kd.bos.dataentity.metadata.clr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    /** Adds a property under the next ordinal (not a platform member). */
    public void add(String name, boolean collection) {
        add(new Property(name, size(), collection));
    }

    /** Notes that a property holds references: its column is f&lt;name&gt;id (not a platform member). */
    public void markReference(String name) {
        IDataEntityProperty property = get(name);
        if (property instanceof Property) {
            ((Property) property).reference = true;
        }
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public IDataEntityProperty get(String name) {
        return stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public List<ICollectionProperty> getCollectionProperties(boolean includeSub) {
        return stream().filter(p -> p instanceof ICollectionProperty && ((Property) p).collection)
                .map(p -> (ICollectionProperty) p).collect(Collectors.toList());
    }

    private static final class Property implements ICollectionProperty, Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final int ordinal;
        private final boolean collection;
        private boolean reference;

        Property(String name, int ordinal, boolean collection) {
            this.name = name;
            this.ordinal = ordinal;
            this.collection = collection;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getOrdinal() {
            return ordinal;
        }

        /** The column by the stand-in's convention (fid, fmid for attmain, f<name>id for a reference, f<name>). */
        @Override
        public String getAlias() {
            return standin.Sql.columnOf(name, reference).toLowerCase(java.util.Locale.ROOT);
        }
    }

}
