// Stand-in for the HR platform's typed page cache: values kept as JSON text in the form's page cache.
package kd.hr.hbp.common.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IPageCache;

public class HRPageCache {

    private final IPageCache pageCache;

    public HRPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public void put(String key, Object value) {
        pageCache.put(key, value == null ? null : JSON.toJSONString(value));
    }

    /** The value read back as the type asked; whole numbers come back as Long, as ids are. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        if (text == null) {
            return null;
        }
        if (type == String.class) {
            Object parsed = text.startsWith("\"") ? JSON.parse(text) : text;
            return (T) String.valueOf(parsed);
        }
        Object value = longs(JSON.parse(text));
        if (Set.class.isAssignableFrom(type) && value instanceof Collection) {
            return (T) new LinkedHashSet<>((Collection<?>) value);
        }
        return type.isInstance(value) ? (T) value : JSON.parseObject(text, type);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }

    private static Object longs(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> out.add(longs(v)));
            return out;
        }
        if (value instanceof Map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> out.put(k, longs(v)));
            return out;
        }
        return value;
    }
}
