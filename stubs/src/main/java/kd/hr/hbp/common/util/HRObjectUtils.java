// Stand-in for the HR platform's object utilities.
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRObjectUtils {

    /** Null, an empty text or an empty collection. */
    public static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && ((String) value).isEmpty())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
}
