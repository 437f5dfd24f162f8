/*
 * Drives a read-only view of one settlement: on creation it loads the settlement record and its
 * calculation task, puts the task's file counts into the captions of four tabs and activates the
 * requested tab. Each tab embeds, on first selection, a list of settlement task details, and
 * stores the child page id in the page cache under this page id + "wtte_settletaskdetail" + tab
 * key. Export and selection logic find the child lists through that key. Re-running the whole
 * settlement or only its selected failed records is first limited to the settlement's creator,
 * then handed to SettleFormService, and the task popup's close callback is routed back to it.
 */
package kd.wtc.wtte.formplugin.web.settle;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtte.business.settle.SettleFormService;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * 业务-结算单查看界面
 * */
public class SettleViewPlugin extends HRDynamicFormBasePlugin
    implements TabSelectListener, IAttCalculateConstants {
    /**
     * Shared loader for "wtte_settle" records, used by initLogPageData to fetch the settlement by
     * the "settleId" custom parameter.
     */
    private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_settle");
    private static String BASE_INFO = "baseinfo";
    private static String EXPORT_LIST = "exportlist";
    /**
     * Page-cache key for the task's failed-file count; initLogPageData writes it and the "calall"
     * branch of afterDoOperation reads it.
     */
    private static String FAIL_COUNT = "failCount";
    private static final String PROJECT_NAME = "wtc-wtte-plugin";
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tabAp = this.getView().getControl("tabap");
        tabAp.addTabSelectListener(this);
        this.addClickListeners(new String[]{"toolbarap"});
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ((Container)this.getView().getControl(BASE_INFO)).setCollapse(true);
        initLogPageData();
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        // 限制只有创建人才能执行单据和单人
        if ("calall".equals(operateKey) || "calselect".equals(operateKey)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");
            DynamicObject settleDy = helper.loadDynamicObject(new QFilter("task", "=", this.getView().getFormShowParameter().getCustomParam("taskid")));
            long creatorID = settleDy.getLong("creator.id");
            long currentUserId = UserServiceHelper.getCurrentUserId();
            if (creatorID != currentUserId) {
                args.setCancel(true);
                this.getView().showErrorNotification(AttSettleKDString.getOnlySupportsReExecuteOwnTips());
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        Long taskId = (Long)this.getView().getFormShowParameter().getCustomParam("taskid");
        switch (tabKey) {
            case "successaccounttab":
                this.showCalculateLogList("successaccounttab", taskId, "1");
                break;
            case "failaccounttab":
                this.showCalculateLogList("failaccounttab", taskId, "2");
                break;
            case "notaccounttab":
                this.showCalculateLogList("notaccounttab", taskId, "3");
                break;
            case "accounttab":
                this.showCalculateLogList("accounttab", taskId, "4");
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
        // 判断操作是否成功
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            Tab tab = this.getView().getControl("tabap");
            String currentTab = tab.getCurrentTab();
            IFormView pageView;
            DynamicObject dyn;
            switch (operateKey) {
                case "calall":
                    // Records which re-run was chosen so later task handling in SettleFormService
                    // can read it from the page cache.
                    getPageCache().put("type", operateKey);
                    int failCount = this.getCache().get(FAIL_COUNT, Integer.class);
                    // A zero failed count means nothing can be re-run, so the user gets an error
                    // and the service is not called.
                    if (failCount == 0) {
                        this.getView().showErrorNotification(ResManager.loadKDString("只能重新执行结算状态为失败/部分成功的结算任务。", "SettleViewPlugin_7", "wtc-wtte-formplugin"));
                        return;
                    }
                    dyn = SettleFormService.getInstance().reExecute(this,this.getView(), this.getView().getFormShowParameter().getCustomParam("settleId"), this.getPageCache());
                    if (dyn != null) {
                        // The returned record's task id is kept as a string in the page cache, for
                        // the task flow that follows.
                        getPageCache().put("taskId", String.valueOf(dyn.getLong("task.id")));
                    }
                    break;
                case "calselect":
                    getPageCache().put("type", operateKey);
                    // 获取选中的值
                    Set<Long> rowIds = this.getAllSelectedId();
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settletaskdetail");
                    QFilter filter = new QFilter("id", "in", rowIds);
                    DynamicObject[] settleDetails = helper.query("attfile,taskdetailstate",  new QFilter[]{filter});
                    // Covers the case where no rows are selected or none of the selected ids still
                    // exist.
                    if (CollectionUtils.isEmpty(Arrays.asList(settleDetails))) {
                        this.getView().showTipNotification(ResManager.loadKDString("请至少选择1条状态为失败的数据。", "SettleViewPlugin_5", "wtc-wtte-formplugin"));
                        return;
                    }
                    // All selected details must be in the FAIL state; one success or not-run row
                    // rejects the whole selection.
                    if (Arrays.stream(settleDetails).anyMatch(settleDetail -> !TieDetailStatus.FAIL.code.equals(settleDetail.getString("taskdetailstate")))) {
                        this.getView().showErrorNotification(ResManager.loadKDString("只能重新执行状态为失败的档案数据，请重新选择。", "SettleViewPlugin_6", "wtc-wtte-formplugin"));
                        return;
                    }
                    // Selected details are reduced to their files' boids, then filtered by
                    // getAuthData to the file ids the user may access, and only those are re-run.
                    Set<Long> fileBoids = Arrays.stream(settleDetails).map(settleDetail -> settleDetail.getLong("attfile.boid")).collect(Collectors.toSet());
                    Set<Long> fileVids = getAuthData(fileBoids);
                    // 重新结算选中
                    dyn = SettleFormService.getInstance().reExecuteSelected(this, this.getView(), this.getView().getFormShowParameter().getCustomParam("settleId"), fileVids, this.getPageCache());
                    if (dyn != null) {
                        getPageCache().put("taskId", String.valueOf(dyn.getLong("task.id")));
                    }
                    break;
                case "export":
                    // Looks up the embedded list of the current tab by its cached page id and runs
                    // that list's own export, then sends the child's queued actions to the client.
                    pageView = this.getView().getView(getView().getPageCache().get(this.getView().getPageId() + "wtte_settletaskdetail" + currentTab));
                    pageView.invokeOperation(EXPORT_LIST);
                    this.getView().sendFormAction(pageView);
                    break;
                case "exportdetails":
                    IFormView detailPage = this.getView().getView(getView().getPageCache().get(this.getView().getPageId() + "wtte_settletaskdetail" + currentTab));
                    // The child list is given app id "wtte" and this view is closed before the
                    // child runs its "exportdetails" operation.
                    detailPage.getFormShowParameter().setAppId("wtte");
                    this.getView().close();
                    detailPage.invokeOperation("exportdetails");
                    this.getView().sendFormAction(detailPage);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 查询过滤权限信息
     * @param fileBoids 档案boids
     * */
    private Set<Long> getAuthData(Set<Long> fileBoids) {
        // Builds a permission-checked file query. Only the "id" property is read, for the given
        // boids, with permissions checked on field "attfile" of form "wtte_settleinfo" in app
        // "wtte".
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam(false);
        attFileF7QueryParam.setSetBoIds(fileBoids);
        attFileF7QueryParam.setPermField("attfile");
        attFileF7QueryParam.setAppId("wtte");
        attFileF7QueryParam.setFormId("wtte_settleinfo");
        attFileF7QueryParam.setProperties("id");
        // 考虑离职人员的权限
        attFileF7QueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        // A single page of up to 1,000,000 records from offset 0 is read. Files the user lacks
        // permission for are absent, so the returned id set can be smaller than the input.
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileF7QueryParam, 0, 1000000);
        return dynamicObjectPage.getListRecords().stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 弹框回调
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "task")) {
            // 关闭页面回传数据
            SettleFormService.getInstance().settleTaskEndCloseBack(this.getPageCache(), this.getView(), this, false);
        } else {
            if (HRStringUtils.equals(actionId, "showdetailcallback")) {
                // 展示查看结算单据
                Object returnData = closedCallBackEvent.getReturnData();
                if (returnData != null) {
                    SettleFormService.getInstance().showViewSettleByTaskId((Long) returnData, null,this.getView());
                }
                this.getView().close();
            }
        }
    }

    /**
     * 获取所有的选中行
     *
     * @return java.util.Set<java.lang.Long>
     */
    private Set<Long> getAllSelectedId() {
        // Tabs that were never selected have no cached page id, give a null view and are skipped.
        // Because ids go into a set, a row picked on both the failed tab and the all-files tab
        // counts once, e.g. 2 + 1 overlapping selections give 2 ids.
        List<String> list = Arrays.asList("successaccounttab", "failaccounttab", "notaccounttab", "accounttab");
        Set<Long> rowIds = new HashSet<>();
        list.forEach(tabName -> {
            String pageId = getPageCache().get(this.getView().getPageId() + "wtte_settletaskdetail" + tabName);
            ListView view = (ListView)this.getView().getView(pageId);
            if (view != null) {
                ListSelectedRowCollection selectedRows = view.getSelectedRows();
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                // 转换成id集合
                for (Object primaryKeyValue : primaryKeyValues) {
                    rowIds.add((Long) primaryKeyValue);
                }
            }
        });
        return rowIds;
    }

    /**
     * Every call makes a new HRPageCache over the form's page cache. FAIL_COUNT is written by one
     * such wrapper and read by another.
     */
    private HRPageCache getCache() {
        return new HRPageCache(this.getPageCache());
    }

    /**
     * Reads "taskid", "tabap" and "settleId" from the show parameters and loads the task from
     * "wtte_settle" task data.
     */
    private void initLogPageData() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long taskId = (Long)parameter.getCustomParam("taskid");
        String tabkey = (String)parameter.getCustomParam("tabap");
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_settle", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        Tab tab = (Tab)getView().getControl("tabap");

        ((TabPage)tab.getItems().get(0)).setText(new LocaleString(ResManager.loadKDString("执行档案数（%s）", "SettleViewPlugin_1", "wtc-wtte-formplugin", wtcTaskEntity.getRunAttFile())));
        ((TabPage)tab.getItems().get(1)).setText(new LocaleString(ResManager.loadKDString("成功（%s）", "SettleViewPlugin_2", "wtc-wtte-formplugin", wtcTaskEntity.getSucceedAttFile())));
        ((TabPage)tab.getItems().get(2)).setText(new LocaleString(ResManager.loadKDString("失败（%s）", "SettleViewPlugin_3", "wtc-wtte-formplugin", wtcTaskEntity.getFailedAttFile())));
        ((TabPage)tab.getItems().get(3)).setText(new LocaleString(ResManager.loadKDString("未执行档案数（%s）", "SettleViewPlugin_4", "wtc-wtte-formplugin", wtcTaskEntity.getNotRunAttFile())));
        // The tab named by the "tabap" parameter is activated, and the failed count is cached for
        // the "calall" check.
        tab.activeTab(tabkey);
        this.getCache().put(FAIL_COUNT, wtcTaskEntity.getFailedAttFile());
        Long settleId = (Long)parameter.getCustomParam("settleId");
        DynamicObject result = RESULT_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", settleId)});
        // Fills the display fields. "settle" must be set here because showCalculateLogList later
        // reads "settle.number" for the export file name.
        this.getModel().getDataEntity().set("settle", result);
        this.getModel().getDataEntity().set("settletask", result.get("task"));
        this.getModel().getDataEntity().set("settlemode", SettleFormService.getInstance().getSettleModeStr(result.getString("settletype"), result.getString("settlemode")));
    }

    /**
     * Embeds at most one list per tab. If a page id is already cached for the target key, the tab
     * is only activated. Otherwise a "wtte_settletaskdetail" list is shown in form
     * "wtbs_rimlesslist" inside the tab container.
     */
    public void showCalculateLogList(String targetKey, Long taskId, String type) {
        String tabPage = getView().getPageCache().get(this.getView().getPageId() + "wtte_settletaskdetail" + targetKey);
        if (HRStringUtils.isNotEmpty(tabPage)) {
            Tab tab = this.getView().getControl("tabap");
            tab.activeTab(targetKey);
            return;
        }
        ListShowParameter accountParam = new ListShowParameter();
        accountParam.setBillFormId("wtte_settletaskdetail");
        accountParam.setFormId("wtbs_rimlesslist");
        accountParam.getOpenStyle().setShowType(ShowType.InContainer);
        accountParam.getOpenStyle().setTargetKey(targetKey);
        accountParam.setCustomParam("taskid", taskId);
        // The list receives the task id, the showtype code from tabSelected, and an export file
        // name built from the settlement number and the localized tab name.
        accountParam.setCustomParam("showtype", type);
        accountParam.setCustomParam("tabap", targetKey);
        accountParam.setCustomParam("exportFileName", AttSettleKDString.getExportFileName(this.getModel().getDataEntity().get("settle.number").toString(), getTabPageName(targetKey)));
        accountParam.setShowTitle(false);
        getCache().put("tabKey", targetKey);
        // The child page id is cached before showForm. Exports and getAllSelectedId later locate
        // this list through that entry.
        getView().getPageCache().put(this.getView().getPageId() + "wtte_settletaskdetail" + targetKey, accountParam.getPageId());
        this.getView().showForm(accountParam);
        this.getView().updateView();

    }

    /**
     * 获取当前tab页面的名称
     * @param tabNumber tab key
     * */
    private String getTabPageName(String tabNumber) {
        String tabName = "";
        switch (tabNumber) {
            case "successaccounttab":
                tabName = ResManager.loadKDString("成功", "SettleViewPlugin_8", "wtc-wtte-formplugin");
                break;
            case "failaccounttab":
                tabName = ResManager.loadKDString("失败", "SettleViewPlugin_9", "wtc-wtte-formplugin");
                break;
            case "notaccounttab":
                tabName = ResManager.loadKDString("未执行档案数", "SettleViewPlugin_10", "wtc-wtte-formplugin");
                break;
            case "accounttab":
                tabName = ResManager.loadKDString("执行档案数", "SettleViewPlugin_11", "wtc-wtte-formplugin");
                break;
            default:
                break;
        }
        return tabName;
    }
}
