// Stand-in for the base app's page cache of a form: texts as given, other values as JSON.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class WTCPageCache {

    private final IPageCache pageCache;

    public WTCPageCache(IFormView view) {
        this(view.getPageCache());
    }

    public WTCPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public void put(String key, Object value) {
        if (value == null) {
            pageCache.remove(key);
        } else {
            pageCache.put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
        }
    }

    public String get(String key) {
        return pageCache.get(key);
    }

    public <T> T get(String key, Class<T> type) {
        String value = pageCache.get(key);
        if (value == null || type == String.class) {
            return type.cast(value);
        }
        return JSON.parseObject(value, type);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
