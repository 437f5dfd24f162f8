// Stand-in for the host platform's DataSet: in-memory rows with a RowMeta, read once through its cursor.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import standin.Filters;

/**
 * Operations (select, filter, addField, orderBy, union, top, limit, distinct, groupBy, join) work on all rows,
 * whatever the cursor has read, and give a new DataSet.
 */
public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {

    private final RowMeta meta;
    private final List<Object[]> rows;
    private int cursor;

    DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Row(meta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /**
     * Does nothing in this stub, and the rows stay readable afterwards; the platform's DataSet
     * releases its resources on close.
     */
    @Override
    public void close() {
    }

    public DataSet copy() {
        return new DataSet(meta, new ArrayList<>(rows));
    }

    /** Items are fields or expressions, each optionally with an alias ("x as y" or "x y"); commas separate them. */
    public DataSet select(String... items) {
        List<Expr.Item> parsed = new ArrayList<>();
        for (String text : items) {
            for (String part : Expr.split(text)) {
                parsed.add(Expr.item(part));
            }
        }
        Field[] fields = new Field[parsed.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(parsed.get(i).name);
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] values : rows) {
            Row row = new Row(meta, values);
            Object[] selected = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                selected[i] = parsed.get(i).node.eval(row);
            }
            out.add(selected);
        }
        return new DataSet(new RowMeta(fields), out);
    }

    public DataSet filter(String condition) {
        Expr.Node node = Expr.parse(condition);
        List<Object[]> out = new ArrayList<>();
        for (Object[] values : rows) {
            if (Expr.truth(node.eval(new Row(meta, values)))) {
                out.add(values);
            }
        }
        return new DataSet(meta, out);
    }

    /** Appends a field computed from an expression (a literal such as '' or 1, or a field) under the alias. */
    public DataSet addField(String expression, String alias) {
        Expr.Node node = Expr.parse(expression);
        Field[] fields = Arrays.copyOf(meta.getFields(), meta.getFields().length + 1);
        fields[fields.length - 1] = new Field(alias);
        List<Object[]> out = new ArrayList<>();
        for (Object[] values : rows) {
            Object[] wider = Arrays.copyOf(values, fields.length);
            wider[fields.length - 1] = node.eval(new Row(meta, values));
            out.add(wider);
        }
        return new DataSet(new RowMeta(fields), out);
    }

    /** Each item is "field", "field asc" or "field desc"; nulls sort first. */
    public DataSet orderBy(String[] items) {
        List<Object[]> out = new ArrayList<>(rows);
        for (int k = items.length - 1; k >= 0; k--) {
            String[] words = items[k].trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            int index = meta.getFieldIndex(words[0]);
            int sign = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? -1 : 1;
            out.sort((a, b) -> sign * Filters.order(a[index], b[index]));
        }
        return new DataSet(meta, out);
    }

    /** Rows of this, then of the others; fields of the others are taken by name when all are there, else by place. */
    public DataSet union(DataSet... others) {
        List<Object[]> out = new ArrayList<>(rows);
        String[] names = meta.getFieldNames();
        for (DataSet other : others) {
            int[] map = new int[names.length];
            boolean byName = true;
            for (int i = 0; i < names.length; i++) {
                map[i] = other.meta.find(names[i]);
                byName &= map[i] >= 0;
            }
            for (Object[] values : other.rows) {
                Object[] mapped = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    int from = byName ? map[i] : i;
                    mapped[i] = from < values.length ? values[from] : null;
                }
                out.add(mapped);
            }
        }
        return new DataSet(meta, out);
    }

    public DataSet top(int count) {
        return limit(0, count);
    }

    public DataSet limit(int start, int length) {
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = Math.min(from + Math.max(length, 0), rows.size());
        return new DataSet(meta, new ArrayList<>(rows.subList(from, to)));
    }

    public DataSet distinct() {
        Set<List<String>> seen = new HashSet<>();
        List<Object[]> out = new ArrayList<>();
        for (Object[] values : rows) {
            if (seen.add(key(values, allIndexes()))) {
                out.add(values);
            }
        }
        return new DataSet(meta, out);
    }

    /** Number of rows whose field is not null (of distinct such values when asked). */
    public int count(String field, boolean distinct) {
        int index = meta.getFieldIndex(field);
        Set<List<String>> seen = new HashSet<>();
        int n = 0;
        for (Object[] values : rows) {
            if (values[index] != null && (!distinct || seen.add(key(values, new int[]{index})))) {
                n++;
            }
        }
        return n;
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields == null ? new String[0] : fields);
    }

    public JoinDataSet join(DataSet right) {
        return join(right, JoinType.INNER);
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return join(right, JoinType.LEFT);
    }

    List<Object[]> rows() {
        return Collections.unmodifiableList(rows);
    }

    int[] indexes(String[] fields) {
        int[] out = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            out[i] = meta.getFieldIndex(fields[i].trim());
        }
        return out;
    }

    private int[] allIndexes() {
        int[] out = new int[meta.getFields().length];
        for (int i = 0; i < out.length; i++) {
            out[i] = i;
        }
        return out;
    }

    /** A comparable key of some values: numbers by value, dates by instant, the rest as text. */
    static List<String> key(Object[] values, int[] indexes) {
        List<String> key = new ArrayList<>(indexes.length);
        for (int index : indexes) {
            Object v = values[index];
            if (v instanceof Number) {
                BigDecimal d = new BigDecimal(v.toString()).stripTrailingZeros();
                key.add(d.toPlainString());
            } else if (v instanceof Date) {
                key.add("@" + ((Date) v).getTime());
            } else {
                key.add(v == null ? null : v.toString());
            }
        }
        return key;
    }

    @Override
    public String toString() {
        return meta + " x " + rows.size();
    }
}
