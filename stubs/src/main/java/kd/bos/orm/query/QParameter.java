// Stand-in for the host platform's SQL parameter text with its values.
package kd.bos.orm.query;

public class QParameter {

    private final String sql;
    private final Object[] parameters;

    public QParameter(String sql, Object[] parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParameters() {
        return parameters;
    }
}
