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
            Comparator<DynamicObject> next = (a, b) -> Filters.order(a.get(field), b.get(field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }
}
