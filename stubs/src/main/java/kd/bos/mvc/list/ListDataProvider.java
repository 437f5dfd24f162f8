// Stand-in for the host platform's list data provider: a page of the store's rows of the list's entity passing its
// filters, the rows of one type (the page's).
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ListDataProvider {

    private String entity;
    private QFilter[] filters = new QFilter[0];

    /** What the list asks for, set by the list before it reads (not a platform member). */
    public void setQuery(String entity, QFilter[] filters) {
        this.entity = entity;
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        int index = 0;
        for (DynamicObject row : Store.query(entity, filters)) {
            if (index++ >= start && rows.size() < limit) {
                DynamicObject listRow = new DynamicObject(type);
                row.getDataStorage().forEach(listRow::set);
                rows.add(listRow);
            }
        }
        return rows;
    }
}
