/*
 * Backs the list of attendance calculation results. It sorts rows by task start date, newest
 * first, and plugs in a custom data provider. After a successful toolbar operation it does one of
 * three things: "newcal" opens a new calculation form, "recal" checks the selection and the
 * creator and then shows a progress dialog, and "taskdetail" opens the task view. Hyperlink clicks
 * on the version or person-count columns open the calculation log on a tab picked through
 * FIELD_MAPPING. Dialogs closed with the "recal" or "taskCallBack" action refresh the list, and
 * "taskCallBack" then also hands the page cache to message handling.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * 核算结果list
 */
public class CalculateResultList extends HRDataBaseList implements IAttCalculateConstants {

    /**
     * Bound to "wtte_calresult"; every load in this list looks up a result by the list row's
     * primary key, so row ids are used as result ids.
     */
    private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_calresult");

    /**
     * Maps each person-count column to the log tab key passed to showCalculateLog; it is filled
     * once with four entries, and the "version" column is not in it because it uses "accounttab"
     * directly.
     */
    private static final Map<String, String> FIELD_MAPPING = new HashMap<>(16);

    static {
        FIELD_MAPPING.put("taskid_succeedattperson", "successaccounttab");
        FIELD_MAPPING.put("taskid_failedattperson", "failaccounttab");
        FIELD_MAPPING.put("taskid_notrunattperson", "notaccounttab");
        FIELD_MAPPING.put("taskid_runattperson", "accounttab");
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Set after super.setFilter, so this order replaces any order the base class put on the
        // event.
        event.setOrderBy("taskid_startdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces the default provider so each page also carries the formatted "cost" and the
        // "totaskpage" link text.
        args.setListDataProvider(new CalculateResultListProvider());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addItemClickListeners("_toolbar_");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Only a non-null, successful result leads to follow-up work; a failed operation leaves
        // the view as it is.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "newcal":
                    newCalculate();
                    break;
                case "recal":
                    // 重算创建进度条
                    reCalculate();
                    break;
                case "taskdetail":
                    //调用跳转到核算任务详情页面的方法
                    long rowId = (long) this.getFocusRowPkId();
                    // The result is loaded only to read its version, which becomes the caption of
                    // the task detail page.
                    DynamicObject resultDy = RESULT_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
                    String version = resultDy.getString("version");
                    String caption = TaskDetailShowUtils.genCaption(version);
                    TaskDetailShowUtils.showTaskDetail(this.getView(), "wtte_tietaskview",
                        rowId, "wtte_tie", caption);
                    break;
            }
        }
    }

    private void reCalculate() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // Exactly one row must be selected; both zero rows and two or more rows end with the same
        // tip.
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            this.getView().showTipNotification(
                ResManager.loadKDString("目前支持单选操作。", "CalculateResultList_0",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // The selected result row's primary key is what gets passed on as "oldTaskId".
        Long oldTaskId = (Long) selectedRows.get(0).getPrimaryKeyValue();
        DynamicObject calResult = RESULT_HELPER.loadDynamicObject(
            new QFilter("id", "=", (Long) selectedRows.get(0).getPrimaryKeyValue()));
        // A result that no longer exists ends the method silently, with no message.
        if (HRObjectUtils.isEmpty(calResult)) {
            return;
        }
        DynamicObject task = calResult.getDynamicObject("taskid");
        if (HRObjectUtils.isEmpty(task)) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("不存在核算任务，无法重新核算。", "CalculateResultList_1",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        Long creatorId = HistoryEntityUtils.getDynamicObjectFieldId(calResult, "creator");
        long currUserId = RequestContext.get().getCurrUserId();
        // A creator id of 0 counts as no creator. For example, creator 1001 with current user 1002
        // gets the error, and so does creator 0 with any user.
        if (creatorId == 0 || !creatorId.equals(currUserId)) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("只能重算自己创建的考勤核算。", "CalculateResultList_2",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // The same CloseCallBack goes both into the parameters and to showProgress; its
        // "taskCallBack" action is the one closedCallBack reacts to.
        Map<String, Object> evnParams = new HashMap<>(16);
        evnParams.put("enterType", "listRecalculation");
        evnParams.put("oldTaskId", oldTaskId);
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        evnParams.put("closeCallBack", closeCallBack);
        evnParams.put("desc", getDesc(calResult));
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
            ResManager.loadKDString("考勤核算", "AttCalculateService_0",
                "wtc-wtte-business", new Object[0]), "wtte_tie", evnParams);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a message box opened with callback id "recal" refreshes the list; any other id is
        // left to super.
        if ("recal".equals(callBackId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("recal", actionId)) {
            this.getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            this.getView().invokeOperation("refresh");
            // The list is refreshed first, and then the page cache, wrapped as an HRPageCache, is
            // passed on to handle the task's messages.
            TieTaskFormProcessorService.handleMsg4callback(new HRPageCache(this.getPageCache()), this.getView(), false);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        // A row without a saved id (null or 0) only shows a tip; the method returns before
        // cancelling, so the default hyperlink handling still runs.
        if (HRObjectUtils.isEmpty(rowId) || 0 == rowId) {
            this.getView().showTipNotification(
                ResManager.loadKDString("核算任务未创建", "CalculateResultList_3",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // Default handling is cancelled from here on, so only the pages opened below respond to
        // the click.
        args.setCancel(true);
        DynamicObject resultDy = RESULT_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
        // A result whose task reference id is 0 cannot open a log, so it only shows a tip.
        if (HRObjectUtils.isEmpty(resultDy.getLong("taskid.id")) || 0 == resultDy.getLong("taskid.id")) {
            this.getView().showTipNotification(
                ResManager.loadKDString("所选核算任务存在异常。", "CalculateResultList_5",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        String version = resultDy.getString("version");
        switch (fieldName) {
            case "version":
                // 跳转到当前计算期间的考勤核算页面
                PersonCalculateHelper.showCalculateLog(resultDy.getLong("taskid.id"), "accounttab", version, this.getView());
                break;
            case "taskid_runattperson":
            case "taskid_succeedattperson":
            case "taskid_failedattperson":
            case "taskid_notrunattperson":
                // For example, "taskid_failedattperson" resolves to "failaccounttab", so the log
                // opens on the failed tab.
                String expectTag = FIELD_MAPPING.get(fieldName);
                // 跳转到当前计算期间的考勤核算页面
                PersonCalculateHelper.showCalculateLog(resultDy.getLong("taskid.id"), expectTag, version, this.getView());
                break;
        }
    }

    /**
     * 新核算
     */
    private void newCalculate() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_attcalculate");
        parameter.setCustomParam("opstatus", "new");
        parameter.setCustomParam("source", "1");
        List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
        // Stays 0 when no main org is selected; otherwise the first selected org is passed to the
        // new form.
        Long orgId = 0L;
        if (!selectedMainOrgIds.isEmpty()) {
            orgId = selectedMainOrgIds.get(0);
        }
        parameter.setCustomParam("org", orgId);
        parameter.setCloseCallBack(new CloseCallBack(this, "new_account"));
        this.getView().showForm(parameter);
    }

    /**
     * 获取重算描述
     *
     * @param calResult 核算结果动态对象
     * @return String
     */
    private String getDesc(DynamicObject calResult) {
        String version = calResult.getString("version");
        // Gives an empty description when the version compares equal to null. Otherwise the
        // localized text has the version put in place of %s, so version V3 yields that text with
        // V3.
        return HRStringUtils.equalsIgnoreCase(version, null) ? "" :
            ResManager.loadKDString("重算%s。", "CalculateResultList_4", "wtc-wtte-formplugin", new Object[]{version});
    }

}
