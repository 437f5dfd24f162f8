// Stand-in for the wtbs app's collection utilities.
package kd.wtc.wtbs.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    @SafeVarargs
    public static <T> Set<T> modifiableSet(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    public static <T> java.util.List<T> modifiableList(T[] values) {
        return new java.util.ArrayList<>(java.util.Arrays.asList(values));
    }
}
