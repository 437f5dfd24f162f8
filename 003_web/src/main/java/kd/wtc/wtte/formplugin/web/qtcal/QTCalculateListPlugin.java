/*
 * Drives the list of quota calculation results. Rows are sorted by task start date, newest first,
 * and are always loaded through CalculateResultListProvider. After a toolbar operation succeeds,
 * "newcal" opens the new-calculation form, "recal" checks the single selected row and its creator
 * and then starts a progress view, and "taskdetail" shows task detail. Clicking a person-count
 * column or the version column opens the calculation log on a matching tab, unless the task is
 * running or terminating. When the progress view closes with "taskCallBack", the list is refreshed
 * and the page cache is handed on for message handling.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.caltask.common.WTCCalStatus;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtte.business.qt.QTCalculateService;
import kd.wtc.wtte.business.qt.QTTaskFormProcessorService;
import kd.wtc.wtte.common.constants.QTCalculateConstants;
import kd.wtc.wtte.formplugin.web.attcalculate.CalculateResultListProvider;

/**
 * 定额汇总列表-对标考勤核算结果列表
 */
public class QTCalculateListPlugin extends HRDataBaseList implements QTCalculateConstants {

    /**
     * 核算类型与分录标识Map
     */
    private static final Map<String, String> FIELD_MAPPING = new HashMap<>(16);

    static {
        // Maps each clickable person-count column to the log tab it opens. The "version" column is
        // not in this map and always opens "accounttab" directly in billListHyperLinkClick.
        FIELD_MAPPING.put("taskid_succeedattperson", "successaccounttab");
        FIELD_MAPPING.put("taskid_failedattperson", "failaccounttab");
        FIELD_MAPPING.put("taskid_notrunattperson", "notaccounttab");
        FIELD_MAPPING.put("taskid_runattperson", "accounttab");
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Sorts on the start date of the linked task, so the most recently started calculations
        // appear at the top.
        e.setOrderBy("taskid_startdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces the default provider, so every load of this list goes through
        // CalculateResultListProvider.
        args.setListDataProvider(new CalculateResultListProvider());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listens for clicks on items of the "_toolbar_" control; the operations themselves are
        // handled after they run, in afterDoOperation.
        this.addItemClickListeners("_toolbar_");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();

        // Runs only when the operation returned a result and that result succeeded. A failed or
        // missing result leaves the view unchanged.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "newcal":
                    newCalculate();
                    break;
                case "recal":
                    reCalculate();

                    break;
                case "taskdetail":
                    // Uses the primary key of the focused row, not the selected rows, to look up
                    // the task to show.
                    this.showTaskDetail((Long) this.getFocusRowPkId());
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * 重新核算
     */
    private void reCalculate() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // Accepts exactly one selected row. Zero rows or two or more rows show the same "single
        // selection only" tip and stop.
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("目前支持单选操作。",
                    "CalculateResultList_0",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // This is the primary key of the selected result row. It is passed on to the progress form
        // as "oldTaskId".
        Long oldTaskId = (Long) selectedRows.get(0).getPrimaryKeyValue();
        DynamicObject qtCal = QTAccountModeHelper.getFullChainDao().loadDynamicObject(
                new QFilter("id", "=", (Long) selectedRows.get(0).getPrimaryKeyValue()));
        // If no record matches the key, the method returns silently without any notification.
        if (HRObjectUtils.isEmpty(qtCal)) {
            return;
        }

        DynamicObject task = qtCal.getDynamicObject("taskid");
        if (HRObjectUtils.isEmpty(task)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("不存在核算任务，无法重新核算。",
                            "CalculateResultList_1",
                            "wtc-wtte-formplugin", new Object[0]));
            return;
        }

        // A creator id of 0 counts as missing. For example, creator 1001 with current user 1002 is
        // rejected, and so is creator 0 with any user.
        Long creatorId = HistoryEntityUtils.getDynamicObjectFieldId(qtCal, "creator");
        //校验创建人 必须是当前登录用户
        long currUserId = RequestContext.get().getCurrUserId();
        if (creatorId == 0L || creatorId != currUserId) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("只能重算自己创建的定额核算。",
                            "QTCalculateListPlugin_1",
                            "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        //开启进度
        Map<String, Object> evnParams = new HashMap<>(16);
        //标识为列表重算
        evnParams.put("enterType", "listRecalculation");
        //记录旧的taskId
        evnParams.put("oldTaskId", oldTaskId);
        // The "taskCallBack" action id is what closedCallBack matches in order to refresh the list
        // and process the task messages.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        evnParams.put("closeCallBack", closeCallBack);
        evnParams.put("desc", getDesc(qtCal));
        // Recalculation from the list always runs with accountmode "C", whatever the original plan
        // used.
        evnParams.put("accountmode", "C");
        // Opens the distributed-task progress view for entity "wtte_qttie". The params carry the
        // entry type, the old id, the callback and the description.
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
                ResManager.loadKDString("定额核算", "QTCalculateService_0", "wtc-wtte-business", new Object[0]),
                "wtte_qttie", evnParams);


    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a message box with callback id "recal" triggers a refresh; other ids are left to
        // the parent class.
        if ("recal".equals(callBackId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Both "recal" and "taskCallBack" refresh the list. Only "taskCallBack" also passes the
        // page cache and view to QTTaskFormProcessorService.
        if (HRStringUtils.equals("recal", actionId)) {
            this.getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            this.getView().invokeOperation("refresh");
            QTTaskFormProcessorService.handleMsg4callback(new HRPageCache(this.getPageCache()), this.getView(), false);
        }

    }

    /*
     *
     * 核算结果明细查看
     * */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        // Takes the key of the clicked row from the hyperlink event, not from the current
        // selection.
        Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        // A null or zero key means no calculation record exists. This returns before setCancel, so
        // the default hyperlink handling still goes ahead.
        if (HRObjectUtils.isEmpty(rowId) || rowId == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("核算任务未创建",
                            "CalculateResultList_3",
                            "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // Cancels the default hyperlink navigation so that only the calculation log opened below
        // is shown.
        args.setCancel(true);
        DynamicObject resultDy = QTAccountModeHelper.getFullChainDao().loadDynamicObject(
                new QFilter("id", "=", rowId));
        // A record with no linked task, or a task id of 0, cannot open a log, so a tip is shown
        // instead.
        if (HRObjectUtils.isEmpty(resultDy.getLong("taskid.id")) || 0L == resultDy.getLong("taskid.id")) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("所选核算任务存在异常。",
                            "CalculateResultList_5",
                            "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        String version = resultDy.getString("version");
        String expectTag;
        switch (fieldName) {
            case "taskid_runattperson":
            case "taskid_succeedattperson":
            case "taskid_failedattperson":
            case "taskid_notrunattperson":
                //当前任务进行中不可打开核算日志
                if (WTCCalStatus.RUNNING.code.equals(resultDy.getString("calstatus"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("任务进行中，请稍后。", "QTCalculateListPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                    return;
                } else if (WTCCalStatus.TERMINATING.code.equals(resultDy.getString("calstatus"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("任务正在终止，请稍后。", "QTCalculateListPlugin_3", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                // For example, "taskid_failedattperson" resolves to "failaccounttab", so the log
                // opens on the failed-persons tab.
                expectTag = FIELD_MAPPING.get(fieldName);
                // The log is opened with the task id, the plan's account mode, the target tab, the
                // result version and the current view.
                QTCalculateService.showQTCalculateLog(resultDy.getLong("taskid.id"), resultDy.getString("planid.accountmode"), expectTag, version, this.getView());
                break;
            case "version":
                //当前任务进行中不可打开核算日志
                if (WTCCalStatus.RUNNING.code.equals(resultDy.getString("calstatus"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("任务进行中，请稍后。", "QTCalculateListPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                    return;
                } else if (WTCCalStatus.TERMINATING.code.equals(resultDy.getString("calstatus"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("任务正在终止，请稍后。", "QTCalculateListPlugin_3", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                // Clicking the version column uses the same status checks and then opens the
                // all-persons tab "accounttab".
                QTCalculateService.showQTCalculateLog(resultDy.getLong("taskid.id"), resultDy.getString("planid.accountmode"), "accounttab", version, this.getView());
                break;
            default:
                break;
        }

    }

    private void newCalculate() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId(getAddNewCalPageId());

        // Uses the first selected main organisation. If none is selected, the form receives org 0.
        List<Long> selectedMainOrgIds = this.getSelectedMainOrgIds();
        Long orgId = 0L;
        if (!selectedMainOrgIds.isEmpty()) {
            orgId = selectedMainOrgIds.get(0);
        }
        parameter.setCustomParam("org", orgId);
        // The new-calculation form reports back with action id "new_account" when it closes.
        parameter.setCloseCallBack(new CloseCallBack(this, "new_account"));
        this.getView().showForm(parameter);

    }

    private void showTaskDetail(Long rowId) {
        // Reads only taskid and version for the row. If nothing is found, the task id falls back
        // to 0 and the version to a single space.
        DynamicObject dynamicObject = QTAccountModeHelper.getFullChainDao().queryOriginalOne("taskid,version", rowId);
        long taskId = dynamicObject == null ? 0L : dynamicObject.getLong("taskid");
        String version = dynamicObject == null ? " " : dynamicObject.getString("version");
        // The caption shown on the task detail view is built from the version.
        String caption = TaskDetailShowUtils.genCaption(version);
        TaskDetailShowUtils.showTaskDetail(this.getView(), "wtte_qttietaskview", taskId, "wtte_qttie", caption);

    }

    private String getDesc(DynamicObject calResult) {
        String version = calResult.getString("version");
        // When the version compares equal to null under HRStringUtils.equalsIgnoreCase, the
        // description is empty. Otherwise the version fills the %s in the localized "recalculate
        // %s" text, so "V2" gives "重算V2。".
        return HRStringUtils.equalsIgnoreCase(version, null) ? "" :
                ResManager.loadKDString("重算%s。", "CalculateResultList_4", "wtc-wtte-formplugin", version);

    }


    private String getAddNewCalPageId() {
        // Always opens the form "wtte_qtaddcal" for a new calculation.
        return "wtte_qtaddcal";
    }

}
