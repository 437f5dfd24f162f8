/*
 * Drives the attendance settlement list page. It formats each row's task time cost as a readable
 * duration, hides the freeze buttons when that system parameter is off, and checks the replay and
 * stop operations before they run. After an operation, afterDoOperation opens the matching
 * settlement form, re-executes or terminates the row's task, or shows flow and task details. Forms
 * opened with the refreshlist callback refresh the list when they close. Hyperlink clicks on count
 * columns open the settlement view at the tab for that column. Queries go through the wtte_settle
 * entity, keyed by the selected or focused row's primary key.
 */
package kd.wtc.wtte.formplugin.web.settle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtte.business.settle.SettleFormService;
import kd.wtc.wtte.business.settle.task.SettleTaskHandleService;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

public class AttSettleBaseList extends HRDataBaseList {

    // 失败人数
    private static final String TASK_FAILEDATTPERSON = "task.failedattperson";
    /**
     * Dotted paths such as task.taskstatus are query fields on wtte_settle, while the underscore
     * keys are list column names matched against the clicked field in billListHyperLinkClick.
     */
    private static final String TASK_TASKSTATUS = "task.taskstatus";
    /**
     * Loaded in one query by checkDataReplay, so all three replay checks read the same record.
     */
    private static final String SETTLESTATUS_TASK_TASKSTATUS_TASK_FAILEDATTPERSON_CREATOR = "settlestatus, task.taskstatus, task.failedattperson, creator";
    private static final String ACCOUNTTAB = "accounttab";
    //已处理档案
    private static final String TASK_RUNATTPERSON = "task_runattperson";
    private static final String NOTACCOUNTTAB = "notaccounttab";
    private static final String TASK_NOTRUNATTPERSON = "task_notrunattperson";
    //失败档案
    private static final String FAILACCOUNTTAB = "failaccounttab";
    private static final String FAILEDATTPERSON = "task_failedattperson";
    // 成功档案
    private static final String SUCCESSACCOUNTTAB = "successaccounttab";
    // 成功人数
    private static final String TASK_SUCCEEDATTPERSON = "task_succeedattperson";
    private static final String TASK_TIMECOST = "task.timecost";
    private static final String COSTTIME = "costtime";
    /**
     * 关闭结算参数动态表单，刷新父级列表
     */
    private static final String REFRESH_LIST_CLOSE_BACK = "refreshlist";

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        //动态计算耗时(处理按耗时进行计算时的展示)
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Each page the default provider returns is post-processed here, so costtime is
                // filled only for the rows actually fetched.
                DynamicObjectCollection rowDys = super.getData(start, limit);
                // Guarded because get(0) would throw on an empty page. The costtime property is
                // added to the entity type of the first row, and the set call below expects that
                // property on each row.
                if (!rowDys.isEmpty()) {
                    //虚拟字段耗时
                    ((DynamicObject) rowDys.get(0)).getDataEntityType().getProperties().add(new DynamicSimpleProperty(COSTTIME, String.class, ""));
                }
                rowDys.forEach(rowDy -> {
                    // The value is treated as milliseconds, since it is divided by 1000 to get
                    // seconds.
                    long timeCost = rowDy.getLong(TASK_TIMECOST);
                    long sTime = timeCost / 1000;
                    long mTime = sTime / 60;
                    long hTime = mTime / 60;
                    long dTime = hTime / 24;
                    // wrapperHours always equals hTime, because whole days are folded back into
                    // hours. For 3,725,000 ms, sTime is 3725, mTime 62 and hTime 1, which gives 1
                    // hour 2 minutes 5 seconds.
                    long wrapperHours = hTime % 24 + dTime * 24;
                    StringBuilder builder = new StringBuilder();
                    // The largest nonzero unit picks the format. A 30-hour cost prints as 30
                    // hours, never as days, and lower units are printed even when zero, so
                    // 3,600,000 ms gives 1 hour 0 minutes 0 seconds.
                    if (wrapperHours != 0L) {
                        builder.append(wrapperHours).append(AttSettleKDString.getHorsStr()).append(mTime % 60)
                                .append(AttSettleKDString.getMinuteStr()).append(sTime % 60).append(AttSettleKDString.getSecondStr());
                    } else if (mTime != 0) {
                        builder.append(mTime % 60).append(AttSettleKDString.getMinuteStr()).append(sTime % 60).append(AttSettleKDString.getSecondStr());
                    } else if (sTime != 0) {
                        builder.append(sTime % 60).append(AttSettleKDString.getSecondStr());
                    } else {
                        // A cost under one second, including zero, is shown as 1 second, so the
                        // column never shows an empty or zero duration.
                        builder.append(1).append(AttSettleKDString.getSecondStr());
                    }
                    rowDy.set(COSTTIME, builder.toString());
                });
                return rowDys;
            }
        });
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        Boolean frozenOpen = SystemParamQueryUtil.isFrozenOpen();
        // A null parameter is not Boolean.FALSE, so the buttons are hidden only when the parameter
        // is explicitly false.
        if (Boolean.FALSE.equals(frozenOpen)) {
            getView().setVisible(false, "button_frozen", "button_unfrozen");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only replay and stop are validated here; the checks reject an operation by setting
        // cancel on args.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // 处理已完成 重新执行
        if ("replay".equals(operateKey)) {
            checkDataReplay(args);

        } else if ("stop".equals(operateKey)) {

            checkDataStop(args);
        }

    }

    /**
     * 终止任务校验
     */
    private void checkDataStop(BeforeDoOperationEventArgs args) {
        HRBaseServiceHelper helper =
                new HRBaseServiceHelper("wtte_settle");
        // Only the first selected row is checked, and only its task status is loaded.
        DynamicObject dy = helper.queryOne(
                TASK_TASKSTATUS, getSelectedRows().get(0).getPrimaryKeyValue());
        // Stop is allowed only while the task is running. Any other status cancels the operation
        // with an error naming the running status.
        if (!WTCTaskStatus.RUNNING.getCode().equals(dy.getString(TASK_TASKSTATUS))) {
            getView().showErrorNotification(
                    String.format(AttSettleKDString.getOnlyTasksWithTaskStatusInProgressCanBeTerminatedTips(),
                            WTCTaskStatus.RUNNING.getDesc()));
            args.setCancel(true);
            return;
        }
        // When the check passes the operation goes on with just a message; the task itself is
        // terminated later, in afterDoOperation through terminateSettleTask.
        getView().showMessage(AttSettleKDString.getTaskIsTerminatingTips());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Every settlement form opened below gets this same refreshlist callback, so closing any
        // of them refreshes the list in closedCallBack.
        CloseCallBack closeCallBack =
                new CloseCallBack(this, REFRESH_LIST_CLOSE_BACK);
        switch (operateKey) {
            case "frozen":
            case "unfrozen":
                // Both keys of a pair open the same form. getSettleTypeByOpKey derives the settle
                // type from the key, and the org ids are the list's default org filter values.
                getView().showForm(SettleFormService.getInstance().genShowAttSettleFormPage("wtte_settlefrozen",
                        SettleTypeEnum.getSettleTypeByOpKey(operateKey),
                        WTCOrgUtils.getDefaultSelectOrgIds((ListView) getView(), "org"),
                        closeCallBack));
                break;
            // 锁定解锁
            case "lock":
            case "unlock":
                getView().showForm(
                        SettleFormService.getInstance().genShowAttSettleFormPage("wtte_settlelock",
                                SettleTypeEnum.getSettleTypeByOpKey(operateKey),
                                WTCOrgUtils.getDefaultSelectOrgIds((ListView) getView(), "org"),
                                closeCallBack));
                break;
            case "storage":
            case "unstorage":
                // 入账出账
                getView().showForm(
                        SettleFormService.getInstance().genShowAttSettleFormPage("wtte_settlestorage",
                                SettleTypeEnum.getSettleTypeByOpKey(operateKey),
                                WTCOrgUtils.getDefaultSelectOrgIds((ListView) getView(), "org"),
                                closeCallBack));
                break;
            case "stop":
                //终止
                terminateSettleTask();
                break;
            case "replay":
                //重算
                DynamicObject dy =
                        SettleFormService.getInstance().reExecute(this, getView(), getFocusRowPkId(), getPageCache());
                // The new task id is kept in the page cache under taskId. A null result leaves any
                // earlier value in place.
                if (dy != null) {
                    getPageCache().put("taskId", String.valueOf(dy.getLong("task.id")));
                }
                break;
            case "flowdiagram":
                //流程案例
                SettleFormService.getInstance().showSettleProcessCase(getView());
                break;
            case "taskdetail":
                //任务明细
                showSettleTaskDetail();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case REFRESH_LIST_CLOSE_BACK:
                ListView view = (ListView) getView();
                view.refresh();
                break;
            case "task":
                // This is the same page cache that afterDoOperation writes the replay task id
                // into.
                SettleFormService.getInstance().settleTaskEndCloseBack(getPageCache(), getView(), this, true);
                break;
            case "showdetailcallback":
                Object returnData = closedCallBackEvent.getReturnData();
                // The detail form returns a task id as a Long. When nothing is returned, no view
                // opens, but the list is still refreshed.
                if (returnData != null) {
                    SettleFormService.getInstance().showViewSettleByTaskId((Long) returnData, null, getView());
                }
                ((IListView) this.getView()).refresh();
                break;
            default:
                break;
        }
    }

    /**
     * 任务明细调用任务框架查询展示
     */
    private void showSettleTaskDetail() {
        // A true result blocks the click, so no detail is shown.
        if (SettleFormService.getInstance().hyperLinkClickCheck(getView())) {
            return;
        }
        long pkId = (long) getFocusRowPkId();
        DynamicObject dy = new HRBaseServiceHelper(
                "wtte_settle").queryOriginalOne("number,task.id", pkId);
        // When no record is found for the focused row, nothing is shown.
        if (dy != null) {
            // The caption is built from the settlement number.
            String caption = TaskDetailShowUtils.genCaption(dy.getString("number"));
            TaskDetailShowUtils.showTaskDetail(
                    getView(), dy.getLong("task.id"),
                    "wtte_settle", caption);
        }
    }

    /**
     * 终止任务调用
     */
    private void terminateSettleTask() {
        // Works on the focused row. If no record is found, termination is skipped without any
        // message.
        Object pkId = getFocusRowPkId();
        DynamicObject dy =
                new HRBaseServiceHelper("wtte_settle").queryOriginalOne("task.id", pkId);
        if (dy != null) {
            SettleTaskHandleService.getInstance().terminateSettleTask(dy.getLong("task.id"));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 屏蔽主键的打开动作
        args.setCancel(true);
        // Cancel is set first, so the default open-by-primary-key action stays suppressed even
        // when no tab matches below.
        if (checkTaskStatusByShowDetail()) {
            return;
        }
        String fieldName = args.getFieldName();
        String formKey = "";
        // task_runattperson and number both open accounttab. Any other column leaves formKey
        // empty, so nothing opens.
        switch (fieldName) {
            //成功
            case TASK_SUCCEEDATTPERSON:
                formKey = SUCCESSACCOUNTTAB;
                break;
            //失败
            case FAILEDATTPERSON:
                formKey = FAILACCOUNTTAB;
                break;
            case TASK_NOTRUNATTPERSON:
                formKey = NOTACCOUNTTAB;
                break;
            //已处理
            case TASK_RUNATTPERSON:
            case "number":
                formKey = ACCOUNTTAB;
                break;
            default:
                break;
        }
        if (HRStringUtils.isNotEmpty(formKey)) {
            SettleFormService.getInstance().showViewSettle((long) getFocusRowPkId(), formKey, getView());
        }

    }

    // 目前不做任务状态校验，始终放行
    private boolean checkTaskStatusByShowDetail() {
        return false;
    }

    /**
     * 处理已完成重执行校验
     */
    private void checkDataReplay(BeforeDoOperationEventArgs args) {

        // The checks run in order and each returns after cancelling, so the user sees only the
        // first failing reason.
        ListSelectedRowCollection selectedRows = getSelectedRows();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");
        // 获取人员结算状态以及任务状态
        DynamicObject settleDy = helper.queryOne(
                SETTLESTATUS_TASK_TASKSTATUS_TASK_FAILEDATTPERSON_CREATOR,
                selectedRows.get(0).getPrimaryKeyValue());
        // 校验人员结算状态以及任务状态
        if (checkSettleStatusAndTaskStatus(args, settleDy)) {
            return;
        }
        // 校验失败人数
        if (checkFailedAttPerson(args, settleDy)) {
            return;
        }
        // 重执行操作人校验
        checkOperateUser(args, settleDy);
    }

    /**
     * 校验重执行操作人
     */
    private void checkOperateUser(BeforeDoOperationEventArgs args, DynamicObject settleDy) {
        // Replay is limited to the settlement's creator; for any other user the operation is
        // cancelled.
        long creatorID = settleDy.getLong("creator.id");
        long currentUserId = UserServiceHelper.getCurrentUserId();
        if (creatorID != currentUserId) {
            args.setCancel(true);
            showNotification(args, AttSettleKDString.getOnlySupportsReExecuteOwnTips());
        }
    }

    /**
     * 校验失败人数
     */
    private boolean checkFailedAttPerson(BeforeDoOperationEventArgs args, DynamicObject settleDy) {
        int failedAttPerson = settleDy.getInt(TASK_FAILEDATTPERSON);
        // Zero failed persons means there is nothing to re-run, so replay is refused; any positive
        // count passes.
        if (failedAttPerson == 0) {
            return showNotification(args, AttSettleKDString.getDoNotReExecuteTips());
        }
        return false;
    }

    /**
     * 校验人员结算状态以及任务状态
     */
    private boolean checkSettleStatusAndTaskStatus(BeforeDoOperationEventArgs args, DynamicObject settleDy) {
        //检验本单结算状态
        String settleStatus = settleDy.getString("settlestatus");
        // Replay needs both conditions: a settlement status of failed or partially successful, and
        // a task status of all finished, partially finished or terminated. For example, a failed
        // settlement whose task is still running is refused.
        boolean settleStatusCheckFailed = SettleStatusEnum.SETTLEMENTFAILED.getSettleStatus().equals(settleStatus)
                || SettleStatusEnum.PARTIALLYSUCCESSFUL.getSettleStatus().equals(settleStatus);

        String taskStatus = settleDy.getString(TASK_TASKSTATUS);
        boolean taskStatusCheckFailed = WTCTaskStatus.ALL_FINISHED.getCode().equals(taskStatus)
                || WTCTaskStatus.PARTIALLY_FINISHED.getCode().equals(taskStatus)
                || WTCTaskStatus.TERMINATED.getCode().equals(taskStatus);

        if (settleStatusCheckFailed && taskStatusCheckFailed) {
            return false;
        }
        return showNotification(args, AttSettleKDString.getOnlyReExecuteTaskMeetTheConditionsTips());
    }

    /**
     * 展示提示
     */
    private boolean showNotification(BeforeDoOperationEventArgs args, String tips) {
        // Always returns true, so callers can return its result directly to mean the check failed.
        args.setCancel(true);
        getView().showErrorNotification(tips);
        return true;
    }

}
