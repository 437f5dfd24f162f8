// Stand-in driver machinery for the host platform: the one in-memory store, entity number -> rows by id.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {

    /**
     * Rows live only in this static map, shared by every caller in the JVM until clear(), whereas
     * the platform keeps them in its database.
     */
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    /** Generated ids are 64-bit as the platform's are (past the int range, so a JSON round trip keeps them Long). */
    private static final AtomicLong IDS = new AtomicLong(3_000_000_000L);

    private Store() {
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    /** Saves each object under its entity: new objects and entry rows get ids; the store keeps a copy. */
    public static synchronized DynamicObject[] save(DynamicObject... objects) {
        for (DynamicObject obj : objects) {
            giveIds(obj);
            referTo(obj);
            typeValues(obj);
            table(obj.getDataEntityType().getName()).put(toLong(obj.getPkValue()), copy(obj, 0));
        }
        return objects;
    }

    /** A reference property set to a bare id refers to that row once saved, as in a form's model (Host.reference). */
    private static void referTo(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        for (Map.Entry<String, Object> e : obj.getDataStorage().entrySet()) {
            if (e.getValue() instanceof Number || e.getValue() instanceof String) {
                e.setValue(Host.reference(entity, e.getKey(), e.getValue()));
            }
        }
    }

    /** As a database column does, a field declared with a type keeps its values as that type (Host.typed). */
    private static void typeValues(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        for (Map.Entry<String, Object> e : obj.getDataStorage().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) e.getValue()).forEach(Store::typeValues);
            } else {
                e.setValue(Host.typed(entity, e.getKey(), e.getValue(), true));
            }
        }
    }

    private static void giveIds(DynamicObject obj) {
        if (toLong(obj.getPkValue()) == 0L) {
            obj.set("id", newId());
        }
        for (Object value : obj.getDataStorage().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    giveIds(row);
                }
            }
        }
    }

    /** Live rows of an entity, for the host's own machinery (SQL layout and write-back). */
    public static synchronized Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /**
     * The object a dotted path goes on through: a reference that doesn't hold the path's next property reads as
     * its entity's stored row, as the platform loads a referenced row's fields at any depth.
     */
    public static DynamicObject reach(DynamicObject ref, String path) {
        String next = path.split("\\.")[0];
        if (ref.containsProperty(next) || "id".equals(next) || !exists(ref.getDataEntityType().getName())) {
            return ref;
        }
        DynamicObject stored;
        synchronized (Store.class) {
            DynamicObject row = table(ref.getDataEntityType().getName()).get(toLong(ref.getPkValue()));
            stored = row == null ? null : copy(row, 0);
        }
        return stored == null ? ref : stored;
    }

    public static synchronized Set<String> entities() {
        return new TreeSet<>(TABLES.keySet());
    }

    public static synchronized boolean exists(String entity) {
        return TABLES.containsKey(entity);
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject row = table(entity).get(toLong(id));
        return row == null ? null : copy(row, 1);
    }

    /**
     * Copies of the rows of an entity that pass every filter, in id order of saving. As the platform's load does,
     * the rows of one query share one object per referenced row.
     */
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        Map<String, DynamicObject> shared = new java.util.HashMap<>();
        for (DynamicObject row : table(entity).values()) {
            DynamicObject resolved = copy(row, 1, shared);
            if (Filters.matches(resolved, row, filters)) {
                out.add(resolved);
            }
        }
        return out;
    }

    public static synchronized int delete(String entity, Collection<?> ids) {
        int n = 0;
        for (Object id : ids) {
            if (table(entity).remove(toLong(id)) != null) {
                n++;
            }
        }
        return n;
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long toLong(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }

    /**
     * A deep copy. With resolve > 0, a reference to a stored row is replaced by a copy of that row as
     * it is now, so that dotted paths (attfile.name) read current data; a reference to a row its entity's
     * stored rows no longer hold reads as null, as on the platform.
     */
    public static DynamicObject copy(DynamicObject source, int resolve) {
        return copy(source, resolve, null);
    }

    private static DynamicObject copy(DynamicObject source, int resolve, Map<String, DynamicObject> shared) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        for (Map.Entry<String, Object> e : source.getDataStorage().entrySet()) {
            target.set(e.getKey(), copyValue(e.getValue(), resolve, shared));
        }
        return target;
    }

    private static Object copyValue(Object value, int resolve, Map<String, DynamicObject> shared) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection out = new DynamicObjectCollection(rows.getDynamicObjectType());
            for (DynamicObject row : rows) {
                out.add(copy(row, resolve, shared));
            }
            return out;
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            Map<Long, DynamicObject> refTable = TABLES.get(ref.getDataEntityType().getName());
            DynamicObject current = refTable == null ? null : refTable.get(toLong(ref.getPkValue()));
            if (resolve > 0 && refTable != null && current == null) {
                return null;
            }
            if (resolve > 0 && current != null) {
                if (shared == null) {
                    return copy(current, resolve - 1, null);
                }
                String key = ref.getDataEntityType().getName() + "#" + toLong(ref.getPkValue());
                DynamicObject one = shared.get(key);
                if (one == null) {
                    one = copy(current, resolve - 1, shared);
                    shared.put(key, one);
                }
                return one;
            }
            return copy(ref, 0);
        }
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).clone();
        }
        return value;
    }
}
