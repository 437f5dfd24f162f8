/*
 * Builds the column layout for the attendance daily-detail and period-total reports and keeps the
 * returned rows for later use; the current form id decides which variant runs. Before each query,
 * beforeQuery loads the chosen display scheme. It then turns fixed columns, display entries, sort
 * entries and required id columns, in that order, into one ordered column map and passes it as the
 * query's custom parameter. After rows arrive, processRowData flattens each row to the fields
 * named by selectParam and stores the JSON in the page cache, where getSelectedRows reads it back
 * by selected row number. The same plugin sets F7 captions, permission parameters and overridable
 * filters, and builds count filters for hasData.
 */
package kd.wtc.wtte.formplugin.web.report;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.report.AttRecordSumListRFService;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * 考勤记录查询日明细-基类
 *
 */
public class RecordReportBaseFormPlugin extends AbstractReportFormPlugin  implements HyperLinkClickListener, BeforeF7SelectListener
{

    /**
     * Used only by getSelectedRows, to log the raw selected row numbers.
     */
    private static Log LOGGER = LogFactory.getLog(RecordReportBaseFormPlugin.class);

    private static final String COMMON_FIELDNAME    = "fieldName";
    private static final String COMMON_FIELDCAPTION = "fieldCaption";
    /**
     * 已缓存的单据BOID
     */
    private static final String FILE_CACHE = "FILE_CACHE";

    /**
     * Control keys. KEY_REPORT also names the client view-state entry that getSelectedRows reads
     * "selRows" from.
     */
    protected static final String KEY_TOOLBARAP    = "toolbarap";
    protected static final String KEY_REPORT    = "reportlistap";
    protected static final String KEY_FILTERGRIDAP = "filtergridap";

    /**
     * Minute-precision pattern used for sdf and for the date format of the JSON that
     * processRowData caches.
     */
    private static final String DATEFORMATE = "yyyy-MM-dd HH:mm";

    /**
     * Public formatter with the same minute-precision pattern, available to subclasses.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMATE);

    //要导出的数据
    private final static String DATA_CACHELIST = "dataList";

    //是否冻结列
    public static final String KEY_FROZEN = "frozen";

    public static final String KEY_LOCK = "lock";

    /**
     * Names the row properties that processRowData copies into the cached export data. This
     * default returns an empty list, so every cached row map is empty unless a subclass overrides
     * it.
     */
    public List<String> selectParam() {
        return Collections.emptyList();
    }

    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners(KEY_TOOLBARAP);
        //总开关进行校验，为false则进行隐去操作
        if(Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())){
            getView().setVisible(false,"frozenbutton");
        }
        // Clicks on hyperlink cells are sent to hyperLinkClick, which does nothing here, so
        // subclasses must override it to react.
        ReportList reportList = this.getView().getControl(KEY_REPORT);
        reportList.addHyperClickListener(this);
        // All five basedata fields share the single beforeF7Select handler, which branches on the
        // property name.
        BasedataEdit basedataEdit = this.getView().getControl("con_showplan");
        basedataEdit.addBeforeF7SelectListener(this);
        BasedataEdit attPerson = this.getView().getControl("attperinf");
        attPerson.addBeforeF7SelectListener(this);
        BasedataEdit admingOrg = this.getView().getControl("con_adminorg");
        admingOrg.addBeforeF7SelectListener(this);
        BasedataEdit affAdminOrg = this.getView().getControl("con_affiliateadminorg");
        affAdminOrg.addBeforeF7SelectListener(this);
        BasedataEdit empGroup = this.getView().getControl("con_empgroup");
        empGroup.addBeforeF7SelectListener(this);
    }

    /**
     * Always hands back a collection for the filter item named by key. A missing item or a null
     * value gives a new empty collection, and an existing DynamicObjectCollection is returned as
     * the same instance. A single DynamicObject is wrapped in a one-element collection, and any
     * other value type gives an empty collection.
     */
    public DynamicObjectCollection filterDyCollection(FilterInfo filterInfo, String key) {
        DynamicObjectCollection res = new DynamicObjectCollection();
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if (filterItemInfo == null || filterItemInfo.getValue() == null) {
            return res;
        } else {
            Object object = filterItemInfo.getValue();
            if (object == null) {
                return null;
            }
            if (object instanceof DynamicObjectCollection) {
                res = (DynamicObjectCollection) filterItemInfo.getValue();
            } else if (object instanceof DynamicObject) {
                res.add((DynamicObject) object);
            }
        }
        return res;
    }


    @Override
    public void initialize() {
        super.initialize();
        // The page-cache flag makes the filter-grid conditions initialise only the first time
        // initialize runs for this page cache. The flag is set even when the form id matches
        // neither report, so no later attempt is made.
        if (this.getPageCache().get("hasInitializeFlag") == null) {
            // The form id picks the query entity whose conditions feed the filter grid: daily
            // details use the record query and period totals use the summary query.
            if ("wtte_dailydetailslist".equals(this.getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecord_query", this.getControl("filtergridap"), "wtte_attrecord_query");
            } else if ("wtte_attperiodtotallist".equals(this.getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecordsum_query", this.getControl("filtergridap"), "wtte_attrecordsum_query");
            }
            this.getPageCache().put("hasInitializeFlag", "true");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Formats the filter grid after every data bind, using the current form id.
        AttRecordFilterGridUtils.formatFilterGrid(this.getControl("filtergridap"), this.getView().getFormShowParameter().getFormId());
    }

    /**
     * Collects the current filter values into a map for callers. The map key "orgid" is read from
     * the filter item "con_org", so map keys and filter item names differ.
     */
    public Map<String, Object> getQFilters() {
        Map<String, Object> resMap = new HashMap<>(16);
        FilterInfo filterInfo = this.getView().getQueryParam().getFilter();
        // The period value is stored exactly as the filter holds it. The other four values go
        // through filterDyCollection, so they are always collections, possibly empty.
        resMap.put("attperiodentry", filterInfo.getFilterItem("attperiodentry").getValue());   // 周期
        resMap.put("orgid", filterDyCollection(filterInfo, "con_org"));   // 组织
        resMap.put("company", filterDyCollection(filterInfo, "company"));   // 公司
        resMap.put("department", filterDyCollection(filterInfo, "department"));   // 部门
        resMap.put("attperinf", filterDyCollection(filterInfo, "attperinf"));   // 人员考勤档案
        return resMap;
    }

    /**
     * Maps the rows the user selected back to the flattened maps cached by processRowData.
     * Selected row numbers sit two above the cached list index: selected row 2 gives dataList[0],
     * and row 5 gives dataList[3]. Values are strings because processRowData stored them via
     * getString. When nothing is cached, or the cache is empty, an empty list is returned.
     */
    public List<Map<String, String>> getSelectedRows() {
        ClientViewProxy clientViewProxy = (ClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map<Object, Object> map = (Map<Object, Object>) clientViewProxy.getViewState(KEY_REPORT);
        List<Integer> list = (List<Integer>) map.get("selRows");
        LOGGER.info("selRows:{} ", list);
        String str = this.getView().getPageCache().getBigObject(DATA_CACHELIST);
        List<Map> dataList = JSON.parseArray(str, Map.class);
        // 选中行号与缓存数据下标相差2，所以第n行 对应json数据 n-2
        List<Map<String, String>> res = new ArrayList<>(dataList == null ? 0 : dataList.size());
        if (dataList == null || dataList.isEmpty()) {
            return res;
        }
        // Each selected row number must lie between 2 and dataList.size()+1; outside that range
        // get throws IndexOutOfBoundsException.
        for (Integer rowIndex : list) {
            res.add(dataList.get(rowIndex - 2));
        }
        return res;
    }

    /**
     * Each call rebuilds the cached export list from this rowData alone. Empty rowData returns at
     * once, which leaves any earlier cache in place and skips afterProcessRowData.
     */
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        if (rowData.isEmpty()) {
            return;
        }
        List<Map<String, Object>> dataList = new ArrayList<>(rowData.size());
        List<String> params = selectParam();
        for (DynamicObject dynamicObject : rowData) {
            // Rewrites calculatedate on the row object itself to a "yyyy-MM-dd HH:mm:ss" string
            // before copying. The row passed in is therefore changed as well as the cached copy.
            if(dynamicObject.containsProperty("calculatedate")){
                dynamicObject.set("calculatedate", WTCDateUtils.date2Str(dynamicObject.getDate("calculatedate"),"yyyy-MM-dd HH:mm:ss"));
            }
            //将行数据对象转化为Map
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(params.size());
            for (String str : params) {
                map.put(str, dynamicObject.getString(str));
            }
            dataList.add(map);
        }
        // Stored as a big object under DATA_CACHELIST; getSelectedRows parses the same JSON back.
        this.getView().getPageCache().putBigObject(DATA_CACHELIST, JSON.toJSONStringWithDateFormat(dataList, DATEFORMATE));
        // The hook receives the same list that was just cached.
        afterProcessRowData(dataList);
    }

    /**
     * No-op hook. Subclasses can use it, for example, to feed the rows to cacheFileBoId.
     */
    protected void afterProcessRowData(List<Map<String, Object>> dataList) {

    }

    /**
     * Drops the accumulated file ids, so the next cacheFileBoId call starts from an empty list.
     */
    protected final void clearCacheFileBoId() {
        this.getView().getPageCache().removeBigObject(FILE_CACHE);
    }

    /**
     * Merges each row's "attfileid" into the cached id list, keeping first-seen order and no
     * duplicates. With cache [5, 7] and rows whose attfileid values are "7", "9" and "", the cache
     * becomes [5, 7, 9]. Missing or empty ids are skipped, and a non-numeric id throws
     * NumberFormatException.
     */
    protected final void cacheFileBoId(List<Map<String, Object>> dataList) {
        List<Long> showBoIdList;
        Set<Long> help;
        // When nothing is cached yet, a fresh mutable list is used. getCacheFileBoId would return
        // an immutable empty list that cannot be added to.
        if (this.getView().getPageCache().getBigObject(FILE_CACHE) == null) {
            showBoIdList = new ArrayList<>(dataList.size());
            help = new HashSet<>(dataList.size());
        } else {
            // The cached list is deserialized, extended in place and written back. The set is
            // seeded from it so ids already cached are not appended again.
            showBoIdList = getCacheFileBoId();
            help = new HashSet<>(showBoIdList);
        }

        for (Map<String, Object> stringObjectMap : dataList) {

            Object boIdObj = stringObjectMap.get("attfileid");
            if(boIdObj == null|| WTCStringUtils.isEmpty(boIdObj.toString())) {
                continue;
            }
            long fileId = Long.parseLong(boIdObj.toString());
            // HashSet.add returns false for an id already seen, so the list keeps insertion order
            // while the set blocks duplicates.
            if (help.add(fileId)) {
                showBoIdList.add(fileId);
            }
        }
        // Serialized to Base64 under FILE_CACHE; getCacheFileBoId reverses this.
        this.getView().getPageCache().putBigObject(FILE_CACHE, WTCSerializationUtils.serializeToBase64(showBoIdList));
    }


    /**
     * 获取已缓存的单据BOID
     *
     * @return cache boId
     */
    protected final List<Long> getCacheFileBoId() {
        // Returns an immutable empty list when nothing is cached, so callers must not add to the
        // result. Otherwise it returns the deserialized list of file ids.
        String bigObject = this.getView().getPageCache().getBigObject(FILE_CACHE);
        if (bigObject == null) {
            return Collections.emptyList();
        }
        return (List<Long>) WTCSerializationUtils.deSerializeFromBase64(bigObject);
    }

    /**
     * The order of the gen* calls matters. The sort and required steps scan the entries already in
     * displayMap and skip fields that are present. Moving them earlier would add duplicate hidden
     * columns.
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Throws KDBizException when no display scheme is chosen, so the query stops here.
        DynamicObject showPlanDy = getShowPlanDy();
        // 显示方案
        DynamicObjectCollection displayEntryDys = showPlanDy.getDynamicObjectCollection("displayentryentity");
        // Looks up field-scheme records for the display entries' fieldvalue ids. Entries that
        // refer to attendance items find no record here and are handled in genShowFieldColumns.
        DynamicObject[] showFieldDys = queryDisplayFieldData(displayEntryDys, "fieldvalue");
        // 排序字段
        DynamicObjectCollection sortEntryDys = showPlanDy.getDynamicObjectCollection("sortentryentity");
        DynamicObject[] sortFieldDys = queryDisplayFieldData(sortEntryDys, "sortvalue");
        // The size is only a capacity hint; fixed, sort and required entries are added beyond it.
        LinkedHashMap<String, Object> displayMap = Maps.newLinkedHashMapWithExpectedSize(displayEntryDys.size());
        //固定列（序号、操作）
        genSeqAndOperateColumns(displayMap);
        //显示字段
        genShowFieldColumns(displayEntryDys, showFieldDys, displayMap);
        //排序字段
        genSortFieldColumns(sortEntryDys, sortFieldDys, displayMap);
        //必加字段
        genRequiredColumns(displayMap);
        // The whole ordered column map goes to the query side as the custom parameter of this
        // ReportQueryParam.
        queryParam.setCustomParam(displayMap);
    }

    /**
     * Chooses the scheme entity by form id: the daily-details form uses wtte_dailydetscheme and
     * every other form uses wtte_persumscheme. It then loads the full scheme, with its display and
     * sort entries, by the primary key held in con_showplan.
     */
    private DynamicObject getShowPlanDy() {
        String page;
        if ("wtte_dailydetailslist".equals(this.getView().getFormShowParameter().getFormId())) {
            page = "wtte_dailydetscheme";
        } else {
            page = "wtte_persumscheme";
        }
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("con_showplan");
        if (dynamicObject == null) {
            throw new KDBizException(ResManager.loadKDString("“显示方案”必填。", "RecordReportBaseFormPlugin_1", "wtc-wtte-formplugin", new Object[0]));
        }
        Object pkValue = dynamicObject.getPkValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(page);
        return helper.loadDynamicObject(new QFilter("id", "=", pkValue));
    }

    /**
     * Adds the fixed leading columns, each under a random UUID key so they never clash with
     * field-id keys. Both reports get a sequence column, a hidden rowtype column and a hyperlinked
     * viewDetails column. Period totals add dailyrecord and viewrecordsum links; daily details add
     * an operation link.
     */
    private void genSeqAndOperateColumns(LinkedHashMap<String, Object> displayMap) {
        String formId = this.getView().getFormShowParameter().getFormId();
        Map<String, Object> seqMap = getColumnMap(true, "text", false, "operation", "seq", "", false, null);
        displayMap.put(UUID.randomUUID().toString(), seqMap);
        //RowType
        Map<String, Object> rowTypeMap = getColumnMap(true, "text", false, "operation", "rowtype", "", true, null);
        displayMap.put(UUID.randomUUID().toString(), rowTypeMap);
        Map<String, Object> detailsRecordMap = getColumnMap(true, "text", true, "operation", "viewDetails", "", false, null);
        displayMap.put(UUID.randomUUID().toString(), detailsRecordMap);
        if ("wtte_attperiodtotallist".equals(formId)) {
            Map<String, Object> dailyRecordMap = getColumnMap(true, "text", true, "operation", "dailyrecord", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), dailyRecordMap);
            Map<String, Object> sumRecordMap = getColumnMap(true, "text", true, "operation", "viewrecordsum", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), sumRecordMap);
        } else if ("wtte_dailydetailslist".equals(formId)) {
            Map<String, Object> operationMap = getColumnMap(true, "text", true, "operation", "operation", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), operationMap);
        }
    }

    /**
     * For each sort entry whose sortvalue matches a field-scheme id, adds a hidden "sorttype"
     * entry that carries the sort method. If that field is not already displayed, it also adds a
     * hidden "sort" entry so the field is still selected. The prefixes "sortfield." and
     * "dailydetails." are stripped, so "sortfield.owndate" becomes "owndate".
     */
    private void genSortFieldColumns(DynamicObjectCollection sortEntryDys, DynamicObject[] sortFieldDys, LinkedHashMap<String, Object> displayMap) {
        // Built once from the fixed and display entries, before any sort entries are added.
        List<String> displayFiledNumberList = getDisplayFiledNumberList(displayMap);
        for (DynamicObject sortEntryDy : sortEntryDys) {
            // sortvalue holds the field-scheme id as text; a non-numeric value throws
            // NumberFormatException.
            long sortValue = Long.parseLong(sortEntryDy.getString("sortvalue"));
            for (DynamicObject sortFieldDy : sortFieldDys) {
                if (sortValue == sortFieldDy.getLong("id")) {
                    String longNumber = sortFieldDy.getString("longnumber").replace("sortfield.", "").replace("dailydetails.", StringUtils.getEmpty());
                    String sortMethod = sortEntryDy.getString("sortmethod");
                    Map<String, Object> map = getColumnMap(false, null, false, "sorttype", longNumber, null, true, sortMethod);
                    displayMap.put(UUID.randomUUID().toString(), map);
                    if (!displayFiledNumberList.contains(longNumber)) {
                        map = getColumnMap(false, null, false, "sort", longNumber, null, true, null);
                        displayMap.put(UUID.randomUUID().toString(), map);
                    }
                }
            }
        }
    }

    /**
     * 生成显示字段列
     *
     * @param displayEntryDys 显示方案明细
     * @param showFieldDys    显示字段
     * @param displayMap      拼接参数Map
     */
    private void genShowFieldColumns(final DynamicObjectCollection displayEntryDys, DynamicObject[] showFieldDys, LinkedHashMap<String, Object> displayMap) {
        //获取所有考勤项目
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        // Restricts the attendance items to their current versions.
        QFilter qFilter = WTCHisServiceHelper.isCurrentVersion(true);
        DynamicObject[] attItemDys = helper.queryOriginalArray("id, boid, number, name", new QFilter[] {qFilter});
        // Maps item id to name; if ids repeat, the later name wins.
        Map<Long, String> attItemMap = Arrays.stream(attItemDys).collect(Collectors.toMap(attItemDy -> attItemDy.getLong("id"),
            attItemDy -> attItemDy.getString("name"),
            (oldValue, newValue) -> newValue));
        // An entry is treated as an attendance item when its fieldvalue is one of these boids.
        Set<Long> attItemBoIds = Arrays.stream(attItemDys).map(attItemDy -> attItemDy.getLong("boid")).collect(Collectors.toSet());
        HRBaseServiceHelper fieldSchemeHelper = new HRBaseServiceHelper("wtte_fieldscheme");
        // Loads every field-scheme record, unfiltered, for the display-name fallback below.
        DynamicObject[] query = fieldSchemeHelper.query("id,name,number,longnumber,level,index,isleaf,parent", null);
        Map<Long, DynamicObject> fieldSchemeMap = Arrays.stream(query).collect(Collectors.toMap(dyn -> dyn.getLong("id"), scheme -> scheme));
        for (DynamicObject displayEntryDy : displayEntryDys) {
            // fieldvalue holds either a field-scheme id or an attendance item boid.
            long fieldValueId = Long.parseLong(displayEntryDy.getString("fieldvalue"));
            boolean freeze = displayEntryDy.getBoolean("freeze");
            String displayName = displayEntryDy.getString("displayname");
            // Name fallback order: the entry's own display name, then the field-scheme name, then
            // the attendance item name, then the entry's fieldname.
            if(displayName == null || displayName.isEmpty()){
                //没有自定义别名取字段定义里面的name
                DynamicObject fieldScheme = fieldSchemeMap.get(fieldValueId);
                if(null != fieldScheme){
                    //真实字段
                    displayName = fieldScheme.getString("name");
                }else{
                    //考勤项目 重复存在的BoId
                    if(attItemBoIds.contains(fieldValueId)){
                        displayName = attItemMap.get(fieldValueId);
                    }else{
                        //其他字段
                        displayName = displayEntryDy.getString("fieldname");
                    }
                }
            }
            // Attendance items become frozen-or-not decimal hyperlink columns whose number comes
            // from AttReportService.attIdApp. Both branches key the entry by the field id, so a
            // repeated field replaces the earlier value but keeps its first position in the
            // LinkedHashMap.
            if (attItemBoIds.contains(fieldValueId)) {
                //考勤项目
                Map<String, Object> map = getColumnMap(freeze, "decimal", true, "attiem", AttReportService.attIdApp(fieldValueId), displayName, false, null);
                displayMap.put(String.valueOf(fieldValueId), map);
            } else {
                //非考勤项目
                genNotAttItemColumn(showFieldDys, displayMap, fieldValueId, freeze, displayName);
            }
        }
    }

    /**
     * Adds hidden "normal" columns so the query always returns the ids the report needs. personid
     * and perattperiodid are always added. The other columns are added only when numberList does
     * not already contain them, and which ones depends on the form id.
     */
    private void genRequiredColumns(LinkedHashMap<String, Object> displayMap) {
        //必加字段 人员id
        Map<String, Object> requiredColumnMap = getColumnMap(false, "text", false, "normal", "personid", "", true, null);
        displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        //必加字段 考勤期间id
        requiredColumnMap = getColumnMap(false, "text", false, "normal", "perattperiodid", "", true, null);
        displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        String formId = this.getView().getFormShowParameter().getFormId();
        // Snapshot taken after personid and perattperiodid are added, so it already contains both.
        List<String> numberList = getDisplayFiledNumberList(displayMap);
        //必加字段 人员工号
        if (!numberList.contains("personid.number")) {
            requiredColumnMap = getColumnMap(false, "text", false, "normal", "personid.number", "", true, null);
            displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        }
        //必加字段 人员姓名
        if (!numberList.contains("personid.name")) {
            requiredColumnMap = getColumnMap(false, "text", false, "normal", "personid.name", "", true, null);
            displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        }
        if ("wtte_dailydetailslist".equals(formId)) {
            if (!numberList.contains("owndate")) {
                //日期
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "owndate", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            //人员考勤档案版本id
            if (!numberList.contains("attfilevid")) {
                // attfilevid is added twice here, once with source type "operation" and once with
                // "normal", both hidden.
                requiredColumnMap = getColumnMap(false, "text", false, "operation", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);

                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            //人员考勤档案id
            if (!numberList.contains("attfileid")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfileid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            //记录id
            if (!numberList.contains("id")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            //必加字段 行政组织主组织ID，用于行政组织权限过滤
            if (!numberList.contains("orgid.id")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "orgid.id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
        } else if ("wtte_attperiodtotallist".equals(formId)) {
            if (!numberList.contains("perattperiodid")) {
                //考勤期间
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perattperiodid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("perattperiodid.name")) {
                //考勤期间名称
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perattperiodid.name", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attperattperiodid")) {
                //考勤期间
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attperattperiodid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfilevid")) {
                //人员考勤档案版本id
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfileid")) {
                //人员考勤档案id
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfileid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("id")) {
                //记录id
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("perperiodbegindate")) {
                //开始日期
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perperiodbegindate", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("perperiodenddate")) {
                //结束日期
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perperiodenddate", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            //行政组织主组织，用于行政组织权限过滤
            if (!numberList.contains("orgid.id")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "orgid.id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
        }
    }

    /**
     * 获取展示字段的字段编码集合
     */
    private List<String> getDisplayFiledNumberList(LinkedHashMap<String, Object> displayMap) {
        // Lists the "number" of every column entry except those with source type "sorttype".
        // String.valueOf turns a missing number into the text "null".
        List<String> numberList = new ArrayList<>(displayMap.size());
        for (Object map : displayMap.values()) {
            Map<String, Object> currentMap = (Map<String, Object>) map;
            if("sorttype".equals(String.valueOf(currentMap.get("fieldSourceType")))){
                continue;
            }
            numberList.add(String.valueOf(currentMap.get("number")));
        }
        return numberList;
    }

    /**
     * 生成非考勤字段显示字段
     *
     * @param fieldDys      所有字段
     * @param displayMap    拼接参数Map
     * @param fieldValueId  字段id
     * @param freeze        是否冻结
     * @param displayName   别名
     */
    private void genNotAttItemColumn(DynamicObject[] fieldDys, LinkedHashMap<String, Object> displayMap, long fieldValueId, boolean freeze, String displayName) {
        // Adds a column only when some field record has this id; an id that matches none produces
        // no column at all.
        for (DynamicObject fieldDy : fieldDys) {
            if (fieldValueId == fieldDy.getLong("id")) {
                String dataSource = fieldDy.getString("datasource");
                String longNumber = fieldDy.getString("longnumber");
                // The column type is derived from the field's data-source metadata, not stored on
                // the field record.
                String fieldType = getFieldType(dataSource, fieldDy.getString("number"));
                String fieldSourceType = "normal";
                Map<String, Object> map = getColumnMap(freeze, fieldType, false, fieldSourceType, longNumber, displayName, false, null);
                displayMap.put(String.valueOf(fieldValueId), map);
            }
        }
    }

    /**
     * 获取字段类型
     *
     * @param dataSource 数据源
     * @param fieldNumber 字段编码
     * @return fieldtype
     */
    private String getFieldType(String dataSource, String fieldNumber) {
        // Falls back to "text" when the field has no data source or its metadata cannot be found.
        if (HRStringUtils.isEmpty(dataSource)) {
            return "text";
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(dataSource);
        if (mainEntityType == null) {
            return "text";
        }
        return spliteFieldNumberType(fieldNumber, mainEntityType);
    }

    /**
     * 根据字段组类型循环向下查找获取字段类型
     *
     * @param fieldNumber 字段
     * @param mainEntityType 实体
     * @return String
     */
    private String spliteFieldNumberType(String fieldNumber, MainEntityType mainEntityType) {
        // Walks a dotted field path one segment at a time. For "personid.name", it finds the
        // property "personid". If that is a BasedataProp, it switches to that base entity, then
        // recurses with "name" and resolves it through changeFieldType. A first segment that is
        // not basedata keeps the same entity, and an unknown segment gives "text".
        String spliteFileldType;
        if (HRStringUtils.isEmpty(fieldNumber)) {
            return "text";
        }
        String[] fieldList = fieldNumber.split("\\.");
        if (fieldList == null || fieldList.length == 0) {
            return "text";
        } else if (fieldList.length > 1) {
            if (mainEntityType == null) {
                return "text";
            }
            IDataEntityProperty iDataEntityProperty = (IDataEntityProperty) mainEntityType
                .getProperties().stream().filter(ob -> HRStringUtils.equals(ob.getName(), fieldList[0])).findFirst().orElse(null);
            if (iDataEntityProperty == null) {
                return "text";
            }
            if (iDataEntityProperty instanceof BasedataProp) {
                mainEntityType = MetadataServiceHelper.getDataEntityType(((BasedataProp) iDataEntityProperty).getBaseEntityId());
            }
            // Drops the first segment, so the recursion depth equals the number of dots in the
            // path.
            fieldNumber = fieldNumber.substring(fieldNumber.indexOf('.') + 1);
            spliteFileldType = spliteFieldNumberType(fieldNumber, mainEntityType);
        } else {
            spliteFileldType = changeFieldType(mainEntityType, fieldNumber);
        }
        return spliteFileldType;
    }

    /**
     * 根据类获取字段类型
     *
     * @param mainEntityType     实体主类
     * @param fieldNumber        字段
     * @return String
     */
    private String changeFieldType(MainEntityType mainEntityType, String fieldNumber) {
        // Maps the property's Java type to a column type. String gives text, BigDecimal gives
        // decimal, Long or Integer gives integer, Date gives date, and Boolean or boolean gives
        // checkbox. Any other type, a missing type or an unknown field gives text.
        DataEntityPropertyCollection dataEntityPropertyCollection = mainEntityType.getProperties();
        if (WTCCollections.isEmpty(dataEntityPropertyCollection)) {
            return "text";
        }
        for (IDataEntityProperty iDataEntityProperty : dataEntityPropertyCollection) {
            if (HRStringUtils.equals(iDataEntityProperty.getName(), fieldNumber)) {
                Class propertyType = iDataEntityProperty.getPropertyType();
                if (propertyType == null) {
                    return "text";
                }
                String name = propertyType.getName();
                if(HRStringUtils.equals(name,"java.lang.String")){
                    return "text";
                }else if(HRStringUtils.equals(name,"java.math.BigDecimal")){
                    return "decimal";
                }else if(HRStringUtils.equals(name,"java.lang.Long") || HRStringUtils.equals(name,"java.lang.Integer")){
                    return "integer";
                }else if(HRStringUtils.equals(name,"java.util.Date")){
                    return "date";
                }else if(HRStringUtils.equals(name,"java.lang.Boolean") || HRStringUtils.equals(name,"boolean")){
                    return "checkbox";
                }
                return "text";
            }
        }
        return "text";
    }

    /**
     * Builds one column descriptor. The sorttype value is set only for sort entries and is null
     * for every other entry.
     */
    private Map<String, Object> getColumnMap(boolean freeze, String fieldType, boolean isHyperLink, String fieldSourceType,
                                               String number, String displayName, boolean isHide, String sortType) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("name", displayName);
        map.put("number", number);
        map.put("fieldtype", fieldType);
        map.put("ishyperlink", isHyperLink);
        map.put("fieldSourceType", fieldSourceType);
        map.put("freeze", freeze);
        map.put("isHide", isHide);
        map.put("sorttype", sortType);
        return map;
    }

    /**
     * 查询字段定义数据
     * @param displayEntryDys 明细集合
     * @param propertyName 动态属性名称
     * @return 字段定义
     */
    private DynamicObject[] queryDisplayFieldData(DynamicObjectCollection displayEntryDys, String propertyName) {
        // Collects the distinct ids in one set and fetches them with a single "in" query. A
        // non-numeric id throws NumberFormatException.
        Set<Long> fieldvalueSet = displayEntryDys.stream().map(displayEntryDy -> Long.valueOf(displayEntryDy.getString(propertyName))).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_fieldscheme");
        return helper.queryOriginalArray("id, longnumber, parent.number, number, datasource", new QFilter[]{new QFilter("id", "in", fieldvalueSet)});
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Rejects the query with a tip when no display scheme is chosen in the filter, before the
        // base checks run; returning false stops this query.
        FilterInfo filterInfo = queryParam.getFilter();
        if (filterInfo.getDynamicObject("con_showplan") == null) {
            getView().showTipNotification(ResManager.loadKDString("“显示方案”必填。", "RecordReportBaseFormPlugin_1", "wtc-wtte-formplugin", new Object[0]));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        if ("con_showplan".equals(name)) {
            event.getFormShowParameter().setCaption(ResManager.loadKDString("请选择显示方案",
                    "RecordReportBaseFormPlugin_3", "wtc-wtte-formplugin", new Object[0]));
        } else if ("attperinf".equals(name)) {
            // Subclass hooks provide the permission filters; a null result adds no extra
            // condition.
            QFilter authAttFileQFilter = getAuthAttFileQFilter();
            if(authAttFileQFilter !=null){
                event.addCustomQFilter(authAttFileQFilter);
            }
            // The attperinf picker is treated as a list form, and subclasses can adjust its tree
            // through setAuthAttFileTree.
            ListShowParameter listShowParameter = (ListShowParameter)event.getFormShowParameter();
			setAuthAttFileTree(listShowParameter);
        } else if ("con_adminorg".equals(name)) {
            // 设置权限实体编码和权限功能点
            if ("wtte_dailydetailslist".equals(this.getView().getFormShowParameter().getFormId())) {
            	// These custom parameters are set on this report's own show parameter, not on the
            	// picker's. cacheFormShowParameter then stores them, so they stay available on
            	// later requests.
            	this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "wtdtd_attrecordbase");
            }else if ("wtte_attperiodtotallist".equals(this.getView().getFormShowParameter().getFormId())) {
            	this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "wtctd_atttotalbase");
            }
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.adminorg");
            this.getView().cacheFormShowParameter();
        } else if ("con_affiliateadminorg".equals(name)) {
            // 设置权限实体编码和权限功能点
            if ("wtte_dailydetailslist".equals(this.getView().getFormShowParameter().getFormId())) {
            	this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "wtdtd_attrecordbase");
            }else if ("wtte_attperiodtotallist".equals(this.getView().getFormShowParameter().getFormId())) {
            	this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "wtctd_atttotalbase");
            }
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            // Same settings as the admin-org branch except that the parent F7 property points to
            // the affiliated admin org.
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.affiliateadminorg");
            this.getView().cacheFormShowParameter();
        } else if ("con_empgroup".equals(name)) {
        	QFilter authEmpGroupQFilter = getAuthEmpGroupQFilter();
			if(null != authEmpGroupQFilter){
				event.addCustomQFilter(authEmpGroupQFilter);
			}
        }
    }
    
	/**
	 * 行政组织的权限过滤
	 * 
	 * @return	权限过滤
	 */
	protected QFilter getAuthAdminOrgQFilter() {
		return null;
	}
	
	/**
	 * Default returns null, so no filter is added to the attperinf picker unless a subclass
	 * overrides this.
	 */
	protected QFilter getAuthAttFileQFilter() {
		return null;
	}
	
	/**
	 * No-op by default; subclasses can adjust the attperinf picker's list show parameter.
	 */
	protected void setAuthAttFileTree(ListShowParameter listShowParameter) {	}
	
	/**
	 * 考勤档案成员岗位副职行政组织描述的权限过滤
	 * 
	 * @return	权限过滤
	 */
	protected QFilter getAuthAffAdminOrgQFilter() {
		return null;
	}
	
	/**
	 * 人员分组的权限过滤
	 * 
	 * @return	权限过滤
	 */
	protected QFilter getAuthEmpGroupQFilter() {
		return null;
	}
	
	/**
	 * Default returns null; subclasses can supply a date scope.
	 */
	protected AttFileF7DateScope getAttFileF7DateScope(){
		return null;
	}

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    	super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if("attperinf".equals(actionId)){
        	// Writes the rows returned by the attperinf picker into the model field attperinf.
        	AttFileF7Utils.dealCallbackSetSelectRows(this.getModel(), closedCallBackEvent.getReturnData(), "attperinf");
        }
    }

    /**
     * Empty on purpose in the base class; it receives the report-list hyperlink clicks registered
     * in registerListener.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

    }

    /**
     * 判断数据中是否有数据。
     * @param filterInfo 过滤条件
     * @param formId 模型
     * @return if has then return true else return false. 如果有值返回true，如果无值返回false
     */
    protected boolean hasData(FilterInfo filterInfo, String formId, boolean isDaily) {
        // The same formId names both the helper entity and the counted entity. With no recognised
        // filter items the filter list is empty and the count covers the whole entity.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(formId);
        List<QFilter> qFilters = makeFilters(filterInfo,isDaily);
        int count = serviceHelper.count(formId, qFilters.toArray(new QFilter[0]));
        return count > 0;
    }

    private List<QFilter> makeFilters(FilterInfo filterInfo,boolean isDaily) {
        // Translates known filter items into QFilters; items with other names are ignored. For
        // example, con_attperiod with "=" and value "123" becomes attmain.perattperiodid = 123
        // when isDaily is true, and perattperiodid = 123 otherwise. The date bounds ignore the
        // item's compare type and always use >= and <= on owndate.
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(3);
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        String perAttPeriodName;
        for (FilterItemInfo filterItem : filterItems) {
            String propName = filterItem.getPropName();
            String compareType = filterItem.getCompareType();
            // String values are parsed to Long, so a non-numeric string throws
            // NumberFormatException.
            Object value = typeCast(filterItem.getValue());
            switch (propName) {
                case "con_attperiod":
                    perAttPeriodName = isDaily?"attmain.perattperiodid":"perattperiodid";
                    qFilterList.add(new QFilter(perAttPeriodName, compareType, value));
                    break;
                case "con_attitem":
                    qFilterList.add(new QFilter("attitemid", compareType, value));
                    break;
                case "con_attperson":
                    qFilterList.add(new QFilter("attmain.attfileid", compareType, value));
                    break;
                case "con_begindate":
                    qFilterList.add(new QFilter("owndate", ">=",value));
                    break;
                case "con_enddate":
                    qFilterList.add(new QFilter("owndate", "<=",value));
                    break;
            }
        }
        return qFilterList;
    }


    /**
     * Only String values change, being parsed to Long; every other value, null included, is
     * returned unchanged.
     */
    private Object typeCast(Object value) {
        Object result;
        if (value instanceof String) {
            result = Long.parseLong((String) value);
        } else if (value instanceof Long) {
            result = value;
        } else if (value instanceof Date) {
            result = value;
        } else {
            result = value;
        }
        return result;
    }

    /**
     * Copies the current filter's admin orgs, affiliated admin orgs and employee groups into the
     * given list's custom parameters as lists of id strings. The org lists are set only when
     * non-empty, while the employee-group list is set whenever it is not null. Dates from the
     * given map are added as yyyy-MM-dd strings when any are found.
     */
    protected void packUpNotEvaPersonListCustomParam(ListShowParameter notEvaPersonList, Map<String, Object> qFilters) {
        FilterInfo filterInfo = this.getView().getQueryParam().getFilter();
        DynamicObjectCollection adminOrgColl = filterInfo.getDynamicObjectCollection("con_adminorg");
        if (adminOrgColl != null && !adminOrgColl.isEmpty()) {
            notEvaPersonList.setCustomParam("empposorgrel.adminorg.name", adminOrgColl.stream().map(dyn -> dyn.getString("id")).collect(Collectors.toList()));
        }
        DynamicObjectCollection affiliateAdminOrgColl = filterInfo.getDynamicObjectCollection("con_affiliateadminorg");
        if (affiliateAdminOrgColl != null && !affiliateAdminOrgColl.isEmpty()) {
            notEvaPersonList.setCustomParam("affiliateadminorg.name", affiliateAdminOrgColl.stream().map(dyn -> dyn.getString("id")).collect(Collectors.toList()));
        }
        DynamicObjectCollection empGroupColl = filterInfo.getDynamicObjectCollection("con_empgroup");
        if (empGroupColl != null) {
            notEvaPersonList.setCustomParam("empgroup.name", empGroupColl.stream().map(dyn -> dyn.getString("id")).collect(Collectors.toList()));
        }
        List<Date> dateRange = AttRecordSumListRFService.getFilterDateList(qFilters);
        if (dateRange.size() > 0) {
            notEvaPersonList.setCustomParam("firstbsed", dateRange.stream().map(date -> WTCDateUtils.date2Str(date, "yyyy-MM-dd")).collect(Collectors.toList()));
        }
    }
}
