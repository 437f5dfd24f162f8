/*
 * Runs a batch revision form where the user sets a date range, fills attendance items in sub-pages
 * and picks people, by hand through an attendance-file picker or through a rule condition, or
 * both. The picker's close callback stores the chosen ids through the revision service, and both
 * save and the picker filter read them from the page cache under "person_id". Save checks dates,
 * items and condition, then merges condition matches with hand-picked files. It drops duplicates
 * by boid, checks the total against the parent's existing rows, and returns the result to the
 * parent before closing. Opening, adding and closing sub-pages is handled by the revision service.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;
import kd.wtc.wtte.business.revision.RevisionBatchViewService;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;

/**
 * @Description 批量复核页
 */
public class ReVisionBatchPlugin extends HRDataBaseEdit implements ClickListener, RevisionCommonConstants, BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(ReVisionBatchPlugin.class);

    // 批量页面表单标识与对应单条页面实体标识的映射
    private static Map<String, String> PARAMMAP = Maps.newHashMapWithExpectedSize(8);

    // 可选考勤档案数量上限
    private final int MAX_NUMBER = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtte.revision.selectAttfileMaxSize",4000);

    private RevisionBatchViewService service = RevisionBatchViewService.getInstance();

    static {
        // Keys are batch form ids as returned by getFormId(); the mapped single-entry entity id is
        // passed to the data-rule lookup, so a form id missing here passes null there.
        PARAMMAP.put("wtte_batchdaydetailtrim", "wtte_daydetailtrim");
        PARAMMAP.put("wtte_batchdaydetailreset", "wtte_daydetailreset");
        PARAMMAP.put("wtte_batchdaydetailmove", "wtte_daydetailmove");
        PARAMMAP.put("wtte_batchperiodtrim", "wtte_periodtrim");
        PARAMMAP.put("wtte_batchperiodmove", "wtte_periodmove");
        PARAMMAP.put("wtte_batchperiodreset", "wtte_periodreset");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addItemClickListeners("toolbarap");
        addClickListeners("buttonap");

        // Registering this plugin on the file field routes every picker opening through
        // beforeF7Select, which adds the filters.
        BasedataEdit attFileEdit = this.getControl("attfilebase");
        attFileEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        service.setOrgBatchPage(this.getView());
        service.openSubPage(this.getView(), this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Only the control keyed "buttonap" adds another sub-page.
        if (HRStringUtils.equals(source.getKey(), "buttonap")) {
            service.addSubPage(this.getView(), this);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals("save",operateKey)){
            beforeDoOperationOfSave(args);
        }else if (HRStringUtils.equals("add",operateKey)){
            // 弹出考勤档案F7
            BasedataEdit basedataEdit = this.getControl("attfilebase");
            // The toolbar "add" operation does no work of its own; clicking the field opens the
            // picker, whose close callback is tagged "add" and handled in closedCallBack.
            basedataEdit.click();
        }else if (HRStringUtils.equals("delete",operateKey)){
            service.deletePerson(this.getView());
        }
    }

    /**
     * Only a failed condition check cancels the operation; every other failure shows a
     * notification and returns without cancelling.
     */
    private void beforeDoOperationOfSave(BeforeDoOperationEventArgs args) {
        DynamicObject dataEntity = this.getModel().getDataEntity();

        Date endDate = dataEntity.getDate("enddate");
        Date startDate = dataEntity.getDate("startdate");
        if (startDate == null || endDate == null) {
            // 开始日期和结束日期是必填的
            this.getView().showErrorNotification(RevisionKDStringHelper.dateEmpty());
            return;
        }

        // 判断是否填写考勤项目
        boolean checkItemResult = service.checkAttItemInfo(this.getView());
        if (!checkItemResult){
            return;
        }

        // 人员
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        // Holds the ids picked by hand; it is null when nothing has been picked yet.
        Set<Long> idSet = (Set<Long>) pageCache.get("person_id", Set.class);

        // 人员筛选条件
        TargetCondition targetConditionAp = (TargetCondition)this.getView().getControl("targetconditionap");
        String configJson = targetConditionAp.getValue();

        // 校验人员条件、配置表达式
        boolean checkCondition = this.checkCondition(idSet, configJson);
        if (!checkCondition){
            args.setCancel(true);
            return;
        }

        // 查询条件中的人员信息
        Map<String, Object> evnParams = Maps.newHashMapWithExpectedSize(4);
        evnParams.put("configJson",configJson);
        evnParams.put("startdate", startDate);
        evnParams.put("enddate", endDate);

        TieTaskFormProcessorService tieTaskFormProcessorService = new TieTaskFormProcessorService();

        // 按页面获取考勤档案的数据规则过滤
        QFilter qFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                AppMetadataCache.getAppInfo("wtte").getId(),
                PARAMMAP.get(this.getView().getFormShowParameter().getFormId()), "attfilebase",
                "47150e89000000ac",null);

        // 所需获取的查询条件中人员字段
        String needQueryColumn = getNeedQueryColumn();
        evnParams.put("needQueryColumn",needQueryColumn);
        // Only files with usablestatus "0" are taken, for both condition matches and hand-picked
        // people.
        QFilter usableStautsQFilter = new QFilter("usablestatus", "=", "0");
        if(qFilter != null){
            qFilter.and(usableStautsQFilter);
        } else {
            qFilter = usableStautsQFilter;
        }
        List<DynamicObject> mergeAttFile = tieTaskFormProcessorService.getMergeAttFile(evnParams, qFilter);

        // A set holding only 0L counts as empty, the same as null or empty; for example {0} with
        // no condition match stops here with the empty-file error.
        boolean isEmpty = CollectionUtils.isEmpty(idSet) || (idSet.size() == 1 && idSet.contains(0L));
        if (isEmpty && mergeAttFile.isEmpty()) {
            this.getView().showErrorNotification(RevisionKDStringHelper.emptyAttFile());
            return;
        }

        if (null != idSet && !idSet.isEmpty()) {
            // 查询手工添加的人员档案
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
            // Hand-picked ids are matched on boid and appended after the condition matches, so on
            // a duplicate boid the condition-matched record is the one kept.
            QFilter selectId = new QFilter("boid", "in", new ArrayList<>(idSet));
            selectId.and(usableStautsQFilter);

            attFileQueryParam.setqFilter(selectId);
            attFileQueryParam.setProperties(needQueryColumn);

            List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

            mergeAttFile.addAll(attFiles);
        }
        // 按boid去重，保留首次出现的档案
        List<DynamicObject> boAttFile = mergeAttFile.stream()
                .filter(distinctByKey(ob -> ob.getLong("boid")))
                .collect(Collectors.toList());

        if (boAttFile.isEmpty()) {
            this.getView().showErrorNotification(RevisionKDStringHelper.attFileEmpty());
            return;
        }

        // 判断是否超过最大数
        IFormView parentView = this.getView().getParentView();
        DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("entryentity");
        // The cap counts rows already in the parent's "entryentity". For example, with the default
        // cap of 4000 and 3900 existing rows, 100 new files pass but 101 are rejected.
        if (boAttFile.size() + entryEntity.size() > MAX_NUMBER) {
            this.getView().showErrorNotification(RevisionKDStringHelper.attFileMaxNumber(MAX_NUMBER));
            return;
        }

        List<DynamicObject> attItemInfo = service.getAttItemInfo(this.getView());
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        map.put("attitem", attItemInfo);
        map.put("attfile", boAttFile);
        map.put("startdate", startDate);
        map.put("enddate", endDate);
        // Hands the attendance items, files and date range back to the parent view, then closes
        // this form.
        this.getView().returnDataToParent(map);
        this.getView().close();
    }

    private <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // A new map is created on each call, so each stream gets its own record of seen keys.
        // putIfAbsent returns null only for the first element with a given key, which keeps that
        // element and drops later ones.
        Map<Object,Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * 获取 查询条件中人员的信息的字段
     */
    private String getNeedQueryColumn() {
        // Passed as a comma-joined column list, both to the condition merge and to the hand-picked
        // query, so both lists carry the same fields.
        return WTCStringUtils.joinOnComma(new String[]{"iscurrentversion", "boid", "atttag.attendstatus", "bsed", "bsled"});
    }

    /**
     * 校验筛选条件中的人员-查询配置人员条件
     */
    private boolean checkCondition(Set<Long> idSet, String configJson) {
        // Same emptiness rule as in save: null, empty, or only 0L.
        boolean isEmpty = CollectionUtils.isEmpty(idSet) || (idSet.size() == 1 && idSet.contains(0L));
        // A blank but non-null configJson skips the checks below and is accepted here, leaving an
        // empty selection to be caught by the later merge check in save.
        if (isEmpty && configJson == null) {
            this.getView().showErrorNotification(RevisionKDStringHelper.attFileEmpty());
            return false;
        }

        if (null != configJson && !HRStringUtils.isEmpty(configJson)) {
            // The returned map reports success under "isSucess" and the message under "errorMsg".
            Map<String, Object> checkRes = JudgeConditionService.checkConfigJson(configJson);
            if (checkRes.get("isSucess") == Boolean.FALSE) {
                this.getView().showErrorNotification(String.valueOf(checkRes.get("errorMsg")));
                return false;
            }
            // 检查配置表达式是否为空条件
            RuleConditionInfo accessDto;
            try {
                // A parse failure is only logged; the save stops without any notification to the
                // user.
                accessDto = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);
            } catch (Exception e) {
                LOG.error("无法解析数据源配置表达式:%s", e.getMessage());
                return false;
            }

            // A condition with no rows counts as empty and is rejected only when no people were
            // picked by hand.
            if (accessDto.getConditionList().isEmpty() && isEmpty) {
                this.getView().showErrorNotification(RevisionKDStringHelper.attFileEmpty());
                return false;
            }

            // The "is_or_isSub" operator is refused even when everything else is valid, and this
            // shows a tip rather than an error.
            if (configJson.contains("is_or_isSub")) {
                this.getView().showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级“，请选择其他选项。", "CalculateTaskPlugin_6",
                        "wtc-wtte-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Every close callback goes to the service first with its action id; only "add" needs more
        // handling here.
        service.closeSub(actionId, this.getView());

        // 选择考勤档案回调
        if (HRStringUtils.equals(actionId, "add")) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (null == returnData) {
                return;
            }
            // The multi-select picker returns its selection as a ListSelectedRowCollection, whose
            // primary keys are the chosen file ids.
            ListSelectedRowCollection customParam = (ListSelectedRowCollection) returnData;
            Object[] attFileIds = customParam.getPrimaryKeyValues();

            // 已选人员按页面缓存
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            service.buildSuppleAttFileCache(attFileIds, pageCache);

            // 打开已选人员界面
            ListShowParameter evaParam = new ListShowParameter();
            // The page id is cached before showing, so other code can find the embedded list
            // later.
            pageCache.put("personpageid", evaParam.getPageId());
            // The list is embedded in the "personflex" container, and the cached person set
            // becomes its "id" parameter, so it shows the people chosen so far.
            evaParam.getOpenStyle().setShowType(ShowType.InContainer);
            evaParam.getOpenStyle().setTargetKey("personflex");
            evaParam.setCustomParam("id", pageCache.get("person_id", Set.class));
            evaParam.setFormId("wtte_reattfilebaquerylist");
            evaParam.setBillFormId("wtte_reattfilebasequery");
            evaParam.setHasRight(true);
            this.getView().showForm(evaParam);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String changeKey = propertyChangedArgs.getProperty().getName();
        // Only "datefield" changes are handled; editing the start or end date directly does not
        // trigger this sync.
        if (HRStringUtils.equals(changeKey, "datefield")){
            setDateValue();
        }
    }

    /**
     * 选择日期后，同步开始结束日期并设置子页面考勤项目是否可用
     */
    private void setDateValue() {
        Date date = this.getModel().getDataEntity().getDate("datefield");
        // One picked date sets both ends, giving a one-day range; clearing it sets both ends to
        // null.
        this.getModel().setValue("startdate", date);
        this.getModel().setValue("enddate", date);

        // A date enables the "attitem" field on every sub-page, and a cleared date disables it.
        boolean enable = date != null;
        // 获取当前页面缓存，找到缓存中控件标识的视图，设置该视图是否可用
        String page = this.getView().getEntityId();
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        // The cache entry under this entity id maps keys to sub-page ids. Each non-empty id is
        // resolved to its view, toggled, and sent to the client with sendFormAction so the change
        // shows.
        Map<String, String> pageIdMap = pageCache.get(page, Map.class);
        Set<Map.Entry<String, String>> entries = pageIdMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)){
                IFormView subView = this.getView().getView(pageId);
                subView.setEnable(enable,"attitem");
                getView().sendFormAction(subView);
            }
        }
    }

    /**
     * 选择考勤档案时，按数据规则和日期范围过滤，并排除已选人员
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        // 选择考勤档案时
        if ("attfilebase".equals(propName)) {
            // Uses the same data-rule lookup as save, so the picker and the save query apply the
            // same rule filter.
            QFilter qFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    AppMetadataCache.getAppInfo("wtte").getId(),
                    PARAMMAP.get(this.getView().getFormShowParameter().getFormId()), "attfilebase",
                    "47150e89000000ac",null);

            DynamicObject dataEntity = this.getModel().getDataEntity();
            Date endDate = dataEntity.getDate("enddate");
            Date startDate = dataEntity.getDate("startdate");
            // The picker is cancelled without both dates, since its date scope below needs them.
            if (startDate == null || endDate == null) {
                // 开始日期和结束日期是必填的
                this.getView().showErrorNotification(RevisionKDStringHelper.dateEmpty());
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            Set<Long> idSet = (Set<Long>) pageCache.get("person_id", Set.class);

            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

            if (!CollectionUtils.isEmpty(idSet)) {

                // People already picked are excluded by boid, so the same person cannot be added
                // twice through the picker.
                QFilter idQFilter = new QFilter("boid", "not in", idSet);
                if (qFilter != null) {
                    qFilter.and(idQFilter);
                } else {
                    qFilter = idQFilter;
                }
            }
            formShowParameter.setMultiSelect(true);
            if (qFilter != null) {
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
            // The "add" tag routes the picker's return into closedCallBack, which caches the ids
            // and refreshes the embedded list.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "add"));

            // 设置档案F7的日期范围
            AttFileF7DateScope dateScope = new AttFileF7DateScope(startDate, endDate, false);
            // The start and end dates are passed to the picker as a JSON string under "dateScope".
            formShowParameter.setCustomParam("dateScope", JSON.toJSONString(dateScope));

            FormShowParameter parameter = getView().getFormShowParameter();
            // 设置档案F7的组织权限
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(),
                    (String) parameter.getCustomParam("customHREntityNumber"),
                    "wtte");
        }
    }
}
