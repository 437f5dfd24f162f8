// Stand-in for the host platform's query service: flat rows keyed by the select text, read from the host's store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Filters;
import standin.Rows;
import standin.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> columns = columns(selectFields);
        DynamicObjectCollection out = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (Object[] values : rows(entityName, columns, filters, orderBy)) {
            DynamicObject flat = out.addNew();
            for (int i = 0; i < columns.size(); i++) {
                flat.set(columns.get(i)[1], values[i]);
            }
        }
        return out;
    }

    /**
     * Select items may be expressions with an alias ("case when a = '0' then '1' end b", "a.b c"): the paths
     * they name are read from the rows first, then the items are evaluated over them. Dates come as JDBC gives them.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        List<String[]> columns = new ArrayList<>();
        for (String path : paths(selectFields)) {
            columns.add(new String[]{path, path});
        }
        Field[] fields = columns.stream().map(c -> new Field(c[1])).toArray(Field[]::new);
        List<Object[]> rows = rows(entityName, columns, filters, orderBy);
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                // a date read through JDBC is a java.sql.Timestamp (its text yyyy-MM-dd HH:mm:ss.f)
                if (row[i] instanceof java.util.Date && !(row[i] instanceof java.sql.Timestamp)) {
                    row[i] = new java.sql.Timestamp(((java.util.Date) row[i]).getTime());
                }
            }
        }
        return Algo.create(algoKey).createDataSet(rows, new RowMeta(fields)).select(selectFields);
    }

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");
    private static final Set<String> WORDS = new HashSet<>(Arrays.asList("case", "when", "then", "else", "end", "as",
            "and", "or", "not", "in", "is", "null", "true", "false"));

    /** The names (dotted paths) the select items read, literals and keywords left out. */
    private static Set<String> paths(String selectFields) {
        String bare = selectFields.replaceAll("'(?:[^']|'')*'", "''");
        Set<String> paths = new LinkedHashSet<>();
        Matcher m = NAME.matcher(bare);
        while (m.find()) {
            String name = m.group();
            boolean call = bare.substring(m.end()).trim().startsWith("(");
            if (!call && !WORDS.contains(name.toLowerCase(Locale.ROOT))) {
                paths.add(name);
            }
        }
        return paths;
    }

    /** "a.b, c as d" -> {path, name} pairs; a name is the alias after "as", else the path as written. */
    private static List<String[]> columns(String selectFields) {
        List<String[]> columns = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+(?i:as)\\s+");
            if (!words[0].isEmpty()) {
                columns.add(new String[]{words[0].trim(), words.length > 1 ? words[1].trim() : words[0].trim()});
            }
        }
        return columns;
    }

    private static List<Object[]> rows(String entityName, List<String[]> columns, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = Store.query(entityName, filters);
        Rows.sort(found, orderBy);
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject row : perEntryRow(found, columns, filters)) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                List<Object> reached = Filters.values(row, columns.get(i)[0]);
                Object value = reached.isEmpty() ? null : reached.get(0);
                values[i] = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                        : value instanceof kd.bos.dataentity.entity.ILocaleString
                        ? ((kd.bos.dataentity.entity.ILocaleString) value).getLocaleValue() : value;
            }
            rows.add(values);
        }
        return rows;
    }

    /**
     * As the platform's query does, a select through an entry ("entryentity.x") gives one row per entry row that
     * passes the filters (the entry then holding just that row); rows selected without an entry stay as they are.
     */
    private static List<DynamicObject> perEntryRow(List<DynamicObject> found, List<String[]> columns, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : found) {
            String entry = null;
            for (String[] column : columns) {
                String head = column[0].split("\\.")[0];
                if (column[0].contains(".") && row.get(head) instanceof DynamicObjectCollection) {
                    entry = head;
                    break;
                }
            }
            DynamicObjectCollection entryRows = entry == null ? null : row.getDynamicObjectCollection(entry);
            if (entryRows == null || entryRows.isEmpty()) {
                out.add(row);
                continue;
            }
            for (DynamicObject entryRow : entryRows) {
                DynamicObject view = new DynamicObject(new DynamicObjectType(entityOf(row)));
                view.getDataStorage().putAll(row.getDataStorage());
                DynamicObjectCollection one = new DynamicObjectCollection();
                one.add(entryRow);
                view.set(entry, one);
                if (filters == null || Filters.matches(view, filters)) {
                    out.add(view);
                }
            }
        }
        return out;
    }

    private static String entityOf(DynamicObject row) {
        return row.getDataEntityType().getName();
    }
}
