// Stand-in for the wtbs app's batch helper: handles a collection in batches and gathers the results.
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public class WTCBatchHandleUtils {

    public static <T, P, R> void batchHandleCollection(List<R> out, List<T> items, int batchSize, P param,
                                                       BiFunction<List<T>, P, List<R>> handler) {
        for (int from = 0; from < items.size(); from += batchSize) {
            out.addAll(handler.apply(new ArrayList<>(items.subList(from, Math.min(items.size(), from + batchSize))), param));
        }
    }
}
