// Stand-in for the host platform's filter utilities.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

public class QFilterUtil {

    /** The values of an in-filter once each: a collection, an array or one value. */
    public static Object[] getWithoutDuplicateInValues(Object value) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        return new LinkedHashSet<>(values).toArray();
    }
}
