// Stand-in for the host platform's filter grid control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterGrid extends Control {

    private final List<Map<String, Object>> filterColumns = new ArrayList<>();
    private String entityNumber;
    private List<String> filterFieldKeys = new ArrayList<>();

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setFilterFieldKeys(List<String> filterFieldKeys) {
        this.filterFieldKeys = filterFieldKeys;
    }

    public List<String> getFilterFieldKeys() {
        return filterFieldKeys;
    }
}
