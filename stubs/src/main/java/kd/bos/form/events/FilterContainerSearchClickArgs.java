// Stand-in for the host platform's arguments of a search in a list's filter panel.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs {

    private final SearchClickEvent event;

    /** filterValues: "customfilter" -> [{FieldName: [field], Value: [value, ...]}]. */
    public FilterContainerSearchClickArgs(Map<String, List<Map<String, List<Object>>>> filterValues) {
        this.event = new SearchClickEvent(filterValues);
    }

    public SearchClickEvent getSearchClickEvent() {
        return event;
    }

    /** The search the user clicked. */
    public static class SearchClickEvent {

        private final Map<String, List<Map<String, List<Object>>>> filterValues;

        SearchClickEvent(Map<String, List<Map<String, List<Object>>>> filterValues) {
            this.filterValues = filterValues;
        }

        public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
            return filterValues;
        }
    }
}
