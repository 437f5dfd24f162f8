/*
 * Static helpers for attendance exception records that work out which handling operations apply to
 * a record. Each entry of an exception process configuration lists attendance items and exception
 * attributes. These helpers map every listed item id and attribute id to that entry's action
 * collection, and a match on the item id takes precedence over a match on the attribute id. On
 * that basis they return action numbers or ids, or write comma-joined bill type ids into list
 * rows, choosing the process version that matches each row's record date. Other helpers open the
 * attendance file form and add a timeunit column holding the smallest unit among a row's original
 * items.
 */
package kd.wtc.wtte.business.ex;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtte.common.constants.ExRecordConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * 异常记录service
 *
 */
public class ExRecordService implements ExRecordConstants {
    private static final Log LOG = LogFactory.getLog(ExRecordService.class);
    /**
     * The unit labels below are loaded from this resource project, not from the wtc-wtte-business
     * project that ExRecordKDStringHelper uses.
     */
    private static String SYSTEMTYPE = "wtc-wtte-formplugin";

    /**
     * Throwing here blocks instantiation, even through reflection, so the class is used only
     * through its static methods.
     */
    private ExRecordService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The labels are looked up once, when the class loads, and then reused on every call.
     */
    private static Map<String, String> MAP_TIMEUNIT = new HashMap<String, String>(5);

    static {
        // setTimeUnit reads this map by AttitemUnitEnum unit codes, so a row gets a label only
        // when those codes equal these keys.
        MAP_TIMEUNIT.put("second", ResManager
            .loadKDString("秒", "ExRecordProvider_2", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("minute", ResManager
            .loadKDString("分钟", "ExRecordProvider_3", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("hour",
            ResManager.loadKDString("小时", "ExRecordProvider_4", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("day",
            ResManager.loadKDString("天", "ExRecordProvider_5", SYSTEMTYPE, new Object[0]));
        MAP_TIMEUNIT.put("time",
            ResManager.loadKDString("次", "ExRecordProvider_6", SYSTEMTYPE, new Object[0]));
    }

    /**
     * 获取异常处理可操作编码集合
     */
    public static List<String> getRecordOperations(DynamicObjectCollection entry, Long itemId, Long attributeId) {
        // This empty list is returned when neither id finds a configured entry.
        List<String> operationSet = new ArrayList<>(4);
        Map<Long, DynamicObjectCollection> attItemMap = new HashMap<>(8);
        Map<Long, DynamicObjectCollection> attributeMap = new HashMap<>(8);

        // If the same item or attribute id appears in two entries, the later entry's action
        // collection overwrites the earlier one.
        for (DynamicObject dynamicObject : entry) {
            DynamicObjectCollection attItems = dynamicObject.getDynamicObjectCollection("attitem");
            for (DynamicObject attItem : attItems) {
                attItemMap.put(attItem.getLong("fbasedataid_id"), dynamicObject.getDynamicObjectCollection("action"));
            }
            DynamicObjectCollection attributes = dynamicObject.getDynamicObjectCollection("exattribute");
            for (DynamicObject attribute : attributes) {
                attributeMap.put(attribute.getLong("fbasedataid_id"), dynamicObject.getDynamicObjectCollection("action"));
            }
        }
        DynamicObjectCollection dynsOfAttitem = attItemMap.get(itemId);
        DynamicObjectCollection dynsOfAtttribution = attributeMap.get(attributeId);
        // itemId and attributeId are unboxed for the comparisons, so neither may be null. With
        // itemId 0 and attributeId 7 mapped, the attribute branch answers.
        if (itemId > 0 && dynsOfAttitem != null) {
            // Action numbers are sorted, so the order does not depend on the order they were
            // configured in.
            return dynsOfAttitem.stream().map(dyn -> dyn.getDynamicObject("fbasedataid"))
                    .map(dyn -> dyn.getString("number")).sorted().collect(Collectors.toList());
        } else if (attributeId > 0 && dynsOfAtttribution != null) {
            return dynsOfAtttribution.stream().map(dyn -> dyn.getDynamicObject("fbasedataid"))
                    .map(dyn -> dyn.getString("number")).sorted().collect(Collectors.toList());
        }
        return operationSet;
    }


    /**
     * 设置考勤异常可处理操作的单据id
     */
    public static void getRecordOperations(DynamicObjectCollection rows, Map<Long, List<DynamicObject>> exProcessMap) {
        // 注册属性
        DynamicObjectType dynamicObjectType = rows.getDynamicObjectType();
        // The column is registered before the recorddate check, so it exists with an empty default
        // even when the method returns early.
        dynamicObjectType.registerProperty("exhandlebilltypeid", String.class, "", false);
        // Without a recorddate property no process version can be chosen, so every row keeps the
        // empty default.
        if (!rows.getDynamicObjectType().getProperties().containsKey("recorddate")) {
            return;
        }

        for (DynamicObject row : rows) {

            Date recordDate = row.getDate("recorddate");
            if (recordDate == null) {
                continue;
            }

            // exProcessMap is keyed by the process boid, and each boid maps to the list of
            // versions from which one is picked per row.
            long exProcessBoId = row.getLong("exprocessid.boid");
            List<DynamicObject> exProcessList = exProcessMap.get(exProcessBoId);

            if (CollectionUtils.isEmpty(exProcessList)) {
                continue;
            }

            // A null result means no version fits the record date, and the row is left unchanged.
            DynamicObject exProcess = WTCHisServiceHelper.getHisVersionDy(recordDate, exProcessList);

            if (exProcess != null) {
                // The maps are rebuilt for each row because different rows may resolve to
                // different process versions.
                Map<Long, DynamicObjectCollection> attItemMap = new HashMap<>(4);
                Map<Long, DynamicObjectCollection> attributeMap = new HashMap<>(4);
                initExProcessAction(exProcess, attItemMap, attributeMap);

                long itemId = row.getLong("attitemid.id");
                long exAttributeId = row.getLong("exattributeid.id");
                DynamicObjectCollection dynsOfAttitem = attItemMap.get(itemId);
                DynamicObjectCollection dynsOfAtttribution = attributeMap.get(exAttributeId);
                List<Long> billTypeIds = null;
                // This follows the same precedence as getRecordOperations: an item id with no
                // configured actions falls through to the attribute lookup.
                if (itemId > 0 && CollectionUtils.isNotEmpty(dynsOfAttitem)) {
                    billTypeIds = dynsOfAttitem.stream().map(item -> item.getLong("fbasedataid_id"))
                            .collect(Collectors.toList());
                } else if (exAttributeId > 0 && CollectionUtils.isNotEmpty(dynsOfAtttribution)) {
                    billTypeIds = dynsOfAtttribution.stream().map(item -> item.getLong("fbasedataid_id"))
                            .collect(Collectors.toList());
                }
                if (CollectionUtils.isNotEmpty(billTypeIds)) {
                    // Action ids 101 and 102 are written as "101,102".
                    String join = Joiner.on(",").join(billTypeIds);

                    row.set("exhandlebilltypeid", join);
                }
            }
        }
    }

    /**
     * Fills the two maps from the process version's entryentity rows, where a later row overwrites
     * an earlier one for a repeated id.
     */
    private static void initExProcessAction(DynamicObject exProcess, Map<Long, DynamicObjectCollection> attItemMap, Map<Long, DynamicObjectCollection> attributeMap) {
        DynamicObjectCollection handleTypeColl = exProcess.getDynamicObjectCollection("entryentity");
        for (DynamicObject handleType : handleTypeColl) {
            DynamicObjectCollection attItems = handleType.getDynamicObjectCollection("attitem");
            for (DynamicObject attItem : attItems) {
                attItemMap.put(attItem.getLong("fbasedataid_id"), handleType.getDynamicObjectCollection("action"));
            }
            DynamicObjectCollection attributes = handleType.getDynamicObjectCollection("exattribute");
            for (DynamicObject attribute : attributes) {
                attributeMap.put(attribute.getLong("fbasedataid_id"), handleType.getDynamicObjectCollection("action"));
            }
        }
    }


    /**
     * 获取异常处理可操作ID集合
     */
    public static List<String> getRecordOperationIds(DynamicObjectCollection entry, Long itemId, Long attributeId) {
        // Uses the same lookup as getRecordOperations but returns action ids as strings, kept in
        // configuration order and not sorted.
        List<String> operationSet = new ArrayList<>(4);
        Map<Long, DynamicObjectCollection> attItemMap = new HashMap<>(8);
        Map<Long, DynamicObjectCollection> attributeMap = new HashMap<>(8);

        for (DynamicObject dynamicObject : entry) {
            DynamicObjectCollection attItems = dynamicObject.getDynamicObjectCollection("attitem");
            for (DynamicObject attItem : attItems) {
                attItemMap.put(attItem.getLong("fbasedataid_id"), dynamicObject.getDynamicObjectCollection("action"));
            }
            DynamicObjectCollection attributes = dynamicObject.getDynamicObjectCollection("exattribute");
            for (DynamicObject attribute : attributes) {
                attributeMap.put(attribute.getLong("fbasedataid_id"), dynamicObject.getDynamicObjectCollection("action"));
            }
        }
        DynamicObjectCollection dynsOfAttitem = attItemMap.get(itemId);
        DynamicObjectCollection dynsOfAtttribution = attributeMap.get(attributeId);
        if (itemId > 0 && dynsOfAttitem != null) {
            return dynsOfAttitem.stream().map(dyn -> dyn.getDynamicObject("fbasedataid"))
                    .map(dyn -> String.valueOf(dyn.getLong("id"))).collect(Collectors.toList());
        } else if (attributeId > 0 && dynsOfAtttribution != null) {
            return dynsOfAtttribution.stream().map(dyn -> dyn.getDynamicObject("fbasedataid"))
                    .map(dyn -> String.valueOf(dyn.getLong("id"))).collect(Collectors.toList());
        }
        return operationSet;
    }


    /**
     * 查看考勤档案
     */
    public static void showAttfile(IFormPlugin plugin, String fieldName, DynamicObject exRecord, IFormView view) {
        // Only a click on personid_name opens the form, and attfilevid is passed as the attendance
        // file id.
        if (StringUtils.equals(fieldName, "personid_name")) {
            Long attFileId = exRecord.getLong("attfilevid");
            AttFileBusiness.showAttFileDetailForm(view, plugin, null, attFileId);
        }
    }

    /**
     * 按编码新增字段
     */
    public static void setColumnValueByNumber(DynamicObjectCollection rows, String number) {
        // The property is added to the first row's entity type, so rows must be non-empty. Other
        // rows see it only if they share that type.
        DynamicSimpleProperty columnProp = new DynamicSimpleProperty();
        columnProp.setName(number);
        rows.get(0).getDataEntityType().getProperties().add(columnProp);
    }

    /**
     * 按原始考勤项目的单位设置时间单位，优先取最小单位
     */
    public static void setTimeUnit(DynamicObjectCollection rows) {
        // rows must be non-empty, since setColumnValueByNumber reads rows.get(0).
        LOG.info("ExRecordService_setTimeUnit rows={}", rows.size());
        setColumnValueByNumber(rows, "timeunit");
        rows.forEach(row -> {
            DynamicPropertyCollection p = row.getDataEntityType().getProperties();
            // Rows whose type lacks originitemvid, or whose collection is empty, get no timeunit
            // value.
            IDataEntityProperty iDataEntityProperty = p.get("originitemvid");
            if (iDataEntityProperty != null) {

                DynamicObjectCollection collection = row.getDynamicObjectCollection("originitemvid");
                if (collection.isEmpty()) {
                    return;
                }
                // An item with no base data adds null to the set, and null matches no unit.
                Set<String> units = collection.stream().map(dyn -> dyn.getDynamicObject("fbasedataid") != null ? dyn.getDynamicObject("fbasedataid").getString("unit") : null).collect(Collectors.toSet());
                // Units are tested from smallest to largest, so a set holding the HOUR and MINUTE
                // codes gets the MINUTE label. TIME is used only when no time-length unit is
                // present, and if nothing matches, timeunit stays unset.
                if (units.contains(AttitemUnitEnum.SECOND.getUnit())) {
                    row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.SECOND.getUnit()));
                } else if (units.contains(AttitemUnitEnum.MINUTE.getUnit())) {
                    row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.MINUTE.getUnit()));
                } else if (units.contains(AttitemUnitEnum.HOUR.getUnit())) {
                    row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.HOUR.getUnit()));
                } else if (units.contains(AttitemUnitEnum.DAY.getUnit())) {
                    row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.DAY.getUnit()));
                } else if (units.contains(AttitemUnitEnum.TIME.getUnit())) {
                    row.set("timeunit", MAP_TIMEUNIT.get(AttitemUnitEnum.TIME.getUnit()));
                }
            }
        });
    }

}
