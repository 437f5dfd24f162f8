// Stand-in driver machinery for the host platform: ordering of loaded rows by an order-by text.
package standin;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class Rows {

    private Rows() {
    }

    /** Sorts by "a asc, b desc" (dotted paths allowed); a blank text leaves the order as it is. */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> next = (a, b) -> Filters.order(columnValue(a, field), columnValue(b, field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }

    /** A list column's value: the row's property, or for a column of a referenced field (ref_prop) ref.prop. */
    private static Object columnValue(DynamicObject row, String column) {
        Object value = row.get(column);
        return value == null && column.indexOf('_') > 0 ? row.get(column.replace('_', '.')) : value;
    }
}
