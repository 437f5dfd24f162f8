// Stand-in for the host platform's report filter: the values of the report's filter fields.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class FilterInfo {

    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final Map<String, QFilter> commFilter = new HashMap<>();

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    public FilterItemInfo getFilterItem(String propName) {
        return filterItems.stream().filter(i -> i.getPropName().equals(propName)).findFirst().orElse(null);
    }

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** The filter grid's conditions by the entity they were set on. */
    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }

    private Object value(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getValue();
    }

    public DynamicObject getDynamicObject(String propName) {
        Object value = value(propName);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        Object value = value(propName);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    public Date getDate(String propName) {
        Object value = value(propName);
        return value instanceof Date ? (Date) value : null;
    }

    public String getString(String propName) {
        Object value = value(propName);
        return value == null ? null : value.toString();
    }
}
