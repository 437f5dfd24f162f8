/*
 * Drives a list of deduct-chain calculation records. When the list is opened as
 * wtte_qtdccalculate, or with no show parameter, it shows only rows with a zero computingbillid,
 * ordered by task start date, and it loads them through CalculateResultListProvider. After a
 * toolbar operation succeeds, it opens a new-calculation tab, starts a recalculation behind a
 * progress dialog, or shows task detail. Hyperlinks on the version and person-count columns open
 * the calculation log at a chosen tab. When the recalculation dialog closes, the list refreshes
 * and the page cache is handed to QTTaskFormProcessorService.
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
import kd.bos.list.ListShowParameter;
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
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.qt.QTCalculateService;
import kd.wtc.wtte.business.qt.QTTaskFormProcessorService;
import kd.wtc.wtte.common.constants.QTCalculateConstants;
import kd.wtc.wtte.formplugin.web.attcalculate.CalculateResultListProvider;

public class QTDCCalculateListPlugin extends HRDataBaseList implements QTCalculateConstants {
    /**
     * Maps each person-count hyperlink column to the log tab that billListHyperLinkClick opens;
     * the version column is not in the map and always opens "accounttab".
     */
    private static final Map<String, String> FIELD_MAPPING = new HashMap<>(16);

    static {
        FIELD_MAPPING.put("taskid_succeedattperson", "successaccounttab");    // 核算成功人员数单独拎出来
        FIELD_MAPPING.put("taskid_failedattperson", "failaccounttab");    // 核算失败人员数单独拎出来
        FIELD_MAPPING.put("taskid_notrunattperson", "notaccounttab");  // 未核算人员数单独拎出来
        FIELD_MAPPING.put("taskid_runattperson", "accounttab");  // 本次核算人员数单独拎出来
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // The custom filter applies when there is no show parameter or the bill form is
        // wtte_qtdccalculate; under any other list form id, no custom filter is added here.
        if (formShowParameter == null || formShowParameter.getBillFormId().equals("wtte_qtdccalculate")) {
            event.setCustomQFilters(WTCCollections.modifiableList(new QFilter[]{new QFilter("computingbillid", "=", 0L)}));
        }

        // Sorting is set in every case, so the newest task start date comes first whatever form
        // opened the list.
        event.setOrderBy("taskid_startdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Swaps in CalculateResultListProvider in place of the provider that the base list would
        // otherwise use to fetch rows.
        args.setListDataProvider(new CalculateResultListProvider());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 工具栏按钮点击事件
        addItemClickListeners("_toolbar_");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Only a present and successful operation result triggers the follow-up; failed operations
        // and keys not listed fall through without action.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "newcal":
                    newCalculate();
                    break;
                case "recal":
                    reCalculate();
                    break;
                case "taskdetail":
                    // The focused row's primary key is cast to Long before being used to look up
                    // the task.
                    showTaskDetail((Long) getFocusRowPkId());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recalculates exactly one selected record, and only for the user who created it; the result
     * of the run comes back through closedCallBack under "taskCallBack".
     */
    private void reCalculate() {
        BillList billList = (BillList) this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        // An empty selection and a multi-row selection share one tip; for example, selecting 2
        // rows shows the tip and nothing is loaded.
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("目前支持单选操作。", "CalculateResultList_0", "wtc-wtte-formplugin", new Object[0]));
            return;
        }

        Long oldTaskId = (Long) selectedRows.get(0).getPrimaryKeyValue();
        DynamicObject qtCal = QTAccountModeHelper.getDeductChainDao().loadDynamicObject(new QFilter("id", "=", (Long) selectedRows.get(0).getPrimaryKeyValue()));
        // If no record matches the selected id, the method ends silently, with no message.
        if (!HRObjectUtils.isEmpty(qtCal)) {

            DynamicObject task = qtCal.getDynamicObject("taskid");
            if (HRObjectUtils.isEmpty(task)) {
                this.getView().showErrorNotification(ResManager.loadKDString("不存在核算任务，无法重新核算。", "CalculateResultList_1", "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            Long creatorId = HistoryEntityUtils.getDynamicObjectFieldId(qtCal, "creator");
            long currUserId = RequestContext.get().getCurrUserId();
            // A creator id of 0 counts as having no creator and is rejected even before it is
            // compared with the current user.
            if (creatorId == 0L || creatorId != currUserId) {
                this.getView().showErrorNotification(ResManager.loadKDString("只能重算自己创建的定额核算。", "QTCalculateListPlugin_1", "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            // The oldTaskId and "listRecalculation" entry type tell the wtte_qttie task which run
            // to redo, and accountmode "B" matches the mode used when opening logs.
            Map<String, Object> evnParams = new HashMap(16);
            evnParams.put("enterType", "listRecalculation");
            evnParams.put("oldTaskId", oldTaskId);
            CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
            evnParams.put("closeCallBack", closeCallBack);
            evnParams.put("desc", this.getDesc(qtCal));
            evnParams.put("accountmode", this.getAccountModeByPageId());

            // The same CloseCallBack object is passed to the dialog and also kept in the parameter
            // map, so closing the dialog reaches closedCallBack with the action id "taskCallBack".
            WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
                    ResManager.loadKDString("定额核算", "QTCalculateService_0", "wtc-wtte-business", new Object[0]), "wtte_qttie", evnParams);
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a message box closed with the "recal" id triggers a refresh; other callback ids are
        // left to the base class.
        if ("recal".equals(callBackId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Both "recal" and "taskCallBack" refresh the list, but only "taskCallBack" also processes
        // the queued task messages held in the page cache.
        if (HRStringUtils.equals("recal", actionId)) {
            this.getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            this.getView().invokeOperation("refresh");
            QTTaskFormProcessorService.handleMsg4callback(new HRPageCache(this.getPageCache()), this.getView(), false);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        // 点击核算日志时，非空
        if (HRObjectUtils.isEmpty(rowId) || rowId == 0L) {
            this.getView().showTipNotification(ResManager.loadKDString("核算任务未创建", "CalculateResultList_3", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // From here on the platform's default link handling is suppressed, even when a later check
        // returns early with a tip.
        args.setCancel(true);
        DynamicObject resultDy = QTAccountModeHelper.getDeductChainDao().loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
        // A task id of 0 means the record has no linked task, so there is no log to show.
        if (HRObjectUtils.isEmpty(resultDy.getLong("taskid.id")) || 0 == resultDy.getLong("taskid.id")) {
            this.getView().showTipNotification(ResManager.loadKDString("所选核算任务存在异常。", "CalculateResultList_5", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        String version = resultDy.getString("version");
        switch (fieldName) {
            case "version":
                // A task that is running or terminating blocks the log view until it settles.
                if (WTCCalStatus.RUNNING.code.equals(resultDy.getString("calstatus"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("任务进行中，请稍后。", "QTCalculateListPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                    return;
                } else if (WTCCalStatus.TERMINATING.code.equals(resultDy.getString("calstatus"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("任务正在终止，请稍后。", "QTCalculateListPlugin_3", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                // The version link always opens the log on the "accounttab" tab, for mode "B".
                QTCalculateService.showQTCalculateLog(resultDy.getLong("taskid.id"), "B", "accounttab", version, this.getView());
                break;
            case "taskid_runattperson":
            case "taskid_succeedattperson":
            case "taskid_failedattperson":
            case "taskid_notrunattperson":
                if (WTCCalStatus.RUNNING.code.equals(resultDy.getString("calstatus"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("任务进行中，请稍后。", "QTCalculateListPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                    return;
                } else if (WTCCalStatus.TERMINATING.code.equals(resultDy.getString("calstatus"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("任务正在终止，请稍后。", "QTCalculateListPlugin_3", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                // For example, clicking taskid_failedattperson passes "failaccounttab" as the tab
                // to open in the log.
                String expectTag = FIELD_MAPPING.get(fieldName);
                QTCalculateService.showQTCalculateLog(resultDy.getLong("taskid.id"), "B", expectTag, version, this.getView());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the add-calculation page in a new main tab, seeded with the first selected main org,
     * or 0 when none is selected.
     */
    private void newCalculate() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId(this.getAddNewCalPageId());
        List<Long> selectedMainOrgIds = this.getSelectedMainOrgIds();
        Long orgId = 0L;
        if (!selectedMainOrgIds.isEmpty()) {
            orgId = selectedMainOrgIds.get(0);
        }

        parameter.setCustomParam("org", orgId);
        parameter.setCloseCallBack(new CloseCallBack(this, "new_account"));
        this.getView().showForm(parameter);
    }

    private void showTaskDetail(Long rowId) {
        // When no record matches rowId, the task id falls back to 0 and the version to a single
        // space, and that value still goes into the caption.
        DynamicObject dynamicObject = QTAccountModeHelper.getDeductChainDao().queryOriginalOne("taskid,version", rowId);
        long taskId = dynamicObject == null ? 0 : dynamicObject.getLong("taskid");
        String version = dynamicObject == null ? " " : dynamicObject.getString("version");
        String caption = TaskDetailShowUtils.genCaption(version);
        TaskDetailShowUtils.showTaskDetail(this.getView(), "wtte_qttietaskview", taskId, "wtte_qttie", caption);
    }

    private String getDesc(DynamicObject calResult) {
        String version = calResult.getString("version");
        // A version that compares equal to null gives an empty description; otherwise the version
        // is put into the localized "%s" pattern.
        return HRStringUtils.equalsIgnoreCase(version, null) ? "" : ResManager.loadKDString("重算%s。", "CalculateResultList_4", "wtc-wtte-formplugin", new Object[]{version});
    }

    private String getAddNewCalPageId() {
        return "wtte_qtadddeductcal";
    }

    /**
     * Account mode passed with recalculation parameters; it matches the literal "B" used for log
     * views above.
     */
    private String getAccountModeByPageId() {
        return "B";
    }

}
