// Stand-in for the host platform's rows of a multi-language field: one row per language (localeid, the field's text).
package kd.bos.dataentity.entity;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleDynamicObjectCollection(String property) {
        super(new DynamicObjectType(property));
    }

    /** The value a model keeps for a multi-language field: a text becomes the current language's row. */
    public static LocaleDynamicObjectCollection of(String property, Object value) {
        if (value instanceof LocaleDynamicObjectCollection) {
            return (LocaleDynamicObjectCollection) value;
        }
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection(property);
        if (value != null) {
            DynamicObject row = rows.addNew();
            row.set("localeid", currentLocale());
            row.set(property, value.toString());
        }
        return rows;
    }

    static String currentLocale() {
        return RequestContext.get().getLang().getLocale().toString();
    }

    @Override
    public String getLocaleValue() {
        String property = getDynamicObjectType().getName();
        return stream().filter(r -> currentLocale().equals(r.getString("localeid")))
                .map(r -> r.getString(property)).findFirst().orElse(null);
    }
}
