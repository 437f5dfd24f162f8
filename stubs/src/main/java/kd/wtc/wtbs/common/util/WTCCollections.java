// Stand-in for the wtbs app's collection utilities.
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WTCCollections {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static <T> List<T> subList(List<T> list, int from, int to) {
        return list.subList(from, to);
    }

    public static <T> java.util.Set<T> modifiableSet(T[] values) {
        return new java.util.HashSet<>(java.util.Arrays.asList(values));
    }
}
