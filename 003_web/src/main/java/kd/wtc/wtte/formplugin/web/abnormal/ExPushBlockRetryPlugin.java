/*
 * Resends the attendance exception messages held in one block record, at most once per task. On
 * the "donothing" operation it loads the block record whose id came in the "pkId" custom
 * parameter. If a block record with the same taskid already has a retry status other than "0", a
 * message names who resent it and the form closes. Otherwise the record is saved with status "1",
 * and a shared thread pool collects the matching exception records, pushes them and saves status
 * "3" on success or "2" on failure.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.ExecutorService;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.abnormal.AbnormalPushService;

/**
 * 重新推送阻塞异常
 */
public class ExPushBlockRetryPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(ExPushBlockRetryPlugin.class);

    private static final String BTN_OK = "btnok";
    private static final String BTN_OK_OPKEY = "donothing";

    // 推送消息的线程池名称
    private static final String WTC_WTTE_EX_BLOCK_ENGINE_POOL_NAME = "WTC_WTTE_EX_BLOCK_ENGINE_POOL_NAME";
    /**
     * The pool size is fixed when the class loads; with 8 available processors the default is 9
     * and the pool gets 18 threads.
     */
    static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    static final int ENGINE_POOL_SIZE = DEFAULT_POOL_SIZE * 2;

    private static final ExecutorService EXECUTOR_SERVICE;

    /**
     * Both helpers are static and shared by every form instance: one reads push rules, the other
     * reads and saves block records.
     */
    private static HRBaseServiceHelper ruleServiceHelper;
    private static HRBaseServiceHelper exPushBlockRecordServiceHelper;

    static {
        try {
            EXECUTOR_SERVICE = ThreadPools.newExecutorService(
                WTC_WTTE_EX_BLOCK_ENGINE_POOL_NAME, ENGINE_POOL_SIZE);
        } catch (Exception e) {
            // A failure to build the pool is rethrown here, which makes the class's static
            // initialization fail.
            throw new WTCException(e, "ExecExBlockPool init error...");
        }

        ruleServiceHelper = new HRBaseServiceHelper("wtp_expushrule");
        exPushBlockRecordServiceHelper = new HRBaseServiceHelper("wtte_epblockrecord");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate control = (FormOperate) args.getSource();
        String key = control.getOperateKey();
        // Only the "donothing" operation is handled; any other operation passes through unchanged.
        if (BTN_OK_OPKEY.equals(key)) {
            Object blockRecordId = this.getView().getFormShowParameter().getCustomParams().get("pkId");
            if (blockRecordId != null) {
                DynamicObject blockRecord = exPushBlockRecordServiceHelper.queryOne(blockRecordId);
                // An earlier retry for the same task has already shown its message, so the
                // operation is cancelled and the form closed.
                if (checkRetryStatus(blockRecord)) {
                    args.setCancel(true);
                    this.getView().close();
                    return;
                }
                // Status "1" is saved before the background run starts, so a second attempt for
                // the same taskid is refused by checkRetryStatus, even while this push is still
                // running.
                blockRecord.set("retry", "1");  // retry : 0 没重新发送 1 发送中 2 发送失败 3 发送成功
                blockRecord.set("retryuser", UserServiceHelper.getCurrentUserId());
                exPushBlockRecordServiceHelper.saveOne(blockRecord);
                // 重新发送异常消息
                EXECUTOR_SERVICE.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The push runs on a pool thread and the operation returns without
                        // waiting; the final status is set on the same blockRecord object and
                        // saved after resendExPush returns.
                        boolean fail = resendExPush(blockRecord);
                        if (fail) {  // 执行失败
                            blockRecord.set("retry", "2");
                        } else {  // 执行成功
                            blockRecord.set("retry", "3");
                        }
                        exPushBlockRecordServiceHelper.saveOne(blockRecord);
                    }
                });
            } else {
                // Without a pkId parameter there is no record to resend, so the operation is
                // cancelled.
                args.setCancel(true);
            }
        }
    }

    /**
     * 重新发送考勤异常消息
     *
     * @return true 发送失败
     */
    private boolean resendExPush(DynamicObject blockRecord) {
        Date blockExRecordBeginDate = blockRecord.getDate("exblockbegindate");
        Date blockExRecordEndDate = blockRecord.getDate("exblockenddate");
        // Failure is assumed until pushLogic returns normally; each early return below reports
        // failure.
        boolean failure = true;

        DynamicObject rule = blockRecord.getDynamicObject("expushruleid");
        // The rule is reloaded by id from the block record's reference; if it cannot be loaded,
        // the resend fails without pushing.
        rule = ruleServiceHelper.queryOne(rule.getLong("id"));
        if (rule == null) {
            return failure;
        }

        QFilter exRecordFilter = AbnormalPushService.getExRecordFilter(Collections.singletonList(rule));
        // A null filter from the push service also counts as failure, with no query or push
        // attempted.
        if (exRecordFilter == null) {
            return failure;
        }
        // The date bounds apply only when both are set; if either is null, every exception record
        // matched by the rule filter is taken.
        if (blockExRecordBeginDate != null && blockExRecordEndDate != null) {
            exRecordFilter.and(new QFilter("recorddate", ">=", blockExRecordBeginDate)).and(new QFilter("recorddate", "<=", blockExRecordEndDate));
        }
        List<DynamicObject> allAbnormalList = new ArrayList<>(10);
        // Only ids are read first, through a data set that is closed once iterated, so the full
        // records can be loaded later in slices.
        DataSet abnormalDataSet = AbnormalPushService.exRecordServiceHelper.queryDataSet(
                getClass().getName(), "id", exRecordFilter.toArray());
        List<Long> abnormalIdList = new ArrayList<>(10);
        for (Row row : abnormalDataSet) {
            Long abnormalId = row.getLong("id");
            abnormalIdList.add(abnormalId);
        }
        abnormalDataSet.close();
        // 考勤异常数量
        logger.info("AbnormalPushService.blockRetryPush.abnormalIdList:{}", abnormalIdList);
        int count = abnormalIdList.size();
        logger.info("AbnormalPushService.blockRetryPush.count:{}", count);

        // 批量分页
        int batch = count / 500000;
        if (count % 500000 > 0) {
            batch++;
        }
        logger.info("AbnormalPushService.blockRetryPush.batch:{}", batch);

        List<List<Long>> abnormalIdAllList = new ArrayList<>(10);
        for (int index = 0; index < batch; index++) {
            List<Long> idList;
            // Every batch but the last covers exactly 500000 ids; the last runs from index *
            // 500000 to the list size, e.g. from 1,000,000 to 1,200,000 in the example above.
            if (index < batch - 1) {
                idList = WTCCollections.subList(abnormalIdList, index * 500000,
                        (index + 1) * 500000);
            } else {
                // 考勤异常最后一批
                idList = WTCCollections.subList(abnormalIdList, index * 500000, abnormalIdList.size());
            }
            abnormalIdAllList.add(idList);
        }
        logger.info("AbnormalPushService.blockRetryPush.abnormalIdAllList:{}", abnormalIdAllList);

        for (List<Long> idList : abnormalIdAllList) {
            QFilter filter = new QFilter("id", "in", idList);
            // Each batch loads the fields the push needs through an "in" filter, and all batches
            // are gathered into one list for a single push call.
            DynamicObject[] exRecord = AbnormalPushService.exRecordServiceHelper.query("id,confirmstatus,personid,attitemvid,recorddate,attitemid,attfileid,attfilevid", filter.toArray());
            List<DynamicObject> abnormalList = Arrays.asList(exRecord);
            allAbnormalList.addAll(abnormalList);
        }

        logger.info("AbnormalPushService.blockRetryPush.allAbnormalList:{}", allAbnormalList.size());
        try {
            // The single rule and the block record go to pushLogic with the flags false and true
            // and a null last argument; only a thrown exception marks the resend as failed.
            AbnormalPushService.getInstance().pushLogic(allAbnormalList.toArray(new DynamicObject[0]),
                    Collections.singletonList(rule), false, true, blockRecord, null);
            failure = false;
        } catch (Exception e) {
            // The exception is logged by its message only and not rethrown, so the caller sees
            // nothing but the true return value.
            logger.error("AbnormalPushService.blockRetryPush.execption:{}", e.getMessage());
        }
        return failure;
    }

    /**
     * 判断此次重试推送，之前是否发生过重试推送，一次blockRecord记录，只能执行一次重试推送
     *
     * @param blockRecord 阻塞记录
     * @return 是否重复重试推送
     */
    private boolean checkRetryStatus(DynamicObject blockRecord) {
        boolean retried = false;

        long taskId = blockRecord.getLong("taskid");
        // Repeats are detected per taskid, not per record id: any block record of the same task
        // whose retry is not "0" counts, this record included.
        QFilter retryStatusQFilter = new QFilter("retry", "!=", "0").and(
                new QFilter("taskid", "=", taskId));
        DynamicObject[] retry = exPushBlockRecordServiceHelper.query(retryStatusQFilter.toArray());
        if (retry != null && retry.length > 0) {
            DynamicObject rule = blockRecord.getDynamicObject("expushruleid");
            String dateRangeStr = blockRecord.getString("daterangestr");
            DynamicObject dateRangePlugin = blockRecord.getDynamicObject("datarange");
            String retryUser = "";
            for (DynamicObject dy : retry) {
                // Each match is reloaded in full to read its retryuser reference; the first one
                // with a user supplies the name, and if none has one the name stays empty.
                DynamicObject dynamicObject = exPushBlockRecordServiceHelper.queryOne(dy.getLong("id"));
                DynamicObject retryUserDy = dynamicObject.getDynamicObject("retryuser");
                if (retryUserDy != null) {
                    retryUser = retryUserDy.getString("name");
                    break;
                }
            }
            String errMsg = ResManager.loadKDString("“{0}” “{1}”的考勤异常消息，已被“{2}”重新发送，无法再次发送异常消息。",
                    "AbnormalPushBlockRetry_0", "wtc-wtte-formplugin");
            // The date part of the message uses the datarange name when that reference is set, and
            // otherwise the daterangestr text.
            this.getView().showMessage(MessageFormat.format(errMsg, rule.getString("name"), dateRangePlugin == null ? dateRangeStr : dateRangePlugin.getString("name"), retryUser));
            retried = true;
            return retried;
        }
        return retried;
    }

}
