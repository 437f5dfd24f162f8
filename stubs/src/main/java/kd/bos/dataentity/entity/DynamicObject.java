// Stand-in for the host platform's data entity: schemaless property -> value, with the platform's typed getters.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The property -> value map the host reads and writes (not a platform member). */
    public Map<String, Object> getDataStorage() {
        return values;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /**
     * Any name is stored and registered on the type here, while the platform's DynamicObject fails
     * on a property its type does not define.
     */
    public void set(String name, Object value) {
        values.put(name, value);
        type.register(name, value instanceof DynamicObjectCollection && !(value instanceof ILocaleString),
                value instanceof DynamicObject);
    }

    public Object get(kd.bos.dataentity.metadata.IDataEntityProperty property) {
        return get(property.getName());
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** A multi-language field's texts: a stored value as the ORM gives it (a plain text in the current language). */
    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof OrmLocaleValue) {
            return (OrmLocaleValue) value;
        }
        if (value instanceof String) {
            return new OrmLocaleValue((String) value);
        }
        return LocaleDynamicObjectCollection.of(name, value);
    }

    /**
     * A name absent from the map still gives a value here: the host default, a dotted path, or the
     * pk for a name ending in _id. The platform's DynamicObject fails on a property its type does
     * not define.
     */
    public Object get(String name) {
        Object value = values.get(name);
        if (value != null) {
            return value;
        }
        if (values.containsKey(name)) {
            return standin.Host.defaultValue(type.getName(), name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return standin.Store.reach((DynamicObject) head, rest).get(rest);
            }
            // a bare id stands for its reference; a path through any other value reaches nothing
            return head instanceof Number && "id".equals(rest) ? head : null;
        }
        if (name.endsWith("_id") && name.length() > 3) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return standin.Host.defaultValue(type.getName(), name);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        Object v = get(name);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return v == null || v.toString().isEmpty() ? 0 : Integer.parseInt(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
        set(name, rows);
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
