/*
 * Customises a FilterGrid for attendance record views. initFilterCondition binds the grid to an
 * entity and offers every select-field alias of a query entity as a filter key. formatFilterGrid
 * then keeps only the columns named in a fixed field map chosen by form id, gives them localized
 * captions and orders them as the map does. buildNameMap picks the map, and getSortIndexMap turns
 * its insertion order into indices. The two static maps are filled once in the static initializer
 * and shared by all callers.
 */
package kd.wtc.wtte.common.utils;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description 考勤记录查询定制化过滤控件
 */
public class AttRecordFilterGridUtils {
    /**
     * 定义固定显示字段
     */
    public static final Map<String, String> FIELDNAME_ATTRECORD_MAP = Maps.newLinkedHashMapWithExpectedSize(14);

    /**
     * Holds the record map's fields minus mode and shiftid.name, eight entries in all. Both maps
     * are linked maps because insertion order is the display order; 14 is only a capacity hint.
     */
    public static final Map<String, String> FIELDNAME_ATTRECORDSUM_MAP = Maps.newLinkedHashMapWithExpectedSize(14);

    static {
        //考勤记录的部分字段，显示顺序固定
        FIELDNAME_ATTRECORD_MAP.put("attfilevid.dependency.name", ResManager.loadKDString("国家/地区", "AttRecordFilterGridUtils_0", "wtc-wtte-common", new Object[0]));
        // The order of these puts is the column order, not the resource key numbers: job, key _7,
        // comes right after position. Each key must equal a column's fieldName to be kept.
        FIELDNAME_ATTRECORD_MAP.put("attfilevid.dependencytype.name", ResManager.loadKDString("属地员工类别", "AttRecordFilterGridUtils_1", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORD_MAP.put("attfilevid.agreedlocation.name", ResManager.loadKDString("协议工作地", "AttRecordFilterGridUtils_2", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORD_MAP.put("attfilevid.workplace.name", ResManager.loadKDString("考勤地点", "AttRecordFilterGridUtils_3", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORD_MAP.put("attfilevid.position.name", ResManager.loadKDString("岗位", "AttRecordFilterGridUtils_4", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORD_MAP.put("attfilevid.job.name", ResManager.loadKDString("职位", "AttRecordFilterGridUtils_7", "wtc-wtte-common", new Object[0]));
        // mode and shiftid.name appear only in the record map, so the summary forms drop those
        // columns.
        FIELDNAME_ATTRECORD_MAP.put("mode", ResManager.loadKDString("考勤方式", "AttRecordFilterGridUtils_5", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORD_MAP.put("shiftid.name", ResManager.loadKDString("班次", "AttRecordFilterGridUtils_6", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORD_MAP.put("reckoner.name", ResManager.loadKDString("操作人", "AttRecordFilterGridUtils_12", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORD_MAP.put("calculatedate", ResManager.loadKDString("操作时间", "AttRecordFilterGridUtils_13", "wtc-wtte-common", new Object[0]));

        //考勤期间记录汇总的部分字段，显示顺序固定
        FIELDNAME_ATTRECORDSUM_MAP.put("attfilevid.dependency.name", ResManager.loadKDString("国家/地区", "AttRecordFilterGridUtils_0", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORDSUM_MAP.put("attfilevid.dependencytype.name", ResManager.loadKDString("属地员工类别", "AttRecordFilterGridUtils_1", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORDSUM_MAP.put("attfilevid.agreedlocation.name", ResManager.loadKDString("协议工作地", "AttRecordFilterGridUtils_2", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORDSUM_MAP.put("attfilevid.workplace.name", ResManager.loadKDString("考勤地点", "AttRecordFilterGridUtils_3", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORDSUM_MAP.put("attfilevid.position.name", ResManager.loadKDString("岗位", "AttRecordFilterGridUtils_4", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORDSUM_MAP.put("attfilevid.job.name", ResManager.loadKDString("职位", "AttRecordFilterGridUtils_7", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORDSUM_MAP.put("reckoner.name", ResManager.loadKDString("操作人", "AttRecordFilterGridUtils_12", "wtc-wtte-common", new Object[0]));
        FIELDNAME_ATTRECORDSUM_MAP.put("calculatedate", ResManager.loadKDString("操作时间", "AttRecordFilterGridUtils_13", "wtc-wtte-common", new Object[0]));
    }

    /**
     * Edits the grid's own column list in place and throws ClassCastException if the control is
     * not a FilterGrid. Example for wtte_recordsumreport with columns mode, calculatedate,
     * attfilevid.job.name: mode is removed, calculatedate gets sort 7, job gets sort 5, and the
     * final order is job then calculatedate.
     */
    public static void formatFilterGrid(Control filtergridap, String formId) {
        FilterGrid filterGrid = (FilterGrid) filtergridap;
        Map<String, String> fieldMap = buildNameMap(formId);
        List<Map<String, Object>> fieldColumns = filterGrid.getFilterColumns();
        Iterator<Map<String, Object>> iterator = fieldColumns.iterator();
        Map<String, Integer> sortIndexMap = getSortIndexMap(fieldMap);
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            String fieldName = (String) map.get("fieldName");
            // A column is kept only if the map has a non-empty caption for it. For an unknown form
            // id the map is empty, so every column is removed.
            if (WTCStringUtils.isNotEmpty(fieldMap.get(fieldName))) {
                map.put("fieldCaption", fieldMap.get(fieldName));
                // Every kept column gets an index from the same map, so the int cast in the later
                // sort never meets a missing sort value.
                map.put("sort", sortIndexMap.get(fieldName));
            } else {
                // Removing through the iterator, not the list, avoids a
                // ConcurrentModificationException during the loop.
                iterator.remove();
            }
        }
        //按照指定顺序排序
        fieldColumns.sort(Comparator.comparingInt(field -> (int) field.get("sort")));
    }

    /**
     * Indices follow the map's iteration order, which for the linked maps is insertion order. For
     * example, attfilevid.dependency.name maps to 0 and calculatedate to 9 in the record map. An
     * empty map yields an empty result.
     */
    private static Map<String, Integer> getSortIndexMap(Map<String, String> fieldMap) {
        Map<String, Integer> sortIndexMap = Maps.newHashMapWithExpectedSize(fieldMap.size());
        int index = 0;
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            sortIndexMap.put(entry.getKey(), index++);
        }
        return sortIndexMap;
    }

    private static Map<String, String> buildNameMap(String formId) {
        // Returns the shared static map itself, not a copy. The two report forms and the two list
        // forms share the same two maps. A null or unknown form id gets an empty map.
        if ("wtte_recordreport".equals(formId)) {
            return FIELDNAME_ATTRECORD_MAP;
        } else if ("wtte_recordsumreport".equals(formId)) {
            return FIELDNAME_ATTRECORDSUM_MAP;
        } else if ("wtte_dailydetailslist".equals(formId)) {
            return FIELDNAME_ATTRECORD_MAP;
        } else if ("wtte_attperiodtotallist".equals(formId)) {
            return FIELDNAME_ATTRECORDSUM_MAP;
        }
        return Collections.emptyMap();
    }

    /**
     * Two ids are used: entityNumber is set on the grid, while queryEntityNumber only supplies the
     * field list. The cast assumes the cached metadata for queryEntityNumber is a QueryEntityType.
     * Filter keys keep the select-field order.
     */
    public static void initFilterCondition(String queryEntityNumber, Control filtergridap, String entityNumber) {
        FilterGrid filterGrid = (FilterGrid) filtergridap;
        filterGrid.setEntityNumber(entityNumber);
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(queryEntityNumber);
        List<QuerySelectField> fields = queryEntityType.getSelectFields();
        // 设置查询所需字段
        List<String> fieldList = fields.stream().map(QuerySelectField::getAlias).collect(Collectors.toList());
        filterGrid.setFilterFieldKeys(fieldList);
    }
}
