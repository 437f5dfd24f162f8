// Stand-in for the host platform's query entity metadata: its select fields are the properties its stored rows hold.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.mulentities.QuerySelectField;
import standin.Store;

public class QueryEntityType extends MainEntityType {

    public QueryEntityType(String name) {
        super(name);
    }

    public List<QuerySelectField> getSelectFields() {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject row : Store.query(getName())) {
            names.addAll(row.getDataStorage().keySet());
        }
        List<QuerySelectField> fields = new ArrayList<>();
        names.forEach(name -> fields.add(new QuerySelectField(name)));
        return fields;
    }
}
