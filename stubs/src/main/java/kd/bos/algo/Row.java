// Stand-in for the host platform's DataSet row: values by field name (any case) or index, converting getters.
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

public class Row {

    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        return values[meta.getFieldIndex(field)];
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(String field) {
        return string(get(field));
    }

    public String getString(int index) {
        return string(get(index));
    }

    public Long getLong(String field) {
        return toLong(get(field));
    }

    public Long getLong(int index) {
        return toLong(get(index));
    }

    public Integer getInteger(String field) {
        return toInteger(get(field));
    }

    public Integer getInteger(int index) {
        return toInteger(get(index));
    }

    public BigDecimal getBigDecimal(String field) {
        return decimal(get(field));
    }

    public BigDecimal getBigDecimal(int index) {
        return decimal(get(index));
    }

    public Boolean getBoolean(String field) {
        return bool(get(field));
    }

    public Boolean getBoolean(int index) {
        return bool(get(index));
    }

    public Date getDate(String field) {
        return date(get(field));
    }

    public Date getDate(int index) {
        return date(get(index));
    }

    public Timestamp getTimestamp(String field) {
        return timestamp(get(field));
    }

    public Timestamp getTimestamp(int index) {
        return timestamp(get(index));
    }

    Object[] values() {
        return values;
    }

    private static String string(Object v) {
        return v == null ? null : v.toString();
    }

    private static Long toLong(Object v) {
        Number n = number(v);
        return n == null ? null : n.longValue();
    }

    private static Integer toInteger(Object v) {
        Number n = number(v);
        return n == null ? null : n.intValue();
    }

    private static Date date(Object v) {
        Timestamp t = timestamp(v);
        return t == null ? null : new Date(t.getTime());
    }

    private static Number number(Object v) {
        if (v == null || v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    private static BigDecimal decimal(Object v) {
        Number n = number(v);
        return n == null || n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    }

    private static Boolean bool(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static Timestamp timestamp(Object v) {
        if (v == null || v instanceof Timestamp) {
            return (Timestamp) v;
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        }
        if (v instanceof LocalDate) {
            return Timestamp.valueOf(((LocalDate) v).atStartOfDay());
        }
        if (v instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) v);
        }
        return Timestamp.valueOf(v.toString().trim());
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }
}
