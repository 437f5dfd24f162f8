// Stand-in for the host platform's DataSet grouping in progress: sum/min/max/count(...) then finish().
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Filters;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] keys;
    private final List<String[]> aggregates = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        aggregates.add(new String[]{"sum", field});
        return this;
    }

    public GroupbyDataSet min(String field) {
        aggregates.add(new String[]{"min", field});
        return this;
    }

    public GroupbyDataSet max(String field) {
        aggregates.add(new String[]{"max", field});
        return this;
    }

    /** Number of non-null values of the field in each group, under the field's name. */
    public GroupbyDataSet count(String field) {
        aggregates.add(new String[]{"count", field});
        return this;
    }

    /** One row per distinct key (in order of first appearance): the key fields, then each aggregate. */
    public DataSet finish() {
        int[] keyIndexes = source.indexes(keys);
        Map<List<String>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] values : source.rows()) {
            groups.computeIfAbsent(DataSet.key(values, keyIndexes), k -> new ArrayList<>()).add(values);
        }
        Field[] fields = new Field[keys.length + aggregates.size()];
        int[] indexes = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String name = i < keys.length ? keys[i].trim() : aggregates.get(i - keys.length)[1].trim();
            indexes[i] = source.getRowMeta().getFieldIndex(name);
            fields[i] = source.getRowMeta().getFields()[indexes[i]];
        }
        List<Object[]> out = new ArrayList<>();
        for (List<Object[]> group : groups.values()) {
            Object[] row = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                row[i] = i < keys.length ? group.get(0)[indexes[i]] : aggregate(aggregates.get(i - keys.length)[0], group, indexes[i]);
            }
            out.add(row);
        }
        return new DataSet(new RowMeta(fields), out);
    }

    private static Object aggregate(String kind, List<Object[]> group, int index) {
        Object result = null;
        long count = 0;
        boolean integral = true;
        BigDecimal sum = BigDecimal.ZERO;
        for (Object[] values : group) {
            Object v = values[index];
            if (v == null) {
                continue;
            }
            count++;
            if ("sum".equals(kind)) {
                integral &= v instanceof Long || v instanceof Integer || v instanceof Short;
                sum = sum.add(new BigDecimal(v.toString()));
                result = integral ? (Object) sum.longValue() : sum;
            } else if (result == null || Filters.order(v, result) * ("min".equals(kind) ? -1 : 1) > 0) {
                result = v;
            }
        }
        return "count".equals(kind) ? (Object) count : result;
    }
}
