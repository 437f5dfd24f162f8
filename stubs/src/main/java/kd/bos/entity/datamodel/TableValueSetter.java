// Stand-in for the host platform's batch entry row values.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(java.util.Arrays.asList(fields));
    }

    public void addField(String field) {
        fields.add(field);
    }

    public TableValueSetter addRow(Object... values) {
        rows.add(values);
        return this;
    }

    /** Sets a field of the row at an index (rows and fields are added as needed). */
    public void set(String field, Object value, int rowIndex) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        while (rows.size() <= rowIndex) {
            rows.add(new Object[0]);
        }
        Object[] row = rows.get(rowIndex);
        int at = fields.indexOf(field);
        if (row.length <= at) {
            row = java.util.Arrays.copyOf(row, fields.size());
            rows.set(rowIndex, row);
        }
        row[at] = value;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
