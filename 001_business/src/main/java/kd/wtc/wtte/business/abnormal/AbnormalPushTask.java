/*
 * Scheduled job that selects records matching the configured push rules and hands them to
 * AbnormalPushService.pushLogic. It reads two flags from the job parameters, asks the service for
 * the applicable rules and a combined record filter, and queries only the matching ids. It splits
 * those ids into chunks of at most INT_LIMIT and loads the full records chunk by chunk. It then
 * passes all records, the rules and the scheduler task id to pushLogic in one call.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 预置规则定时触发
 *
 */
public class AbnormalPushTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(AbnormalPushTask.class);

    /**
     * Comma-separated field list used when the full records are loaded in execute.
     */
    public static final String EX_QUERY_PROPERTIES = "id,confirmstatus,personid,attitemvid,recorddate,attitemid,attfileid,attfilevid";

    /**
     * 异常考勤记录点数量限制
     */
    public static final int INT_LIMIT = 500000;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The id is later parsed with Long.valueOf, so a non-numeric id fails only at the end,
        // after all queries have run.
        String scheduleId = this.taskId;
        // Both parameters must be present; if either is missing, the run ends quietly before any
        // query.
        Object execPresetRuleObj = map.get("exec_preset_rule");
        if (execPresetRuleObj == null) {
            return;
        }
        // parseBoolean gives true only for "true", ignoring case; any other text counts as false.
        boolean execPresetRule = Boolean.parseBoolean(execPresetRuleObj.toString());
        Object execOtherRuleObj = map.get("exec_other_rule");
        if (execOtherRuleObj == null) {
            return;
        }

        List<DynamicObject> ruleList = AbnormalPushService.getAccordRules(execPresetRule, execOtherRuleObj);
        logger.info("AbnormalPushTask.execute.ruleList:{}", ruleList.size());

        // A null filter ends the run before the record table is queried.
        QFilter exRecordFilter = AbnormalPushService.getExRecordFilter(ruleList);
        if (exRecordFilter == null) {
            return;
        }
        List<DynamicObject> allAbnormalList = new ArrayList<>(10);
        // This first pass reads only ids; the full field list is loaded later, per chunk.
        DataSet abnormalDataSet = AbnormalPushService.exRecordServiceHelper.queryDataSet(this.getClass().getName(), "id",
            exRecordFilter.toArray());
        List<Long> abnormalIdList = new ArrayList<>(10);
        for (Row row : abnormalDataSet) {
            Long abnormalId = row.getLong("id");
            abnormalIdList.add(abnormalId);
        }
        logger.info("AbnormalPushTask.execute.abnormalIdList:{}", abnormalIdList);
        int count = abnormalIdList.size();
        logger.info("AbnormalPushTask.execute.count:{}", count);
        // Ceiling division. For example, 1,200,000 ids give 2 full chunks plus a remainder of
        // 200,000, so batch is 3. Zero ids give batch 0, and no record query runs.
        int batch = count / AbnormalPushTask.INT_LIMIT;
        if ((count % AbnormalPushTask.INT_LIMIT) > 0) {
            batch++;
        }
        logger.info("AbnormalPushTask.execute.batch:{}", batch);
        List<List<Long>> abnormalIdAllList = new ArrayList<>(10);
        List<Long> idList;
        // Every chunk but the last spans exactly INT_LIMIT ids, and the last ends at the list
        // size. For 1,200,000 ids the chunks are [0,500000), [500000,1000000) and
        // [1000000,1200000).
        for (int index = 0; index < batch; index++) {
            if (index < (batch - 1)) {
                idList = WTCCollections.subList(abnormalIdList,
                    (index * AbnormalPushTask.INT_LIMIT), ((index + 1) * AbnormalPushTask.INT_LIMIT));
            } else {
                idList = WTCCollections.subList(abnormalIdList,
                    (index * AbnormalPushTask.INT_LIMIT), abnormalIdList.size());
            }
            abnormalIdAllList.add(idList);
        }
        logger.info("AbnormalPushTask.execute.abnormalIdAllList:{}", abnormalIdAllList);
        List<DynamicObject> abnormalList;
        QFilter filter;
        for (List<Long> list : abnormalIdAllList) {
            // Each chunk becomes one "id in" query, which bounds the number of ids in a single
            // filter.
            filter = new QFilter("id", "in", list);
            DynamicObject[] exRecord = AbnormalPushService.exRecordServiceHelper.query(AbnormalPushTask.EX_QUERY_PROPERTIES,
                filter.toArray());
            // The fixed-size list view is only copied into allAbnormalList and is never modified.
            abnormalList = Arrays.asList(exRecord);
            allAbnormalList.addAll(abnormalList);
        }
        logger.info("AbnormalPushTask.execute.allAbnormalList:{}", allAbnormalList.size());

        // All chunks are merged back into one array, so the size limit applies only to the
        // queries, not to what pushLogic receives.
        AbnormalPushService.getInstance().pushLogic(allAbnormalList.toArray(new DynamicObject[] {}), ruleList, false,
            false, null, Long.valueOf(scheduleId));
    }

}
