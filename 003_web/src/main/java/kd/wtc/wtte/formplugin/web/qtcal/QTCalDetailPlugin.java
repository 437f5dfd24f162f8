/*
 * Runs the detail form of one quota calculation task of type "wtte_qttie". When the form is
 * created, it fills the header from the task record and from the calculation record for its
 * account mode, puts file counts into the tab captions, and lists the quota types. Selecting a tab
 * embeds a rimless list of task details filtered by a show-type code, and stores that list's page
 * id in the view page cache so the export operations can forward to it. The recalculation
 * operations first check that the current user created the task, then open a progress dialog. When
 * that dialog closes, the callback refreshes the parent view and passes messages to
 * QTTaskFormProcessorService.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.qt.QTTaskFormProcessorService;
import kd.wtc.wtte.common.constants.QTCalculateConstants;

/**
 * Edit plugin that also listens for tab selection, so the detail lists are built only when their
 * tab is selected.
 */
public class QTCalDetailPlugin extends HRDataBaseEdit implements TabSelectListener, QTCalculateConstants {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without this listener tabSelected never fires, and the result tabs would stay empty.
        Tab tabAp = this.getView().getControl("tabap");
        tabAp.addTabSelectListener(this);
        this.addClickListeners("toolbarap");
        this.addItemClickListeners("toolbarap");
        // Replaces the standard detail view of the task field with the custom task view opened in
        // beforeTaskViewDetail.
        BasedataEdit taskCtrl = (BasedataEdit) this.getControl("taskid");
        taskCtrl.addBeforeF7ViewDetailListener(this::beforeTaskViewDetail);
    }

    private void beforeTaskViewDetail(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
        // Cancelling stops the platform from opening the default basedata page. The task view
        // "wtte_qttietaskview" is opened instead, with a caption built from the task version.
        beforeF7ViewDetailEvent.setCancel(true);
        // Relies on taskid having been set on the model by initLogPageData during
        // afterCreateNewData.
        DynamicObject task = this.getModel().getDataEntity().getDynamicObject("taskid");
        long taskId = task.getLong("id");
        String version = task.getString("version");
        String caption = TaskDetailShowUtils.genCaption(version);
        TaskDetailShowUtils.showTaskDetail(this.getView(), "wtte_qttietaskview", taskId,
                "wtte_qttie", caption);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // Both panels start collapsed, so the result tabs get the space when the form opens.
        Container baseInfo = this.getView().getControl("baseinfo");
        baseInfo.setCollapse(true);
        Container qtTypeFlex = this.getView().getControl("flexpanelap1");
        qtTypeFlex.setCollapse(true);
        // Fills the model and the tab captions here, so they are ready before data binding reads
        // taskid.
        initLogPageData();
    }

    @Override
    public void afterBindData(EventObject evn) {
        // Overwrites the number shown on the task basedata with the version of the task loaded by
        // the "taskid" custom parameter. updateView then makes the field show that version instead
        // of the stored number.
        DynamicObject task = this.getModel().getDataEntity().getDynamicObject("taskid");
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long taskId = (Long) parameter.getCustomParam("taskid");
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper
                .loadTaskByTaskId("wtte_qttie", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        task.set("number", wtcTaskEntity.getVersion());
        this.getView().updateView("taskid");
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Maps each tab key to a show-type code for the embedded list: success "1", fail "2", not
        // run "3", all "4". Any other tab key does nothing. Each selection shows the list again
        // and replaces the stored page id.
        Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskid");
        String tabKey = tabSelectEvent.getTabKey();
        switch (tabKey) {
            case "successaccounttab":
                showCalculateLogList("successaccounttab", taskId, "1");
                break;
            case "failaccounttab":
                showCalculateLogList("failaccounttab", taskId, "2");
                break;
            case "notaccounttab":
                showCalculateLogList("notaccounttab", taskId, "3");
                break;
            case "accounttab":
                showCalculateLogList("accounttab", taskId, "4");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Runs only when the operation returned a result and that result succeeded; a null result
        // is ignored.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "calall":
                    // Full recalculation loads every detail row of the task only to check that it
                    // is not empty. When there are no rows it shows an error and stops before any
                    // progress dialog opens.
                    long taskId = this.getModel().getDataEntity().getLong("taskid.id");
                    List<Map<String, Object>> taskDetails = WTCTaskServiceHelper
                            .batchTaskDetailByTaskIdToMap("wtte_qttie", taskId);
                    if (CollectionUtils.isEmpty(taskDetails)) {
                        this.getView().showErrorNotification(ResManager
                                .loadKDString("不存在核算人员", "CalculateLogPlugin_0", "wtc-wtte-formplugin"));
                        return;
                    }
                    executeTask(taskDetails, true);
                    break;
                case "calselect":
                    // Partial recalculation uses the selected detail maps kept under "idset" in
                    // the page cache. If that entry is absent or empty, an error is shown.
                    List<Map<String, Object>> details = this.getCache().get("idset", List.class);
                    if (CollectionUtils.isEmpty(details)) {
                        this.getView().showErrorNotification(
                                ResManager.loadKDString("未选择核算人员。", "CalculateLogPlugin_1", "wtc-wtte-formplugin"));
                        return;
                    }
                    executeTask(details, false);
                    break;
                case "export":
                    // Forwards the export to the list embedded by showCalculateLogList through the
                    // stored page id. If no tab has been shown, or that page no longer exists,
                    // nothing happens. sendFormAction pushes the queued operation of the other
                    // view to the client.
                    IFormView pageView = this.getView().getView(this.getView().getPageCache().get("pageId"));
                    if (null != pageView) {
                        pageView.invokeOperation("exportlist");
                        this.getView().sendFormAction(pageView);
                    }
                    break;
                case "exportdetails":
                    IFormView detailPage = this.getView().getView(this.getView().getPageCache().get("pageId"));
                    if (null != detailPage) {
                        detailPage.invokeOperation("exportdetails");
                        this.getView().sendFormAction(detailPage);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 执行任务
     */
    private void executeTask(List<Map<String, Object>> list, boolean isAll) {
        // Loads the task again to read its creator. A creator id of 0, or one that differs from
        // the current user, is rejected. For example, creator 1001 and current user 1002 show the
        // error, and no dialog opens.
        long oldTaskId = this.getModel().getDataEntity().getLong("taskid.id");
        WTCTaskRepository tieTaskRepository = WTCTaskInstanceHelper.getRepository("wtte_qttie");
        WTCTaskEntity wtcTaskEntity = tieTaskRepository.loadTaskByTaskId(oldTaskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        long creatorId = wtcTaskEntity.getCreatorId();
        long currUserId = RequestContext.get().getCurrUserId();
        if (creatorId == 0L || creatorId != currUserId) {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("只能重算自己创建的定额核算。", "QTCalculateListPlugin_1", "wtc-wtte-formplugin"));
            return;
        }
        // The "calVersion" custom parameter is formatted into the description of the progress
        // dialog.
        String preVersion = (String) this.getView().getFormShowParameter().getCustomParam("calVersion");
        // The parameters default to a full rerun. For a partial rerun, the enter type and
        // description are overwritten and the selected detail list is added. A full rerun sends no
        // list.
        Map<String, Object> evnParams = new HashMap<>(16);
        evnParams.put("enterType", "detailRecalculationAll");
        evnParams.put("oldTaskId", oldTaskId);
        // The same callback object goes into the parameters and into showProgress. Its action id
        // "taskCallBack" is what closedCallBack matches.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        evnParams.put("closeCallBack", closeCallBack);
        evnParams.put("desc",
                ResManager.loadKDString("重算%s。", "CalculateLogPlugin_3", "wtc-wtte-formplugin", preVersion));
        // The account mode comes from the plan on the model, not from the form's custom parameter.
        evnParams.put("accountmode", this.getModel().getDataEntity().getString("planid.accountmode"));
        if (!isAll) {
            String desc = ResManager.loadKDString("部分重算%s。", "CalculateLogPlugin_4", "wtc-wtte-formplugin", preVersion);
            evnParams.put("enterType", "detailRecalculationPart");
            evnParams.put("desc", desc);
            evnParams.put("detail", list);
        }
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
                ResManager.loadKDString("定额核算", "QTCalculateService_0", "wtc-wtte-business"), "wtte_qttie", evnParams);
    }

    /**
     * Embeds the generic rimless list form in the container whose key matches the tab key. For a
     * full-chain account mode it shows "wtte_qttietaskdetail", otherwise "wtte_qtdctietaskdetail".
     * The task id, show type and tab key are passed as custom parameters to the list.
     */
    public void showCalculateLogList(String targetKey, Long taskId, String type) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Here the account mode is read from the form show parameter, unlike executeTask, which
        // reads it from the plan.
        String accountMode = (String) parameter.getCustomParam("accountmode");
        ListShowParameter accountParam = new ListShowParameter();
        accountParam.getOpenStyle().setShowType(ShowType.InContainer);
        accountParam.getOpenStyle().setTargetKey(targetKey);
        accountParam.setCustomParam("taskid", taskId);
        accountParam.setCustomParam("showtype", type);
        accountParam.setCustomParam("tabap", targetKey);
        accountParam.setShowTitle(false);
        accountParam.setBillFormId(QTAccountModeHelper.isFullChain(accountMode) ? "wtte_qttietaskdetail" : "wtte_qtdctietaskdetail");
        accountParam.setFormId("wtbs_rimlesslist");
        // The tab key goes into this plugin's page cache. The list page id goes into the view page
        // cache, where the export branches read it. Each call overwrites the page id, so exports
        // act on the tab shown most recently.
        this.getCache().put("tabKey", targetKey);
        this.getView().getPageCache().put("pageId", accountParam.getPageId());
        this.getView().showForm(accountParam);
        this.getView().updateView();
    }

    /**
     * Builds a new wrapper on each call over the same page cache, so values put through one
     * wrapper can be read through another.
     */
    private HRPageCache getCache() {
        return new HRPageCache(this.getPageCache());
    }

    /**
     * 初始化页签和基本信息页面的参数
     */
    private void initLogPageData() {
        // The task record supplies the file counts for the tab captions and the error cause. The
        // calculation record loaded below supplies the remaining header fields.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long taskId = (Long) parameter.getCustomParam("taskid");
        String accountMode = (String) parameter.getCustomParam("accountmode");
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository("wtte_qttie");
        DynamicObject wtcTaskEntity = repository.loadTaskDynByTaskId(taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        // Captions are set by position, so tabs 0 to 3 must stay in the order executed, success,
        // failed, not run. For example, a succeedattfile value of 12 makes tab 1 read "成功（12）".
        Tab tab = this.getView().getControl("tabap");
        ((TabPage) tab.getItems().get(0)).setText(new LocaleString(
                ResManager.loadKDString("执行档案数（%s）", "CalculateLogPlugin_5", "wtc-wtte-formplugin", wtcTaskEntity.get("runattfile"))));
        ((TabPage) tab.getItems().get(1)).setText(new LocaleString(
                ResManager.loadKDString("成功（%s）", "CalculateLogPlugin_6", "wtc-wtte-formplugin", wtcTaskEntity.get("succeedattfile"))));
        ((TabPage) tab.getItems().get(2)).setText(new LocaleString(
                ResManager.loadKDString("失败（%s）", "CalculateLogPlugin_7", "wtc-wtte-formplugin", wtcTaskEntity.get("failedattfile"))));
        ((TabPage) tab.getItems().get(3)).setText(new LocaleString(
                ResManager.loadKDString("未执行档案数（%s）", "CalculateLogPlugin_8", "wtc-wtte-formplugin", wtcTaskEntity.get("notrunattfile"))));
        // An optional "tabKey" custom parameter selects the tab that opens first.
        String tabKey = (String) parameter.getCustomParam("tabKey");
        if (HRStringUtils.isNotEmpty(tabKey)) {
            tab.activeTab(tabKey);
        }
        // 获取定额核算基本信息
        DynamicObject result = QTAccountModeHelper.getDaoByAccountMode(accountMode).loadDynamicObject(new QFilter("taskid", "=", taskId));
        // Copies fields from the record that the account-mode DAO found for this task id into the
        // header.
        this.getModel().getDataEntity().set("taskid", result.getDynamicObject("taskid"));
        this.getModel().getDataEntity().set("savestep", result.get("savestep"));
        this.getModel().getDataEntity().set("planid", result.get("planid"));
        this.getModel().getDataEntity().set("org", result.get("org"));
        // The begin date goes into both the year field and the month field. hideBeginDateCTRL then
        // hides one of them, so only one is visible.
        this.getModel().getDataEntity().set("beginyear", result.get("begindate"));
        this.getModel().getDataEntity().set("beginmonth", result.get("begindate"));
        hideBeginDateCTRL(result);
        showQTTypeList(result);
        this.getModel().getDataEntity().set("begindate", result.get("begindate"));
        this.getModel().getDataEntity().set("calstatus", result.getString("calstatus"));
        this.getModel().getDataEntity().set("tietaskstatus", result.getString("tietaskstatus"));
        // The error cause and its tag come from the task record, not from the calculation record.
        this.getModel().getDataEntity().set("errinfo", wtcTaskEntity.getString("errcause"));
        this.getModel().getDataEntity().set("errinfo_tag", wtcTaskEntity.getString("errcause_tag"));
    }

    /**
     * 一次性核算开始日期不可编辑，固定核算
     *
     * @param result
     */
    private void hideBeginDateCTRL(DynamicObject result) {
        // One-off calculation means dynamic types are present and fixed types are absent; in that
        // case the year field is hidden and the month field stays. Any fixed type, or no types at
        // all, hides the month field instead.
        DynamicObjectCollection fixTypeList = result.getDynamicObjectCollection("qttype");
        DynamicObjectCollection dynTypeList = result.getDynamicObjectCollection("dyqttype");
        if (WTCCollections.isNotEmpty(dynTypeList) && WTCCollections.isEmpty(fixTypeList)) {// 一次性
            this.hide("beginyear");
        } else {
            this.hide("beginmonth");
        }
    }

    /**
     * 定额核算类型
     *
     * @param result
     */
    private void showQTTypeList(DynamicObject result) {
        // Clears the entry first, so running this again does not duplicate rows. Fixed types are
        // added before dynamic types, one row each, using the id of the linked basedata. For
        // example, 2 fixed types and 1 dynamic type give 3 rows with the fixed ones first.
        DynamicObjectCollection fixTypeList = result.getDynamicObjectCollection("qttype");
        DynamicObjectCollection dynTypeList = result.getDynamicObjectCollection("dyqttype");
        this.getModel().deleteEntryData("entryentity");
        int idx;
        if (WTCCollections.isNotEmpty(fixTypeList)) {
            for (DynamicObject qtType : fixTypeList) {
                idx = this.getModel().createNewEntryRow("entryentity");
                this.getModel().setValue("qttype", qtType.get("fbasedataid_id"), idx);
            }
        }
        if (WTCCollections.isNotEmpty(dynTypeList)) {
            for (DynamicObject qtType : dynTypeList) {
                idx = this.getModel().createNewEntryRow("entryentity");
                this.getModel().setValue("qttype", qtType.get("fbasedataid_id"), idx);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Reacts only to the progress dialog opened by executeTask. If the form has a parent view,
        // that view is refreshed and the refresh is pushed to the client before the callback
        // messages are handled.
        if (HRStringUtils.equals(actionId, "taskCallBack")) {
            if (this.getView().getParentView() != null) {
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }
            QTTaskFormProcessorService.handleMsg4callback(new HRPageCache(this.getPageCache()), this.getView(), true);
        }
    }

}
