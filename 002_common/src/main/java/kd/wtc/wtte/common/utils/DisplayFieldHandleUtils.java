/*
 * Helpers for display-scheme forms. Two methods replace an entry's rows with values from a list of
 * DynamicObjects: one fills the five display columns, the other the three sort columns. A third
 * method reads an entry grid's current rows back as DynamicObjects. Each writer clears the entry
 * first, then, between beginInit and endInit, fills a TableValueSetter and batch-creates the rows.
 */
package kd.wtc.wtte.common.utils;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.wtc.wtte.common.constants.DisplaySchemeConstants;

/**
 * @Description 定制化显示字段设置插件工具类
 */
public class DisplayFieldHandleUtils implements DisplaySchemeConstants {

    /**
     * Existing rows are deleted first, so the entry is replaced, not appended to. The cast fails
     * for an IDataModel that is not an AbstractFormDataModel.
     */
    public static void addEntryEntity(List<DynamicObject> dynamicObjects, IDataModel dataModel, String entityName) {
        dataModel.deleteEntryData(entityName);
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        // The field order here must match the order of values in each addRow array below.
        vs.addField("fieldsource");
        vs.addField("fieldname");
        vs.addField("displayname");
        vs.addField("freeze");
        vs.addField("fieldvalue");
        // i only counts the iterations down; rows counts up from 0 and is the real index, so rows
        // keep list order. For a size of 3, i runs 2, 1, 0 while rows reads 0, 1, 2.
        for (int i = dynamicObjects.size() - 1, rows = 0; i >= 0; i--) {
            vs.addRow(new Object[]{
                    dynamicObjects.get(rows).get("fieldsource"),
                    dynamicObjects.get(rows).get("fieldname"),
                    dynamicObjects.get(rows).get("displayname"),
                    dynamicObjects.get(rows).get("freeze"),
                    dynamicObjects.get(rows).get("fieldvalue"),
            });
            rows++;
        }
        model.batchCreateNewEntryRow(entityName, vs);
        model.endInit();
    }

    public static void addSortEntryEntity(List<DynamicObject> dynamicObjects, IDataModel dataModel, String entityName) {
        dataModel.deleteEntryData(entityName);
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("sortname");
        vs.addField("sortmethod");
        vs.addField("sortvalue");
        // Same counting scheme as addEntryEntity: rows are read in list order.
        for (int i = dynamicObjects.size() - 1, rows = 0; i >= 0; i--) {
            vs.addRow(new Object[]{
                    dynamicObjects.get(rows).get("sortname"),
                    dynamicObjects.get(rows).get("sortmethod"),
                    dynamicObjects.get(rows).get("sortvalue"),
            });
            rows++;
        }
        model.batchCreateNewEntryRow(entityName, vs);
        model.endInit();
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so add or remove on the result
     * throws UnsupportedOperationException.
     */
    public static List<DynamicObject> getEntryEntityDynamicObjects(IFormView view,String entityName){
        EntryGrid entryGrid = (EntryGrid) view.getControl(entityName);
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntity = entryData.getDataEntitys();
        return Arrays.asList(dataEntity);
    }
    
}
