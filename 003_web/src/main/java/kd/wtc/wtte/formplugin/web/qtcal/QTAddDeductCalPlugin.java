/*
 * Backs a quota deduct-calculation form. The user picks an organization, a quota account plan
 * (planid), a tie plan (tieplanid), a calculation date and a grid of quota types, and chooses
 * persons either one by one from attendance-file lookups or through a target-condition expression.
 * Chosen attendance-file ids live in the page cache under "ids", with "personMap" and "subPageId"
 * beside them, and the embedded person list in "personflex" is rebuilt from that cache whenever
 * the selection changes. A "calculate" operation is first validated in beforeDoOperation; on
 * success afterDoOperation calls startTask, which collects the form data into a parameter map and
 * starts a distributed task with a progress dialog. The task's close callback marks "calsuccess",
 * and beforeClosed uses that flag to refresh the parent view.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.qt.QTCalculateService;
import kd.wtc.wtte.business.qt.QTTaskFormProcessorService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;
import kd.wtc.wtte.common.constants.QTCalculateConstants;

/**
 * 定额核算单据插件
 */
public class QTAddDeductCalPlugin extends HRDataBaseEdit implements ClickListener, BeforeF7SelectListener,
    AfterF7SelectListener, IAttCalculateConstants, QTCalculateConstants {

    /**
     * Used only to log a failure to parse the condition expression in beforeDoOperation.
     */
    private static final Log logger = LogFactory.getLog(QTAddDeductCalPlugin.class);
    /**
     * Upper bound on quota-type rows per calculation: 50 rows pass validation, 51 cancel the
     * operation with an error notification.
     */
    private static final int DEFAULT_MAX_QUOTATYPE_SIZE = 50;

    /**
     * Hooks toolbar item clicks and F7 lookup events; attfile and qttype get both before and after
     * listeners, while planid and tieplanid only need beforeF7Select to narrow their lookup lists.
     */
    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        addItemClickListeners(new String[]{"toolbarap"});

        BasedataEdit attFile = this.getView().getControl("attfile");
        attFile.addBeforeF7SelectListener(this);
        attFile.addAfterF7SelectListener(this);

        BasedataEdit atType = this.getView().getControl("qttype");
        atType.addBeforeF7SelectListener(this);
        atType.addAfterF7SelectListener(this);

        BasedataEdit planId = this.getView().getControl("planid");
        planId.addBeforeF7SelectListener(this);

        BasedataEdit tiePlanId = this.getView().getControl("tieplanid");
        tiePlanId.addBeforeF7SelectListener(this);
    }

    /**
     * Keeps the two plan fields consistent: an org change restores both default plans, a planid
     * change reapplies the tie-plan rules, and clearing tieplanid puts the default tie plan
     * straight back, so that field is not left empty by the user.
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        if ("org".equals(name)) {
            resetTiePlanByAddDeductCalPage();
            resetQtTiePlanByAddDeductCalPage();
        } else if ("planid".equals(name)) {
            qtTiePlanChanged();
        } else if ("tieplanid".equals(name)) {
            // 挂接方案被清空时恢复默认挂接方案
            DynamicObject planObject = getView().getModel().getDataEntity().getDynamicObject("tieplanid");
            if (planObject == null) {
                resetTiePlanByAddDeductCalPage();
            }
        }
    }

    /**
     * When planid is cleared, any field tip on it is removed and the default deduct plan is set
     * again. Otherwise a plan whose accountmode is "B" makes tieplanid required and visible, and
     * the default tie plan is set in both branches that have a plan.
     */
    private void qtTiePlanChanged() {
        // 根据账套方案的记账模式设置挂接方案是否必填
        DynamicObject planObject = getView().getModel().getDataEntity().getDynamicObject("planid");
        if (null == planObject) {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setSuccess(true);
            fieldTip.setTip(null);
            fieldTip.setFieldKey("planid");
            getView().showFieldTip(fieldTip);
            // Setting planid again here keeps the account plan from staying empty after the user
            // clears it.
            resetQtTiePlanByAddDeductCalPage();
        } else {
            String accountMode = planObject.getString("accountmode");
            BasedataEdit control = getView().getControl("tieplanid");
            if (accountMode.equals("B")) {
                control.setMustInput(true);
                this.getView().setVisible(Boolean.TRUE, "tieplanid");
            }
            resetTiePlanByAddDeductCalPage();
        }
    }

    /**
     * 获取核算日期所在年度的日期范围（年初至年末）
     *
     * @return DateRange
     */
    private DateRange getSelectedDateRange() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date date = dataEntity.getDate("caldate");
        Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(date);
        Date endDayOfYear = WTCDateUtils.add(WTCDateUtils.add(beginDayOfYear, 1, 1), 6, -1);
        return DateRange.range(beginDayOfYear, endDayOfYear);
    }

    @Override
    public void afterCreateNewData(final EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        initPageData();
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operateKey, "add")) {
            BasedataEdit attFile = this.getView().getControl("attfile");
            attFile.click();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "delete")) {
            deleteCalPersons();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "calculate")) {
            //校验定额类型
            DynamicObjectCollection qtType = this.getModel().getEntryEntity("entryentity");
            if (WTCCollections.isEmpty(qtType)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请填写“定额类型”。",
                        "QTAddCalPlugin_0", "wtc-wtte-formplugin"));
                args.setCancel(true);
                return;
            }

            if (qtType.size() > DEFAULT_MAX_QUOTATYPE_SIZE) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("一次核算最高支持{0}个定额类型。", "QTAddCalPlugin_1", "wtc-wtte-formplugin",
                                DEFAULT_MAX_QUOTATYPE_SIZE));
                args.setCancel(true);
                return;
            }

            // 1、条件过滤参与计算人员
            Set<Long> idSet = (Set)this.getCache().get("ids", Set.class);
            boolean leastOne = CollectionUtils.isEmpty(idSet) || (idSet.size() == 1 && idSet.contains(0L));
            TargetCondition targetconditionap =
                (TargetCondition)this.getView().getControl("targetconditionap");
            String configJson = targetconditionap.getValue();
            // 1.1判断核算人员列表和条件表达式
            if (leastOne && configJson == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("“批量选择核算人员”"
                    + "和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                    "CalculateTaskPlugin_2", "wtc-wtte-formplugin"));
                args.setCancel(true);
                return;
            }
            // 未配置条件表达式时不再校验
            if (configJson == null || HRStringUtils.isEmpty(configJson)) {
                return;
            }
            // 1.3判断条件表达式是否有"等于/...的下级"的选项
            if (configJson.contains("is_or_isSub")) {
                this.getView().showTipNotification(ResManager
                    .loadKDString("暂不支持“等于/...的下级“，请选择其他选项。", "CalculateTaskPlugin_7",
                        "wtc-wtte-formplugin"));
                args.setCancel(true);
                return;
            }
            // 1.2校验条件表达式配置
            Map<String, Object> checkRes = JudgeConditionService.checkConfigJson(configJson);
            // checkConfigJson reports through a map; when its "isSucess" entry is Boolean.FALSE,
            // the "errorMsg" entry is shown and the operation is cancelled.
            if (checkRes.get("isSucess") == Boolean.FALSE) {
                this.getView().showErrorNotification(String.valueOf(checkRes.get("errorMsg")));
                args.setCancel(true);
                return;
            }
            RuleConditionInfo accessDto = null;
            // 把configJson解析为条件对象
            try {
                accessDto = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);
            } catch (Exception e) {
                // On a parse failure the error is only logged and the method returns without
                // setting cancel.
                logger.error("无法解析数据源配置表达式:%s", e.getMessage());
                return;
            }

            // 条件列表为空且未选择人员时不允许核算
            if (accessDto.getConditionList().size() == 0 && leastOne) {
                this.getView().showErrorNotification(ResManager.loadKDString("“批量选择核算人员”"
                        + "和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                    "CalculateTaskPlugin_2", "wtc-wtte-formplugin"));
                args.setCancel(true);
            }
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "addqttype")) {
            BasedataEdit attFile = this.getView().getControl("qttype");
            attFile.click();
        }

    }

    @Override
    public void afterF7Select(final AfterF7SelectEvent event) {
        BasedataEdit basedataEdit = (BasedataEdit)event.getSource();
        String fieldKey = basedataEdit.getFieldKey();
        if ("attfile".equals(fieldKey)) { // 人员选择
            ListSelectedRowCollection selectedRows = event.getListSelectedRowCollection();
            Object[] attFileIds = selectedRows.getPrimaryKeyValues();
            if (null == attFileIds || attFileIds.length == 0) {
                return;
            }

            if (AttCalculateService.buildPageCache(attFileIds, this.getCache())) {
                return;
            }
            ListShowParameter eva = new ListShowParameter();
            // The new list page's id is cached so that deleteCalPersons can find this list view
            // later and read its selected rows.
            this.getCache().put("subPageId", eva.getPageId());
            eva.getOpenStyle().setShowType(ShowType.InContainer);
            eva.getOpenStyle().setTargetKey("personflex");
            eva.setCustomParam("id", this.getCache().get("ids", Set.class));
            eva.setBillFormId("wtte_qtattfilebasequery");
            eva.setFormId("wtte_attfilebasequerylist");
            eva.setHasRight(true);
            this.getView().showForm(eva);
        } else if ("qttype".equals(fieldKey)) {
            // Only the field key changes between lookups; the grid "entryentity" and its field
            // "qttypeid" are fixed here.
            addQtTypeEntryEntity(event, getView(), "entryentity", "qttypeid");
        }
    }

    /**
     * 选择定额，添加分录
     *
     * @param event      事件
     * @param view       view
     * @param entityFile 分录标识
     * @param qtTypeFile 分录中页面控件标识
     */
    private void addQtTypeEntryEntity(AfterF7SelectEvent event, IFormView view, String entityFile, String qtTypeFile) {
        ListSelectedRowCollection selectedRows = event.getListSelectedRowCollection();
        Object[] qtTypeIds = selectedRows.getPrimaryKeyValues();

        if (null == qtTypeIds || qtTypeIds.length == 0) {
            return;
        }

        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(entityFile);
        int row = 0;
        if (entryEntity != null) {
            row = entryEntity.size();
        }
        // The rows are created and filled between beginInit and endInit, and the grid is redrawn
        // once through updateView at the end.
        model.beginInit();
        model.batchCreateNewEntryRow(entityFile, qtTypeIds.length);
        for (Object qtTypeId : qtTypeIds) {
            model.setValue(qtTypeFile, qtTypeId, row++);
        }
        model.endInit();
        view.updateView(entityFile);
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent event) {
        super.closedCallBack(event);
        final String actionId = event.getActionId();
        if (HRStringUtils.equals(actionId, "qtTaskCallBack")) {
            this.getCache().put("calsuccess", "true");
            QTTaskFormProcessorService.handleMsg4callback(this.getCache(), this.getView(), true);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final OperationResult operationResult = args.getOperationResult();
        final String operateKey = args.getOperateKey();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess() && "calculate".equals(operateKey)) {
            startTask();
        }
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent event) {
        super.beforeClosed(event);
        if (HRStringUtils.equalsIgnoreCase("true", this.getCache().get("calsuccess", String.class))
            && null != this.getView().getParentView()) {
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 获取pageCache，属性化
     * 
     * @return HRPageCache
     */
    private HRPageCache getCache() {
        return new HRPageCache(this.getPageCache());
    }

    /**
     * 初始化页面数据
     */
    private void initPageData() {
        // 默认带出当前用户有权限的组织
        long orgId =
            HRAuthService.getInstance().getUserHasPerOrgId("wtte_attcalculate", "wtte");
        this.getView().getModel().setValue("org", orgId);
        initFieldEditByAddDeductCalPage();
        // The first person list is opened without an "id" parameter, because no attendance file
        // has been picked yet; its page id is cached like every later list.
        ListShowParameter eva = new ListShowParameter();
        this.getCache().put("subPageId", eva.getPageId());
        eva.getOpenStyle().setShowType(ShowType.InContainer);
        eva.getOpenStyle().setTargetKey("personflex");
        eva.setBillFormId("wtte_qtattfilebasequery");
        eva.setFormId("wtte_attfilebasequerylist");
        eva.setHasRight(true);
        this.getView().showForm(eva);
    }

    /**
     * 删除选择计算人员的结果
     */
    private void deleteCalPersons() {
        IListView subView =
            (IListView)this.getView().getView(this.getCache().get("subPageId", String.class));
        if (HRObjectUtils.isEmpty(subView)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3", "wtc-wtte-formplugin"));
            return;
        }

        ListSelectedRowCollection selectedRows = subView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3", "wtc-wtte-formplugin"));
            return;
        }
        this.getCache().remove("delete");
        // Primary keys of the list rows are attendance-file ids, the same values stored in "ids".
        List<Long> delIdList = selectedRows.stream().map(item -> (Long)item.getPrimaryKeyValue())
            .collect(Collectors.toList());
        Set<Long> set = (Set)this.getCache().get("ids", Set.class);
        delIdList.forEach(set::remove);
        // personMap is keyed by the attendance file's boid rather than its id, so the ids are
        // first mapped to boids through AttFileF7Utils.
        List<Long> delBoIdList = AttFileF7Utils.getAttFileAuthList(delIdList).stream()
            .map(auth -> auth.getAttFile().getBoid()).collect(Collectors.toList());
        Map<Long, Map<String, Long>> detailMap = (Map)this.getCache().get("personMap", Map.class);
        delBoIdList.forEach(detailMap::remove);
        List<String> delStrBoIdList = delBoIdList.stream().map(String::valueOf).collect(Collectors.toList());
        // Each boid is removed both as a Long and as its String form, so an entry goes away
        // whichever of the two key types the cached map holds.
        delStrBoIdList.forEach(detailMap::remove);
        // The reduced set and map are written back, because changes to the objects read from the
        // cache are not stored until they are put again.
        this.getCache().put("ids", set);
        this.getCache().put("personMap", detailMap);
        // A new list page replaces the old one in personflex, filtered by the remaining ids, and
        // its page id becomes the new "subPageId".
        ListShowParameter eva = new ListShowParameter();
        this.getCache().put("subPageId", eva.getPageId());
        eva.getOpenStyle().setShowType(ShowType.InContainer);
        eva.getOpenStyle().setTargetKey("personflex");
        eva.setCustomParam("id", set);
        eva.setBillFormId("wtte_qtattfilebasequery");
        eva.setFormId("wtte_attfilebasequerylist");
        eva.setHasRight(true);
        this.getView().showForm(eva);
    }

    /**
     * Packs the whole form state into evnParams for the "wtte_qttie" distributed task: quota types
     * split into fixed and dynamic ids, the condition expression, the cached person ids, the year
     * range, the org, the plans, savestep and desc. The CloseCallBack placed in the map is the
     * same one passed to showProgress, which leads back to closedCallBack.
     */
    private void startTask() {
        // 数据准备
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        final Map<String, Object> evnParams = Maps.newHashMapWithExpectedSize(16);
        // 固定生成的定额类型
        evnParams.put("qttype", getFixTypeIdListByAddDeductCalPage());
        // 动态生成的定额类型
        evnParams.put("dyqttype", getDynTypeIdListByAddDeductCalPage());
        // 参与计算人员（条件过滤）
        TargetCondition targetConditionAp =
            (TargetCondition)this.getView().getControl("targetconditionap");
        String configJson = targetConditionAp.getValue();
        evnParams.put("configJson", configJson);
        evnParams.put("number", 0L);
        // 任务名称
        evnParams.put("name",
            ResManager.loadKDString("定额核算", "QTAddCalPlugin_100", "wtc-wtte-formplugin"));
        // 查询字段
        evnParams.put("needQueryColumn", getNeedQueryColumn());
        // 考勤档案
        evnParams.put("ids", getCache().get("ids", Set.class));
        DateRange selectedDateRange = getSelectedDateRange();
        //核算的开始结束时间
        evnParams.put("startdate", selectedDateRange.getBegin());
        evnParams.put("enddate", selectedDateRange.getEnd());
        //是否保存完成阶段数据
        evnParams.put("savestep", dataEntity.getBoolean("savestep"));
        //计算组织
        evnParams.put("orgId", dataEntity.getLong("org.id"));
        //定额核算账套方案
        evnParams.put("planid", dataEntity.getLong("planid.id"));
        //定额核算账套方案记账模式
        String accountModeStr = dataEntity.getString("planid.accountmode");
        // An empty account mode is sent as a single space rather than as an empty or null value.
        accountModeStr = WTCStringUtils.isEmpty(accountModeStr) ? " " : accountModeStr;
        evnParams.put("accountmode", accountModeStr);
        //定额核算挂接方案 如果为空走默认的挂接方案
        long tiePlanId = dataEntity.getLong("tieplanid.id");
        // getLong on an empty reference gives 0, and in that case the default tie plan is sent
        // instead.
        if (tiePlanId == 0) {
            tiePlanId = AccountPlanUtil.queryDefaultPlanId();
        }
        evnParams.put("tieplanid", tiePlanId);
        //定额任务描述
        evnParams.put("desc", dataEntity.getString("desc"));
        // 异步结束后回调
        CloseCallBack closeCallBack = new CloseCallBack(this, "qtTaskCallBack");
        evnParams.put("closeCallBack", closeCallBack);
        evnParams.put("enterType", "addCalculate");
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
            ResManager.loadKDString("定额核算", "QTCalculateService_0", "wtc-wtte-business"),
            "wtte_qttie", evnParams);
    }

    /**
     * Names the attendance-file fields the task queries for each person, joined into one
     * comma-separated string.
     */
    private String getNeedQueryColumn() {
        return WTCStringUtils.joinOnComma("id", "boid", "attperson.id",
            "atttag.id", "empposorgrel.id",
            "empposorgrel.position.id", "empposorgrel.job.id",
            "cmpemp.managingscope.id", "empposorgrel.company.id",
            "empposorgrel.adminorg.id", "attperson.agreedlocation.id",
            "org.id", "affiliateadminorg.id", "empgroup.id", "dependency.id",
            "dependencytype.id", "workplace.id",
            "atttag.attendstatus", "bsed", "bsled");
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent env) {
        String propName = env.getProperty().getName();
        if ("qttype".equals(propName)) {
            // 排除分录中已选择的定额类型
            QFilter qFilter = genInitFilterByGenModeByAddDeductCalPage();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                List<Long> ids =
                    entryEntity.stream().map(dy -> dy.getLong("qttypeid.id")).collect(Collectors.toList());
                // Example: with grid rows holding types 11 and 12, the lookup adds "id not in (11,
                // 12)", so the same type cannot be added twice.
                qFilter.and(new QFilter("id", "not in", ids));
            }
            env.addCustomQFilter(qFilter);
            ListShowParameter formShowParameter = (ListShowParameter)env.getFormShowParameter();
            formShowParameter.setUseOrgId(getView().getModel().getDataEntity().getLong("org.id"));
            //定额类型改为多选
            formShowParameter.setMultiSelect(true);
        } else if ("planid".equals(propName)) {
            // 定额核算账套方案按扣减链路的记账模式过滤
            QFilter qFilter = new QFilter("accounttype", "=", "C");
            qFilter.and(getAccountModeFilterByAddDeductCalPage());
            env.addCustomQFilter(qFilter);
        } else if ("tieplanid".equals(propName)) {
            // 挂接方案按账套类型过滤
            QFilter qFilter = new QFilter("accounttype", "=", "A");
            env.addCustomQFilter(qFilter);
        } else if ("attfile".equals(propName)) {
            ListShowParameter formShowParameter = (ListShowParameter)env.getFormShowParameter();
            DateRange selectedDateRange = getSelectedDateRange();
            // The year range is passed to the lookup as JSON under "dateScope".
            AttFileF7DateScope dateScope = new AttFileF7DateScope(selectedDateRange.getBegin(), selectedDateRange.getEnd(), false);
            formShowParameter.setCustomParam("dateScope", JSON.toJSONString(dateScope));

            // The cached ids are passed as preselected rows so that earlier choices show as
            // already checked; with no cache an empty array is passed.
            Set<Long> set = (Set)this.getCache().get("ids", Set.class);
            if (WTCCollections.isNotEmpty(set)) {
                formShowParameter.setSelectedRows(set.toArray());
            } else {
                formShowParameter.setSelectedRows(new Object[0]);
            }

            // 添加数据规则过滤
            QFilter permRuleQFilter = getPermRuleQFilter();
            // A null result adds no data-rule filter.
            if (permRuleQFilter != null) {
                env.addCustomQFilter(permRuleQFilter);
            }
            // 设置组织权限过滤
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_qttietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            AttFileQueryServiceImpl.getInstance()
                .setFileF7OrgPerm(formShowParameter, "wtte_qttietaskdetail", "wtte");

        }
    }

    /**
     * Reads the current user's data rule for the attfile property of "wtte_qttietaskdetail"
     * through HRCSMServiceImpl, with an empty extra-parameter map.
     */
    private QFilter getPermRuleQFilter() {
        IHRCSMService ihrcsmService = new HRCSMServiceImpl();

        return ihrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte",
            "wtte_qttietaskdetail", "attfile", "47150e89000000ac", new HashMap<>(1));
    }

    /**
     * 初始化挂接方案及账套方案字段
     */
    private void initFieldEditByAddDeductCalPage() {
        this.getView().setVisible(Boolean.TRUE, "tieplanid");
        BasedataEdit control = this.getView().getControl("tieplanid");
        // 初始化挂接方案必填
        control.setMustInput(true);
        resetQtTiePlanByAddDeductCalPage();
        resetTiePlanByAddDeductCalPage();
    }

    /**
     * 带出默认挂接方案
     */
    private void resetTiePlanByAddDeductCalPage() {
        // Also used by org changes and by the handling of a cleared tieplanid, so this field
        // always falls back to the same default plan.
        this.getView().getModel().setValue("tieplanid", AccountPlanUtil.queryDefaultPlanId());
    }

    /**
     * 带出默认定额扣减账套方案
     */
    private void resetQtTiePlanByAddDeductCalPage() {
        this.getView().getModel().setValue("planid", AccountPlanUtil.queryQuotaDefaultDeductPlanId());
    }

    /**
     * 定额核算账套方案的记账模式过滤条件
     *
     * @return 参数过滤条件
     */
    private QFilter getAccountModeFilterByAddDeductCalPage() {
        // Filter conditions come from QTCalculateService.
        return QTCalculateService.filterAccountModeOfDeductChain();
    }

    /**
     * 过滤生成方式不为空的定额类型
     *
     * @return 过滤条件
     */
    private QFilter genInitFilterByGenModeByAddDeductCalPage() {
        // Quota types without a gentype are excluded from the lookup, so every grid row has a
        // gentype for the fixed/dynamic split in startTask.
        return new QFilter("gentype", "is not null", null);
    }

    /**
     * 获取参与计算的定额类型列表（固定类型）
     *
     * @return       定额类型ID集合
     */
    private List<Long> getFixTypeIdListByAddDeductCalPage() {
        final DynamicObjectCollection qtTypeEntity = this.getView().getModel().getEntryEntity("entryentity");
        return qtTypeEntity.stream().filter(dy -> dy.getString("qttypeid.gentype").equals("A"))
            .map(dy -> dy.getLong("qttypeid.id")).collect(Collectors.toList());
    }

    /**
     * 获取参与计算的定额类型列表（动态类型）
     *
     * @return 定额类型ID集合
     */
    private List<Long> getDynTypeIdListByAddDeductCalPage() {
        final DynamicObjectCollection qtTypeEntity = this.getView().getModel().getEntryEntity("entryentity");
        return qtTypeEntity.stream().filter(dy -> dy.getString("qttypeid.gentype").equals("B"))
            .map(dy -> dy.getLong("qttypeid.id")).collect(Collectors.toList());
    }
}
