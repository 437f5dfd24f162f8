/*
 * Drives a form that starts a quota calculation. The user picks an organisation, a quota plan, a
 * linked accounting plan, a year or a month, and quota types in the entry grid. People are chosen
 * one by one through an attendance-file selector, or by a rule condition, or both. Chosen
 * attendance-file ids live in the page cache under "ids" and show in a list embedded in the
 * "personflex" container, whose page id is cached as "subPageId" so deletion can reach it. The
 * calculate operation is checked in beforeDoOperation, and only once it succeeds does
 * afterDoOperation build a parameter map and launch a progress task. That task's close callback
 * sets a "calsuccess" flag, which makes the form refresh its parent view when it closes.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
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
import kd.bos.form.field.FieldEdit;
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
 * Listens to its own toolbar and to F7 (selector) events on several base-data fields, and reads
 * the attendance and quota constant interfaces it implements.
 */
public class QTAddCalPlugin extends HRDataBaseEdit implements ClickListener,BeforeF7SelectListener, AfterF7SelectListener
        ,IAttCalculateConstants, QTCalculateConstants {
    private static final Log logger = LogFactory.getLog(QTAddCalPlugin.class);

	/**
	 * Upper limit on quota-type rows checked by the calculate operation; 50 rows pass, 51 are
	 * refused.
	 */
	private static final int DEFAULT_MAX_QUOTATYPE_SIZE=50;

    /**
     * Attaches this plugin as both before and after F7 listener on "attfile" and "qttype", because
     * both need extra filtering before the picker opens and must copy the picked rows back
     * afterwards. The two plan fields only need before-select filtering.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addItemClickListeners("toolbarap");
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

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // An organisation change puts both plans back to their defaults, so a plan picked under
        // the old organisation is not kept.
        if ("org".equals(name)) {
            resetTiePlanByAddCalPage();
            resetQtTiePlanByAddCalPage();
        } else if ("planid".equals(name)) {
            //定额方案被清空时恢复默认定额方案
            qtTiePlanChanged();
        } else if ("genmode".equals(name)){
            // The generation mode decides whether a year or a month is entered and which quota
            // types may be picked.
            changeGenModeView();
        } else if ("tieplanid".equals(name)){
            // Reads the new value directly; a cleared linked plan is refilled with the default, so
            // the field is not left empty.
            DynamicObject planObject = this.getView().getModel().getDataEntity().getDynamicObject("tieplanid");
            if (planObject == null){
                //关联核算方案不能为空
                resetTiePlanByAddCalPage();
            }
        }

    }

    /**
     * Acts only when the quota plan was cleared. It first clears any tip on the field (success,
     * null text), then refills the plan with the quota default.
     */
    private void qtTiePlanChanged() {
        DynamicObject planObject = this.getView().getModel().getDataEntity().getDynamicObject("planid");
        if(null == planObject){
            FieldTip fieldTip=new FieldTip();
            fieldTip.setSuccess(true);
            fieldTip.setTip(null);
            fieldTip.setFieldKey("planid");
            this.getView().showFieldTip(fieldTip);
            resetQtTiePlanByAddCalPage();
        }

    }

    /**
     * Mode "A" shows and requires the year field, while mode "B" shows and requires the month
     * field. Other values change nothing. The grid is emptied in both cases, because quota types
     * are filtered by a gentype equal to the mode, so rows picked under the other mode would not
     * match.
     */
    private void changeGenModeView() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String genMode = dataEntity.getString("genmode");
        if("A".equals(genMode)){
            changeCalMonthView(false);
            changeCalYearView(true);
            this.getModel().deleteEntryData("entryentity");
        }else if ("B".equals(genMode)){
            changeCalYearView(false);
            changeCalMonthView(true);
            this.getModel().deleteEntryData("entryentity");
        }
    }

    /**
     * 获取用户选择的查询月份或年范围
     * @return 可能的范围格式是[月初,月末]或[年初,年末]
     */
    private DateRange getSelectedDateRange() {
        // Mode "A" yields the whole year of "caldate". Any other value, null included, yields the
        // month of "calmonth".
        DynamicObject dataEntity=this.getModel().getDataEntity();
        String genMode = dataEntity.getString("genmode");
        if("A".equals(genMode)){
            Date date = dataEntity.getDate("caldate");
            // Starts from the first day of the year, steps forward, then steps back once, so the
            // range ends on the year's last day.
            Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(date);
            Date add = WTCDateUtils.add(beginDayOfYear, 1, 1);
            Date endDayOfYear = WTCDateUtils.add(add, 6, -1);
            return DateRange.range(beginDayOfYear, endDayOfYear);
        }else {
            Date date = dataEntity.getDate("calmonth");
            // Example for a month of 30 days: any day in it gives day 1, then the first day of the
            // next month, then minus one day gives day 30. The range is [day 1, day 30].
            Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(date);
            Date beginDayOfNextMonth = WTCDateUtils.add(beginDayOfMonth, Calendar.MONTH, 1);
            Date endDayOfMonth = WTCDateUtils.addDays(beginDayOfNextMonth, -1);
            return DateRange.range(beginDayOfMonth, endDayOfMonth);
        }
    }

    /**
     * Whether shown or hidden, the field is reset to the first day of the current year. A hidden
     * field therefore still holds a value.
     */
    private void changeCalYearView(boolean show) {
        ((FieldEdit)this.getControl("caldate")).setMustInput(show);
        this.getView().setVisible(show,"caldate");
        this.getModel().setValue("caldate",WTCDateUtils.getBeginDayOfYear());
    }

    /**
     * Like the year variant, this always resets the value, here to the first day of the current
     * month.
     */
    private void changeCalMonthView(boolean show) {
        ((FieldEdit)this.getControl("calmonth")).setMustInput(show);
        this.getView().setVisible(show,"calmonth");
        this.getModel().setValue("calmonth",WTCDateUtils.getBeginDayOfMonth());
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Fills defaults and opens the empty person list once the new form data exists.
        super.afterCreateNewData(eventObject);
        initPageData();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key is compared ignoring case, so "Add" and "add" take the same branch.
        String operateKey=((FormOperate) args.getSource()).getOperateKey();
        if(HRStringUtils.equalsIgnoreCase(operateKey,"add")) {
            // "add" opens the attendance-file selector by clicking its field. The chosen rows
            // arrive later in afterF7Select.
            BasedataEdit attFile = (BasedataEdit)this.getView().getControl("attfile");
            attFile.click();
        }else if(HRStringUtils.equalsIgnoreCase(operateKey,"delete")){
            deleteCalPersons();
        }else if (HRStringUtils.equalsIgnoreCase(operateKey, "calculate")) {
            // Each check below shows a message and cancels, so afterDoOperation never sees a
            // successful "calculate" and no task starts.
            DynamicObjectCollection qtType = this.getModel().getEntryEntity("entryentity");
            if (WTCCollections.isEmpty(qtType)){
                this.getView().showErrorNotification(ResManager.loadKDString("请填写“定额类型”。",
                        "QTAddCalPlugin_0", "wtc-wtte-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
			if(qtType.size() > DEFAULT_MAX_QUOTATYPE_SIZE){
				this.getView().showErrorNotification(ResManager.loadKDString("一次核算最高支持{0}个定额类型。",
						"QTAddCalPlugin_1",
						"wtc-wtte-formplugin",
						DEFAULT_MAX_QUOTATYPE_SIZE
				));
				args.setCancel(true);
				return;
			}

            // "ids" holds the attendance-file ids picked by hand. A set that is null, empty, or
            // holds only 0 counts as no one picked.
            Set<Long> idSet = this.getCache().get("ids", Set.class);
            boolean leastOne = CollectionUtils.isEmpty(idSet)
                    || (idSet.size() == 1 && idSet.contains(0L));
            TargetCondition targetconditionap = this.getView().getControl("targetconditionap");
            String configJson = targetconditionap.getValue();
            // The calculate is refused only when nobody is picked and no condition value exists at
            // all. An existing but empty condition is checked further below.
            if (leastOne && configJson == null) {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "“批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                        "CalculateTaskPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            if (configJson != null && !HRStringUtils.isEmpty(configJson)) {
                // The condition JSON is searched as plain text for this operator key, so any use
                // of it anywhere in the condition is refused.
                if (configJson.contains("is_or_isSub")) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "暂不支持“等于/...的下级“，请选择其他选项。", "CalculateTaskPlugin_7",
                            "wtc-wtte-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // The check result is a map; its "errorMsg" entry is shown when "isSucess" is
                // false.
                Map<String, Object> checkRes = JudgeConditionService.checkConfigJson(configJson);
				/* 条件校验失败时返回错误提示 */
                if (checkRes.get("isSucess") == java.lang.Boolean.FALSE) {
                    this.getView().showErrorNotification(String.valueOf(checkRes.get("errorMsg")));
                    args.setCancel(true);
                    return;
                }
                RuleConditionInfo accessDto;
                try {
                    // A condition that cannot be parsed is only logged, and the method returns
                    // here without setting cancel.
                    accessDto = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);
                } catch (Exception e) {
                    logger.error("无法解析数据源配置表达式:%s", e.getMessage());
                    return;
                }

                // A parsed condition with no entries counts as empty, so it still needs at least
                // one person picked by hand.
                if (accessDto.getConditionList().size() == 0 && (leastOne)) {
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "“批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                            "CalculateTaskPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
        }else if (HRStringUtils.equalsIgnoreCase(operateKey, "addqttype")) {
            // "addqttype" opens the quota-type selector; rows picked there are appended in
            // afterF7Select.
            BasedataEdit attFile = (BasedataEdit)this.getView().getControl("qttype");
            attFile.click();
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent event) {
        BasedataEdit basedataEdit = (BasedataEdit)event.getSource();
        String fieldKey = basedataEdit.getFieldKey();
        if ("attfile".equals(fieldKey)) {
            ListSelectedRowCollection selectedRows = event.getListSelectedRowCollection();
            // Closing the selector with nothing picked leaves the cache and the embedded list as
            // they were.
            Object[] attFileIds = selectedRows.getPrimaryKeyValues();
            if (null == attFileIds || attFileIds.length == 0) {
                return;
            }
            // The picked ids are merged into the page cache by the service. When it returns true,
            // the embedded list is not reopened.
            if (AttCalculateService.buildPageCache(attFileIds, getCache())) {
                return;
            }
            // A fresh list parameter has a new page id. That id is cached as "subPageId" before
            // showing, so deleteCalPersons can find this list view.
            ListShowParameter evaParam = new ListShowParameter();
            getCache().put("subPageId", evaParam.getPageId());
            evaParam.getOpenStyle().setShowType(ShowType.InContainer);
            evaParam.getOpenStyle().setTargetKey("personflex");
            // The list is opened with the full cached id set, not just the newly picked rows.
            evaParam.setCustomParam("id", getCache().get("ids", Set.class));
            evaParam.setBillFormId("wtte_qtattfilebasequery");
            evaParam.setFormId("wtte_attfilebasequerylist");
            evaParam.setHasRight(true);
            this.getView().showForm(evaParam);
        }else if ("qttype".equals(fieldKey)){
            addQtTypeEntryEntity(event, this.getView(), "entryentity", "qttypeid");
        }
    }

    /**
     * Appends one grid row per picked quota type and writes the id into the given field. Existing
     * rows are kept.
     */
    private void addQtTypeEntryEntity(AfterF7SelectEvent event, IFormView view, String entityFile, String qtTypeFile) {
        ListSelectedRowCollection selectedRows = event.getListSelectedRowCollection();
        Object[] qtTypeIds = selectedRows.getPrimaryKeyValues();
        if (null == qtTypeIds || qtTypeIds.length == 0) {
            return;
        }
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(entityFile);
        // New rows are created after the existing ones, so numbering starts at the old size. With
        // 2 existing rows and 3 picked ids, rows 2, 3 and 4 get the ids in order.
        int row=0;
        if (entryEntity!=null){
            row=entryEntity.size();
        }
        // Values are written inside the beginInit/endInit bracket, and the grid is then redrawn
        // explicitly with updateView.
        model.beginInit();
        model.batchCreateNewEntryRow(entityFile,qtTypeIds.length);
        for(Object qtTypeId :qtTypeIds){
            model.setValue(qtTypeFile, qtTypeId,row++);
        }
        model.endInit();
        view.updateView(entityFile);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // The action id matches the CloseCallBack built in startTask. The flag written here is
        // read by beforeClosed.
        if(HRStringUtils.equals(actionId, "qtTaskCallBack")) {
            this.getCache().put("calsuccess", "true");
            QTTaskFormProcessorService.handleMsg4callback(this.getCache(),
                    this.getView(), true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // A task starts only after a successful "calculate". A cancel in beforeDoOperation or a
        // failed result skips it.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            if ("calculate".equals(operateKey)) {
                startTask();
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // A parent view exists only when this form was opened from another page. It is told to run
        // "refresh", and the action is sent to it so it takes effect there.
        if (HRStringUtils.equalsIgnoreCase("true", this.getCache().get("calsuccess", String.class))) {
            // 为了使父页面数据刷新，添加下面的2行代码
            if (null != this.getView().getParentView()) {
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * Every call wraps the same underlying page cache, so separate calls see the same keys.
     */
    private HRPageCache getCache() {
        return new HRPageCache(getPageCache());
    }

    private void initPageData() {
        // The organisation defaults to one the user has permission for in the
        // attendance-calculation app.
        long orgId = HRAuthService.getInstance().getUserHasPerOrgId("wtte_attcalculate", "wtte");
        this.getView().getModel().setValue("org", orgId);
        this.initFieldEditByAddCalPage();
        // Opens the embedded person list with no "id" parameter and caches its page id, as the
        // later reopenings do.
        ListShowParameter evaParam = new ListShowParameter();
        getCache().put("subPageId", evaParam.getPageId());
        evaParam.getOpenStyle().setShowType(ShowType.InContainer);
        evaParam.getOpenStyle().setTargetKey("personflex");
        evaParam.setBillFormId("wtte_qtattfilebasequery");
        evaParam.setFormId("wtte_attfilebasequerylist");
        evaParam.setHasRight(true);
        this.getView().showForm(evaParam);
    }

    private void deleteCalPersons(){
        // The list view is found through the cached "subPageId". If there is none, or no row is
        // selected, a tip is shown and nothing changes.
        IListView subView = (IListView)this.getView().getView(getCache().get("subPageId", String.class));
        if (HRObjectUtils.isEmpty(subView)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择一行数据",
                    "CalculateTaskPlugin_3", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        ListSelectedRowCollection selectedRows = subView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择一行数据",
                    "CalculateTaskPlugin_3", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        getCache().remove("delete");
        // The selected rows' primary keys are attendance-file ids. They are removed from the
        // cached "ids" set.
        List<Long> delIdList = selectedRows.stream().map(item ->(Long)item.getPrimaryKeyValue()).collect(Collectors.toList());
        Set<Long> set = getCache().get("ids", Set.class);
        delIdList.forEach(set::remove);
        // The ids are mapped to their attendance-file boids, which are the keys of the cached
        // "personMap".
        List<Long> delBoIdList = AttFileF7Utils.getAttFileAuthList(delIdList).
                stream().map(auth -> auth.getAttFile().getBoid()).collect(Collectors.toList());
        Map<Long, Map<String, Long>> detailMap = getCache().get("personMap", Map.class);
        delBoIdList.forEach(detailMap::remove);
        // Each boid is removed under both its Long and its String form, so the entry is dropped
        // whichever key type the cached map holds.
        List<String> delStrBoIdList = delBoIdList.stream().map(id -> String.valueOf(id)).collect(Collectors.toList());
        delStrBoIdList.forEach(detailMap::remove);
        // The changed collections are written back, since the cache holds its own copy apart from
        // these local variables.
        getCache().put("ids", set);
        getCache().put("personMap", detailMap);
        // The list is reopened with the reduced set under a new page id, and that id replaces the
        // old "subPageId".
        ListShowParameter evaParam = new ListShowParameter();
        getCache().put("subPageId", evaParam.getPageId());
        evaParam.getOpenStyle().setShowType(ShowType.InContainer);
        evaParam.getOpenStyle().setTargetKey("personflex");
        evaParam.setCustomParam("id", set);
        evaParam.setBillFormId("wtte_qtattfilebasequery");
        evaParam.setFormId("wtte_attfilebasequerylist");
        evaParam.setHasRight(true);
        this.getView().showForm(evaParam);
    }

    private void startTask() {
        DynamicObject dataEntity=this.getView().getModel().getDataEntity();
        Map<String, Object> evnParams = Maps.newHashMapWithExpectedSize(16);
        // Only one of "qttype" and "dyqttype" holds ids: the first for mode "A", the second for
        // mode "B". The other is an empty list.
        evnParams.put("qttype", getFixTypeIdListByAddCalPage());//前台定额类型ids
        evnParams.put("dyqttype", getDynTypeIdListByAddCalPage());//前台定额类型ids
        TargetCondition targetConditionAp = this.getView().getControl("targetconditionap");
        String configJson = targetConditionAp.getValue();
        evnParams.put("configJson",configJson);
        // The task gets the fixed number 0 and a localised name.
        evnParams.put("number",0L);
        evnParams.put("name", ResManager.loadKDString("定额核算", "QTAddCalPlugin_100", "wtc-wtte-formplugin", new Object[0]) );
        evnParams.put("needQueryColumn",getNeedQueryColumn());
        evnParams.put("ids", this.getCache().get("ids", Set.class));
        // The start and end dates come from the same year or month range the attendance-file
        // selector is limited to.
        DateRange selectedDateRange = getSelectedDateRange();
        evnParams.put("startdate",selectedDateRange.getBegin());
        evnParams.put("enddate",selectedDateRange.getEnd());
        evnParams.put("savestep",dataEntity.getBoolean("savestep"));
        evnParams.put("orgId", dataEntity.getLong("org.id"));
        evnParams.put("planid", dataEntity.getLong("planid.id"));
        long tiePlanId = dataEntity.getLong("tieplanid.id");
        // A linked plan id of 0 means the field is empty, so the default accounting plan id is
        // sent instead.
        if (tiePlanId == 0L){
            tiePlanId = AccountPlanUtil.queryDefaultPlanId();
        }
        evnParams.put("tieplanid", tiePlanId);
        evnParams.put("accountmode", dataEntity.getString("planid.accountmode"));
        evnParams.put("desc", dataEntity.getString("desc"));
        // The callback id "qtTaskCallBack" routes the progress form's close to closedCallBack. It
        // is both put in the parameters and passed to showProgress.
        CloseCallBack closeCallBack = new CloseCallBack(this, "qtTaskCallBack");
        evnParams.put("closeCallBack",closeCallBack);
        evnParams.put("enterType", "addCalculate");
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
                ResManager.loadKDString("定额核算", "QTCalculateService_0", "wtc-wtte-business", new Object[0]),
                "wtte_qttie", evnParams);
    }

    /**
     * Comma-joined list of attendance-file property paths, sent to the task as "needQueryColumn".
     */
    private String getNeedQueryColumn() {
        return WTCStringUtils.joinOnComma("id", "boid", "attperson.id",
                "atttag.id",
                "empposorgrel.id", "empposorgrel.position.id",
                "empposorgrel.job.id",
                "cmpemp.managingscope.id",
                "empposorgrel.company.id",
                "empposorgrel.adminorg.id",
                "attperson.agreedlocation.id",
                "org.id", "affiliateadminorg.id",
                "empgroup.id", "dependency.id",
                "dependencytype.id", "workplace.id",
                "atttag.attendstatus", "bsed", "bsled");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent env) {
        String propName = env.getProperty().getName();
        // Quota types are limited to the gentype matching the generation mode. Types already in
        // the grid are excluded, so no type is added twice, and the picker allows multiple
        // selection under the form's organisation.
        if ("qttype".equals(propName)) {
            QFilter qFilter = genInitFilterByGenModeByAddCalPage();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)){
                List<Long> ids = entryEntity.stream()
                        .map(dy -> dy.getLong("qttypeid.id"))
                        .collect(Collectors.toList());
                qFilter.and(new QFilter("id", "not in", ids));
            }
            env.addCustomQFilter(qFilter);
            ListShowParameter formShowParameter = (ListShowParameter)env.getFormShowParameter();
            formShowParameter.setUseOrgId(this.getView().getModel().getDataEntity().getLong("org.id"));
            formShowParameter.setMultiSelect(true);
        }else if ("planid".equals(propName)){
            // Quota plans need account type "C" and an account mode from the service's filter.
            // Linked plans below need account type "A".
            QFilter qFilter = new QFilter("accounttype","=","C");
            qFilter.and(getAccountModeFilterByAddCalPage());
            env.addCustomQFilter(qFilter);
        }else if ("tieplanid".equals(propName)){
            QFilter qFilter = new QFilter("accounttype","=","A");
            env.addCustomQFilter(qFilter);
        }else if ("attfile".equals(propName)) {
            ListShowParameter formShowParameter = (ListShowParameter)env.getFormShowParameter();
            // Attendance files are limited to the selected year or month. The range is passed as
            // JSON in the "dateScope" parameter.
            DateRange selectedDateRange = getSelectedDateRange();
            AttFileF7DateScope dateScope = new AttFileF7DateScope(selectedDateRange.getBegin(),
                    selectedDateRange.getEnd(),false);
            formShowParameter.setCustomParam("dateScope", JSON.toJSONString(dateScope));
            // Ids already picked are shown as selected in the picker. An empty array is passed
            // when none are cached.
            Set<Long> set = getCache().get("ids", Set.class);
            if (WTCCollections.isNotEmpty(set)) {
                formShowParameter.setSelectedRows(set.toArray());
            } else {
                formShowParameter.setSelectedRows(new Object[0]);
            }
            // A data-permission rule is added only when the permission service returns one.
            QFilter permRuleQFilter = this.getPermRuleQFilter();
            if (permRuleQFilter != null) {
                env.addCustomQFilter(permRuleQFilter);
            }
            // The organisation permission of the picker is set from the task-detail entity's
            // "attfile.affiliateadminorg" field in the "wtte" app.
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_qttietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter, "wtte_qttietaskdetail", "wtte");
        }

    }


    /**
     * Asks the permission service for the current user's data rule on the "attfile" property of
     * the task-detail entity, with an empty extra-parameter map. The caller treats a null result
     * as no rule.
     */
    private QFilter getPermRuleQFilter() {
        IHRCSMService ihrcsmService = new HRCSMServiceImpl();
        QFilter personPermQFilter = ihrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                "wtte", "wtte_qttietaskdetail", "attfile",
                "47150e89000000ac", new HashMap<>(1));
        return personPermQFilter;
    }

    /**
     * 初始化页面的核算方案自动填充默认值
     */
    private void initFieldEditByAddCalPage() {
        // Fills the quota plan first, then the linked plan, each with its default.
        resetQtTiePlanByAddCalPage();
        this.resetTiePlanByAddCalPage();
    }

    /**
     * 根据关联核算方案筛选默认值重新给关联核算方案赋值
     */
    private void resetTiePlanByAddCalPage() {
        this.getView().getModel().setValue("tieplanid", AccountPlanUtil.queryDefaultPlanId());
    }

    /**
     * 根据定额方案筛选默认值重新给定额方案赋值
     */
    private void resetQtTiePlanByAddCalPage() {
        this.getView().getModel().setValue("planid", AccountPlanUtil.queryQuotaDefaultPlanId());
    }

    private QFilter getAccountModeFilterByAddCalPage() {
        return QTCalculateService.filterAccountModeOfGenChainAndFullChain();
    }

    /**
     * 按生成方式构建定额类型的过滤条件
     */
    private QFilter genInitFilterByGenModeByAddCalPage() {
        // Mode "A" filters for gentype "A". Any other mode, null included, filters for gentype
        // "B".
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String genMode = dataEntity.getString("genmode");
        if ("A".equals(genMode)) {
            return new QFilter("gentype", "=", "A");
        }
        return new QFilter("gentype", "=", "B");
    }

    /**
     * 生成方式不为A时，定额类型列表为空
     */
    private List<Long> getFixTypeIdListByAddCalPage() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String genMode = dataEntity.getString("genmode");
        DynamicObjectCollection qtTypeEntity = this.getView().getModel().getEntryEntity("entryentity");
            List<Long> qtTypeIds = qtTypeEntity.stream()
                    .map(dy -> dy.getLong("qttypeid.id"))
                    .collect(Collectors.toList());
        // The grid ids are always read, but they are returned only for mode "A". Otherwise an
        // empty list is returned.
        return "A".equals(genMode)?qtTypeIds:new ArrayList<Long>(16);

    }

    /**
     * 生成方式不为B时，动态定额类型列表为空
     */
    private List<Long> getDynTypeIdListByAddCalPage() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String genMode = dataEntity.getString("genmode");
        DynamicObjectCollection qtTypeEntity = this.getView().getModel().getEntryEntity("entryentity");
        List<Long> qtTypeIds = qtTypeEntity.stream()
                .map(dy -> dy.getLong("qttypeid.id"))
                .collect(Collectors.toList());
        // Mirrors the fixed-type method: the ids are returned for mode "B", and an empty list is
        // returned otherwise.
        return "B".equals(genMode) ? qtTypeIds : new ArrayList<Long>(16);
    }
}
