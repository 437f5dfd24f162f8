// Stand-in for the base app's page cache of a form: texts as given, other values as JSON.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class WTCPageCache {

    private final IFormView view;

    public WTCPageCache(IFormView view) {
        this.view = view;
    }

    public void put(String key, Object value) {
        if (value == null) {
            view.getPageCache().remove(key);
        } else {
            view.getPageCache().put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
        }
    }

    public <T> T get(String key, Class<T> type) {
        String value = view.getPageCache().get(key);
        if (value == null || type == String.class) {
            return type.cast(value);
        }
        return JSON.parseObject(value, type);
    }
}
