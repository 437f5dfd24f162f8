// Stand-in for the HR platform's entity service helper: reads and writes one entity through the host's store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.newObject(entityName);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * The selectProperties argument is ignored here. The whole stored object comes back with every
     * property, whereas the platform loads only the properties listed. The same holds for the
     * other overloads below that take selectProperties but do not pass it on.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        standin.Rows.sort(rows, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    public kd.bos.algo.DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters) {
        return kd.bos.servicehelper.QueryServiceHelper.queryDataSet(algoKey, entityName, selectProperties, filters, null);
    }

    /** Flat rows keyed by the select text, as the platform's query service gives them. */
    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return kd.bos.servicehelper.QueryServiceHelper.query(entityName, selectProperties, filters)
                .toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    /**
     * The selectProperties argument is ignored again: this loads the full object by its primary
     * key.
     */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))});
    }

    /** Saves one object; the saved object (with its id) comes back, as the code that casts it expects. */
    public Object saveOne(DynamicObject obj) {
        return Store.save(obj)[0];
    }

    public Object[] save(DynamicObject[] objs) {
        Store.save(objs);
        return Arrays.stream(objs).map(DynamicObject::getPkValue).toArray();
    }

    public Object[] save(DynamicObjectCollection objs) {
        return save(objs.toArray(new DynamicObject[0]));
    }

    /** The first row by the order given, as stored. */
    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(selectProperties, filters, orderBy);
        return rows.length == 0 ? null : rows[0];
    }

    public void updateOne(DynamicObject obj) {
        Store.save(obj);
    }

    public void update(DynamicObject[] objs) {
        Store.save(objs);
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, Arrays.asList(pks));
    }

    public void deleteByFilter(QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        Store.delete(entityName, rows.stream().map(DynamicObject::getPkValue).collect(java.util.stream.Collectors.toList()));
    }

    public kd.bos.algo.DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters, String orderBy) {
        return kd.bos.servicehelper.QueryServiceHelper.queryDataSet(algoKey, entityName, selectProperties, filters, orderBy);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter filter) {
        DynamicObject[] rows = queryOriginalArray(selectProperties, new QFilter[]{filter});
        return rows.length == 0 ? null : rows[0];
    }

    public int count(String entity, QFilter[] filters) {
        return Store.query(entity, filters).size();
    }

    public boolean isExists(QFilter filter) {
        return !Store.query(entityName, filter).isEmpty();
    }
}
