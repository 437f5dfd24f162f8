// Stand-in driver machinery for the host platform: SQL over embedded H2, laid out from the store.
package standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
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

/**
 * One in-memory H2 database. Before each statement the t_&lt;entity&gt; tables it names are (re)built from the
 * store: fid = id, f&lt;p&gt; = plain property p, f&lt;p&gt;id = id of reference p; after an insert, update or
 * delete the store is brought in line with the tables.
 */
public final class Sql {

    private static final Pattern LITERAL = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"");
    private static final Pattern TABLE = Pattern.compile(
            "(?i)\\b(t_[a-z0-9_]+)\\b(?:\\s+(?:as\\s+)?([a-z_][a-z0-9_]*))?");
    private static final Pattern COLUMN = Pattern.compile(
            "(?i)(?:\\b([a-z_][a-z0-9_]*)\\s*\\.\\s*)?\\b(f[a-z0-9_]*)\\b(?!\\s*\\()");
    private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Pattern PROPERTY = Pattern.compile("[A-Za-z0-9_]+");
    private static final Pattern COMPARED = Pattern.compile("(?i)\\b(f[a-z0-9_]*)\\s*(?:=|<>|!=|<=|>=|<|>)\\s*\\?");
    private static final Pattern INSERT = Pattern.compile(
            "(?i)insert\\s+into\\s+[a-z0-9_]+\\s*\\(([^)]*)\\)\\s*values\\s*\\(([^)]*)\\)");
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("WHERE", "ON", "INNER", "LEFT", "RIGHT",
            "FULL", "JOIN", "CROSS", "GROUP", "ORDER", "SET", "LIMIT", "UNION", "HAVING", "VALUES", "SELECT", "AND",
            "OR", "NATURAL", "OUTER", "OFFSET", "FETCH", "FROM", "FOR", "FALSE", "FIRST", "FILTER", "FOLLOWING",
            "FOREIGN", "FORMAT"));

    private static Connection connection;

    private Sql() {
    }

    /**
     * The column of a property: fid for id, fmid for a detail row's main record (attmain), f&lt;p&gt;id for a
     * reference p, f&lt;p&gt; else (upper case).
     */
    public static String columnOf(String property, boolean reference) {
        if ("id".equals(property)) {
            return "FID";
        }
        if ("attmain".equals(property)) {
            return "FMID";
        }
        return ("F" + property + (reference ? "ID" : "")).toUpperCase(Locale.ROOT);
    }

    /** Runs a query; all rows are read into a DataSet whose field names are spelled as the SQL wrote them. */
    public static DataSet query(String sql, Object[] params) {
        // The lock on Store.class and the single static H2 connection make calls run one at a
        // time, unlike a pooled database.
        synchronized (Store.class) {
            String text = trim(sql);
            // Unlike a real database, tables last only until the next statement that names them.
            // Each one is dropped and rebuilt from the store first, so what persists between
            // statements is what write-back copied into the store.
            Map<String, Table> tables = layout(text, Collections.singletonList(params));
            try (PreparedStatement ps = connection().prepareStatement(text)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return read(rs, spelling(text));
                }
            } catch (SQLException e) {
                throw new IllegalStateException("SQL failed: " + text + " (tables " + tables.keySet() + ")", e);
            }
        }
    }

    /** Runs an insert, update, delete or DDL statement and writes changed rows back to the store. */
    public static int update(String sql, Object[] params) {
        int[] counts = updateBatch(sql, Collections.singletonList(params));
        return counts.length == 0 ? 0 : counts[0];
    }

    /** Runs one statement once per parameter row, then writes changed rows back to the store. */
    public static int[] updateBatch(String sql, List<Object[]> paramRows) {
        synchronized (Store.class) {
            String text = trim(sql);
            // The tables are rebuilt from the store before every batch as well. Rows or columns
            // that an earlier statement left only in H2 are therefore gone, unless write-back
            // carried them into the store.
            Map<String, Table> tables = layout(text, paramRows);
            try {
                Map<String, Map<Long, Object[]>> before = new HashMap<>();
                for (Table table : tables.values()) {
                    before.put(table.name, snapshot(table));
                }
                int[] counts = new int[paramRows.size()];
                try (PreparedStatement ps = connection().prepareStatement(text)) {
                    for (int i = 0; i < counts.length; i++) {
                        bind(ps, paramRows.get(i));
                        counts[i] = ps.executeUpdate();
                    }
                }
                for (Table table : tables.values()) {
                    writeBack(table, before.get(table.name));
                }
                return counts;
            } catch (SQLException e) {
                throw new IllegalStateException("SQL failed: " + text, e);
            }
        }
    }

    private static Connection connection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection("jdbc:h2:mem:standin;MODE=MySQL;DB_CLOSE_DELAY=-1");
        }
        return connection;
    }

    private static String trim(String sql) {
        String text = sql.trim();
        while (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        return text;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        int count = ps.getParameterMetaData().getParameterCount();
        for (int i = 0; i < count; i++) {
            ps.setObject(i + 1, params == null || i >= params.length ? null : jdbc(params[i]));
        }
    }

    /** A Java value as JDBC takes it: java.util.Date -> Timestamp, LocalDate -> Date, reference -> its id, boolean -> '1'/'0'. */
    private static Object jdbc(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof Timestamp
                || value instanceof java.sql.Time)) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof LocalDate) {
            return java.sql.Date.valueOf((LocalDate) value);
        }
        if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        if (value == null || value instanceof Number || value instanceof String
                || value instanceof java.util.Date) {
            return value;
        }
        return value.toString();
    }

    // ---------------------------------------------------------------- layout

    private static final class Column {
        final String name;
        final String property;
        final boolean reference;
        Class<?> type;
        String sqlType;

        Column(String name, String property, boolean reference) {
            this.name = name;
            this.property = property;
            this.reference = reference;
        }
    }

    private static final class Table {
        final String name;
        final String entity;
        final Map<String, Column> columns = new LinkedHashMap<>();

        Table(String name, String entity) {
            this.name = name;
            this.entity = entity;
        }
    }

    /** (Re)creates every t_ table the statement names from the store's rows of its entity. */
    private static Map<String, Table> layout(String sql, List<Object[]> paramRows) {
        String bare = LITERAL.matcher(sql).replaceAll("''");
        Map<String, Table> tables = new LinkedHashMap<>();
        Map<String, Table> aliases = new HashMap<>();
        Matcher m = TABLE.matcher(bare);
        while (m.find()) {
            String name = m.group(1).toUpperCase(Locale.ROOT);
            Table table = tables.computeIfAbsent(name, k -> new Table(k, entity(k)));
            aliases.put(name, table);
            if (m.group(2) != null && !KEYWORDS.contains(m.group(2).toUpperCase(Locale.ROOT))) {
                aliases.put(m.group(2).toUpperCase(Locale.ROOT), table);
            }
        }
        if (tables.isEmpty()) {
            return tables;
        }
        for (Table table : tables.values()) {
            column(table, "FID", "id", false);
            for (DynamicObject row : rows(table.entity)) {
                for (Map.Entry<String, Object> e : row.getDataStorage().entrySet()) {
                    String property = e.getKey();
                    Object value = e.getValue();
                    if (value instanceof DynamicObjectCollection || !PROPERTY.matcher(property).matches()) {
                        continue;
                    }
                    boolean reference = value instanceof DynamicObject;
                    String name = columnOf(property, reference);
                    Column column = column(table, name, property, reference);
                    if (column.reference == reference && value != null) {
                        type(column, reference ? Long.class : value.getClass());
                    }
                }
            }
        }
        Matcher c = COLUMN.matcher(bare);
        while (c.find()) {
            String name = c.group(2).toUpperCase(Locale.ROOT);
            if (KEYWORDS.contains(name) || tables.containsKey(name)) {
                continue;
            }
            Table owner = c.group(1) == null ? null : aliases.get(c.group(1).toUpperCase(Locale.ROOT));
            for (Table table : owner == null ? tables.values() : Collections.singletonList(owner)) {
                column(table, name, name.substring(1).toLowerCase(Locale.ROOT), false);
            }
        }
        for (Map.Entry<String, Class<?>> e : paramTypes(bare, paramRows).entrySet()) {
            for (Table table : tables.values()) {
                Column column = table.columns.get(e.getKey());
                if (column != null && column.sqlType == null && !column.reference) {
                    type(column, e.getValue());
                }
            }
        }
        try (Statement st = connection().createStatement()) {
            for (Table table : tables.values()) {
                create(st, table, bare);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("SQL layout failed for " + tables.keySet(), e);
        }
        return tables;
    }

    /** Java types of the parameters bound next to a column: "fx = ?" and insert column lists. */
    private static Map<String, Class<?>> paramTypes(String bare, List<Object[]> paramRows) {
        Map<String, Integer> ordinals = new HashMap<>();
        Matcher m = COMPARED.matcher(bare);
        while (m.find()) {
            ordinals.put(m.group(1).toUpperCase(Locale.ROOT), marks(bare.substring(0, m.end() - 1)));
        }
        m = INSERT.matcher(bare);
        if (m.find()) {
            String[] names = m.group(1).split(",");
            String[] values = m.group(2).split(",");
            int before = marks(bare.substring(0, m.start(2)));
            for (int i = 0; i < names.length && i < values.length; i++) {
                if ("?".equals(values[i].trim())) {
                    ordinals.put(names[i].trim().toUpperCase(Locale.ROOT), before + marks(String.join(",", Arrays.copyOf(values, i))));
                }
            }
        }
        Map<String, Class<?>> types = new HashMap<>();
        for (Map.Entry<String, Integer> e : ordinals.entrySet()) {
            for (Object[] params : paramRows) {
                Object value = params == null || e.getValue() >= params.length ? null : params[e.getValue()];
                if (value != null) {
                    types.put(e.getKey(), value instanceof DynamicObject ? Long.class : value.getClass());
                    break;
                }
            }
        }
        return types;
    }

    private static int marks(String text) {
        return text.length() - text.replace("?", "").length();
    }

    /** The entity behind a physical table: a registered one ({@code <entity>.table}), else t_&lt;entity&gt;. */
    private static String entity(String table) {
        String registered = Host.entityOfTable(table);
        if (registered != null) {
            return registered;
        }
        String name = table.substring(2);
        for (String entity : Store.entities()) {
            if (entity.equalsIgnoreCase(name)) {
                return entity;
            }
        }
        return name.toLowerCase(Locale.ROOT);
    }

    private static Collection<DynamicObject> rows(String entity) {
        return Store.exists(entity) ? Store.table(entity).values() : Collections.emptyList();
    }

    private static Column column(Table table, String name, String property, boolean reference) {
        return table.columns.computeIfAbsent(name, k -> new Column(k, property, reference));
    }

    private static void type(Column column, Class<?> type) {
        String sqlType = sqlType(type);
        if (column.sqlType == null) {
            column.type = type;
            column.sqlType = sqlType;
        } else if (!column.sqlType.equals(sqlType)) {
            boolean numbers = Number.class.isAssignableFrom(type) && Number.class.isAssignableFrom(column.type);
            column.type = numbers ? BigDecimal.class : String.class;
            column.sqlType = numbers ? "DECIMAL(38,10)" : "VARCHAR";
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == Long.class || type == Integer.class || type == Short.class || type == Byte.class) {
            return "BIGINT";
        }
        if (type == BigDecimal.class || type == Double.class || type == Float.class) {
            return "DECIMAL(38,10)";
        }
        if (type == Boolean.class) {
            return "CHAR(1)"; // '1'/'0' as the platform keeps booleans, so that SQL like fenabled = '1' runs
        }
        if (java.util.Date.class.isAssignableFrom(type) || type == LocalDate.class || type == LocalDateTime.class) {
            return "TIMESTAMP";
        }
        return "VARCHAR";
    }

    /** Type of a column no row holds: from its name, VARCHAR when the SQL compares it with a text literal. */
    private static String guessType(String name, String bare) {
        if (Pattern.compile("(?i)\\b" + name + "\\s*(=|<>|!=|like|in\\s*\\()\\s*'").matcher(bare).find()) {
            return "VARCHAR";
        }
        if (name.endsWith("DATE") || name.endsWith("TIME")) {
            return "TIMESTAMP";
        }
        return name.endsWith("ID") ? "BIGINT" : "VARCHAR";
    }

    private static void create(Statement st, Table table, String bare) throws SQLException {
        List<String> defs = new ArrayList<>();
        for (Column column : table.columns.values()) {
            defs.add("\"" + column.name + "\" " + (column.sqlType == null ? guessType(column.name, bare) : column.sqlType));
        }
        // Dropping and recreating the table before every statement also discards any table that
        // SQL created itself. The layout comes only from stored rows and from the column names in
        // the statement's text.
        st.execute("DROP TABLE IF EXISTS " + table.name);
        st.execute("CREATE TABLE " + table.name + " (" + String.join(", ", defs) + ")");
        Collection<DynamicObject> rows = rows(table.entity);
        if (rows.isEmpty()) {
            return;
        }
        String marks = String.join(",", Collections.nCopies(table.columns.size(), "?"));
        try (PreparedStatement ps = connection().prepareStatement("INSERT INTO " + table.name + " VALUES (" + marks + ")")) {
            for (DynamicObject row : rows) {
                int i = 1;
                for (Column column : table.columns.values()) {
                    Object value = row.getDataStorage().get(column.property);
                    if (column.reference != value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
                        value = null;
                    }
                    value = jdbc(value);
                    if ("VARCHAR".equals(column.sqlType) && value != null) {
                        value = value.toString();
                    }
                    ps.setObject(i++, value);
                }
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    // ---------------------------------------------------------------- write-back

    private static Map<Long, Object[]> snapshot(Table table) throws SQLException {
        Map<Long, Object[]> rows = new LinkedHashMap<>();
        try (Statement st = connection().createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM " + table.name)) {
            int n = rs.getMetaData().getColumnCount();
            long fresh = -1;
            while (rs.next()) {
                Object[] values = new Object[n];
                for (int i = 0; i < n; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.put(values[0] == null ? fresh-- : ((Number) values[0]).longValue(), values);
            }
        } catch (SQLException e) {
            return null; // the statement dropped the table: nothing to write back
        }
        return rows;
    }

    private static void writeBack(Table table, Map<Long, Object[]> before) throws SQLException {
        Map<Long, Object[]> after = snapshot(table);
        if (before == null || after == null || after.isEmpty() && !Store.exists(table.entity)) {
            return;
        }
        Map<Long, DynamicObject> live = Store.table(table.entity);
        // Stored objects whose ids are missing from the table after the statement are removed from
        // the store. This is how a SQL delete reaches the stored objects.
        live.keySet().removeIf(id -> !after.containsKey(id));
        List<Column> columns = new ArrayList<>(table.columns.values());
        for (Map.Entry<Long, Object[]> e : after.entrySet()) {
            Object[] now = e.getValue();
            DynamicObject row = live.get(e.getKey());
            Object[] old = before.get(e.getKey());
            if (row == null) {
                row = new DynamicObject(new DynamicObjectType(table.entity));
                // A row inserted with a null fid gets a fresh id from Store.newId rather than
                // keeping null, as a database column would. Such rows are keyed by negative
                // placeholders (-1, -2, …) in the snapshot, which is why a negative key means a
                // new id is needed.
                long id = e.getKey() < 0 ? Store.newId() : e.getKey();
                row.set("id", id);
                live.put(id, row);
                old = new Object[now.length];
            } else if (old == null) {
                continue;
            }
            for (int i = 1; i < now.length && i < columns.size(); i++) {
                if (!Objects.equals(old[i], now[i])) {
                    row.set(columns.get(i).property, toJava(now[i], columns.get(i)));
                }
            }
        }
    }

    private static Object toJava(Object value, Column column) {
        if (value == null) {
            return null;
        }
        if (column.reference) {
            return ((Number) value).longValue();
        }
        Class<?> type = column.type;
        if (value instanceof Timestamp) {
            return type == LocalDate.class ? ((Timestamp) value).toLocalDateTime().toLocalDate()
                    : type == LocalDateTime.class ? ((Timestamp) value).toLocalDateTime()
                    : new java.util.Date(((Timestamp) value).getTime());
        }
        if (value instanceof java.sql.Date) {
            return new java.util.Date(((java.sql.Date) value).getTime());
        }
        if (type == Boolean.class && value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) {
                return n.intValue();
            }
            if (type == Double.class) {
                return n.doubleValue();
            }
            if (type == Long.class || value instanceof Long) {
                return n.longValue();
            }
            return value instanceof BigDecimal ? plain((BigDecimal) value) : value;
        }
        return value;
    }

    // ---------------------------------------------------------------- results

    /** Upper-case word -> the spelling the SQL text first used for it. */
    private static Map<String, String> spelling(String sql) {
        Map<String, String> names = new HashMap<>();
        Matcher m = WORD.matcher(LITERAL.matcher(sql).replaceAll(" "));
        while (m.find()) {
            names.putIfAbsent(m.group().toUpperCase(Locale.ROOT), m.group());
        }
        return names;
    }

    private static DataSet read(ResultSet rs, Map<String, String> spelling) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        Field[] fields = new Field[n];
        for (int i = 0; i < n; i++) {
            String label = md.getColumnLabel(i + 1);
            String written = spelling.get(label);
            // Each column label takes the case the SQL text first used for that word. A label the
            // text never spelled, such as an H2 default, is lower-cased when it is all upper case.
            // A plain JDBC result would give H2's upper-case label unchanged.
            fields[i] = new Field(written != null ? written
                    : label.equals(label.toUpperCase(Locale.ROOT)) ? label.toLowerCase(Locale.ROOT) : label);
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) {
                Object value = rs.getObject(i + 1);
                // Decimals come back with trailing zeros stripped, where JDBC would keep the
                // column's scale. For example, 2.5000000000 becomes 2.5, and 100.0000000000
                // becomes 1E+2, which is then rescaled to 100.
                values[i] = value instanceof BigDecimal ? plain((BigDecimal) value) : value;
            }
            rows.add(values);
        }
        return Algo.create(Sql.class.getName()).createDataSet(rows, new RowMeta(fields));
    }

    private static BigDecimal plain(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
    }
}
