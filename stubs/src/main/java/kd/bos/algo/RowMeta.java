// Stand-in for the host platform's DataSet row layout: field names, matched case-insensitively.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public int getFieldIndex(String name) {
        int index = find(name);
        if (index < 0) {
            throw new IllegalArgumentException("no field '" + name + "' in " + this);
        }
        return index;
    }

    /** Index of a field by name (exact first, then ignoring case), -1 when absent. */
    int find(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        List<String> names = new ArrayList<>();
        for (Field field : fields) {
            names.add(field.getName());
        }
        return "RowMeta[" + String.join(", ", names) + "]";
    }
}
