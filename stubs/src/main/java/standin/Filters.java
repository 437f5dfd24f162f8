// Stand-in driver machinery for the host platform: evaluates a QFilter in Java against a row.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Evaluates platform query filters in memory, against rows held in Java, rather than as the
 * database query that the platform's ORM builds from a QFilter; a filter's own comparison is
 * combined left to right with its nested filters by their AND or OR, and a dotted path is resolved
 * through references and entry rows before values are compared.
 */
public final class Filters {

    private Filters() {
    }

    public static boolean matches(DynamicObject row, QFilter... filters) {
        return matches(path -> values(row, path), filters);
    }

    /**
     * A stored row's test: paths read its resolved copy, but a reference to a row since deleted (read as null)
     * compares on the id the row keeps, as the platform compares a reference's id column.
     */
    public static boolean matches(DynamicObject resolved, DynamicObject stored, QFilter... filters) {
        return matches(path -> {
            String head = path.split("\\.")[0];
            return resolved.get(head) == null && stored.get(head) instanceof DynamicObject ? values(stored, path) : values(resolved, path);
        }, filters);
    }

    /** All filters must hold; a filter holds when its own test combined with its nests (left to right) holds. */
    public static boolean matches(Function<String, List<Object>> resolver, QFilter... filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !test(filter, resolver)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(QFilter filter, Function<String, List<Object>> resolver) {
        boolean result = compare(filter, resolver);
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            boolean next = test(nest.getFilter(), resolver);
            result = "OR".equalsIgnoreCase(nest.getOp()) ? result || next : result && next;
        }
        return result;
    }

    private static boolean compare(QFilter filter, Function<String, List<Object>> resolver) {
        String property = filter.getProperty();
        String cp = filter.getCP();
        if (property == null || cp == null) {
            return true;
        }
        if (isLiteral(property)) {
            return compareOne(literal(property), cp, filter.getValue());
        }
        List<Object> found = resolver.apply(property);
        if (found.isEmpty()) {
            found = Collections.singletonList(null);
        }
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp);
        for (Object value : found) {
            boolean ok = compareOne(value, cp, filter.getValue());
            if (negative && !ok) {
                return false;
            }
            if (!negative && ok) {
                return true;
            }
        }
        return negative;
    }

    private static boolean isLiteral(String property) {
        return property.matches("-?\\d+(\\.\\d+)?") || property.startsWith("'");
    }

    private static Object literal(String property) {
        return property.startsWith("'") ? property.substring(1, property.length() - 1) : new BigDecimal(property);
    }

    private static boolean compareOne(Object actual, String cp, Object expected) {
        switch (cp) {
            case "=":
                return same(actual, expected);
            case "!=":
            case "<>":
                return !same(actual, expected);
            case ">":
                return actual != null && order(actual, expected) > 0;
            case ">=":
                return actual != null && order(actual, expected) >= 0;
            case "<":
                return actual != null && order(actual, expected) < 0;
            case "<=":
                return actual != null && order(actual, expected) <= 0;
            case "in":
                return inList(actual, expected);
            case "not in":
                return !inList(actual, expected);
            case "like":
                return actual != null && expected != null && likePattern(expected.toString()).matcher(actual.toString()).matches();
            case "not like":
                return actual == null || expected == null || !likePattern(expected.toString()).matcher(actual.toString()).matches();
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    /** SQL like: % any text, _ one character, a backslash makes the next character plain. */
    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        boolean escaped = false;
        for (char c : like.toCharArray()) {
            if (escaped || c == '\\') {
                if (escaped) {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
                escaped = !escaped;
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static boolean inList(Object actual, Object expected) {
        for (Object candidate : asList(expected)) {
            if (same(actual, candidate)) {
                return true;
            }
        }
        return false;
    }

    static List<Object> asList(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** Platform equality: numbers by value, references by id, dates by instant, the rest as text. */
    public static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number || a instanceof Date && b instanceof Date) {
            return order(a, b) == 0;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int order(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object plain(Object v) {
        if (v instanceof kd.bos.dataentity.entity.ILocaleString) {
            return ((kd.bos.dataentity.entity.ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) v);
        }
        return v;
    }

    /** The values a dotted path reaches in a row: through references, and through entry rows (one value each). */
    public static List<Object> values(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        collect(row, path, out);
        return out;
    }

    private static void collect(Object node, String path, List<Object> out) {
        if (node instanceof DynamicObjectCollection) {
            for (DynamicObject child : (DynamicObjectCollection) node) {
                collect(child, path, out);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            if ("id".equals(path) && node instanceof Number) {
                out.add(node);
            }
            return;
        }
        DynamicObject obj = (DynamicObject) node;
        if (obj.containsProperty(path)) {
            out.add(obj.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(obj.get(path));
            return;
        }
        Object head = obj.get(path.substring(0, dot));
        if (head == null) {
            return;
        }
        collect(head instanceof DynamicObject ? Store.reach((DynamicObject) head, path.substring(dot + 1)) : head,
                path.substring(dot + 1), out);
    }
}
