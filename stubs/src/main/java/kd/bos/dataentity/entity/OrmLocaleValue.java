// Stand-in for the host platform's multi-language value of a stored field: text per language.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrmLocaleValue implements ILocaleString, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> texts = new LinkedHashMap<>();

    public OrmLocaleValue(String text) {
        texts.put(LocaleDynamicObjectCollection.currentLocale(), text);
    }

    @Override
    public int size() {
        return texts.size();
    }

    @Override
    public String getLocaleValue() {
        return texts.get(LocaleDynamicObjectCollection.currentLocale());
    }

    /** The text of the default language (the first one kept). */
    public String getDefaultItem() {
        return texts.isEmpty() ? null : texts.values().iterator().next();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
