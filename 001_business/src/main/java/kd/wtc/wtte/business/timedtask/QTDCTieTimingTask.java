/*
 * Starts a quota accounting run over the current calendar year. It finds the org that owns the
 * data and splits the active quota types by their gentype. It then loads the attendance files
 * valid in that range and keeps the newest version per person. If any files remain, it saves a
 * task record whose global id is also the task id, and builds a request holding plan ids and both
 * type lists. That request is sharded into sub-task dispatch requests, and then either the
 * licence-check failure is written onto those sub-tasks or the main executor job is dispatched.
 * Protected hooks let subclasses change the date range, org, type lookup, file query and extra
 * params.
 */
package kd.wtc.wtte.business.timedtask;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.auth.IWTCBizDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtte.business.qt.task.QtTaskHelper;
import kd.wtc.wtte.business.tietask.TieTaskHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 定额定时任务，按自然年全年批量核算。
 */
public class QTDCTieTimingTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(QTDCTieTimingTask.class);

    /**
     * Bound to entity "wtp_qttype"; getQtType reads quota types through it, fetching only gentype
     * besides the id.
     */
    private static final HRBaseServiceHelper QTTYPE_HELPER = new HRBaseServiceHelper("wtp_qttype");

    /**
     * The task id that genTask returns is not used here.
     */
    @Override
    public void execute(RequestContext requestCtx, Map<String, Object> pk) throws KDException {
        genTask(requestCtx, pk);
    }

    /**
     * Returns 0 without saving anything when the date range is invalid or no attendance file is
     * found; otherwise returns the id of the saved task record. The record must be saved before
     * the request is built, because its id goes into both the params ("number") and the request's
     * task id.
     */
    private long genTask(RequestContext requestCtx, Map<String, Object> pk) {
        // The same instant is stored as the record's createtime and, on the error path, as the
        // start, end and refresh time of every sub-task.
        Date now = new Date();
        // An org id of 0 on the context falls back to the HR default root org, and the result is
        // written back to the context for the logging and calls that follow.
        long orgId =  requestCtx.getOrgId() == 0
                ? WTCOrgUnitServiceHelper.getHRDefaultRootOrgId()
                : RequestContext.get().getOrgId();
        requestCtx.setOrgId(orgId);
        LOG.info("QtTimingTask_begin_currUserId_{}_orgId_{}_param_{}",
                requestCtx.getCurrUserId(), requestCtx.getOrgId(), pk);
        long attOrgId = getAttOrgId();
        String name = ResManager.loadKDString("定额核算", "QtTimingTask_0", "wtc-wtte-business");//任务名称
        // Works whether the value arrives as a Boolean or a String. toString then parseBoolean
        // gives true only for a case-insensitive "true"; for example "TRUE" gives true and "yes"
        // gives false.
        Boolean saveStep = Boolean.parseBoolean(pk.getOrDefault("savestep", Boolean.FALSE).toString());
        //描述
        String desc = (String) pk.getOrDefault("desc", "");
        // An empty value means no code filter; getQtType then selects the types used by the data
        // org or having ctrlstrategy 5.
        String qtTypeNumbers = (String) pk.getOrDefault("qtTypeNumber", "");//定额类型编码，逗号分隔
        List<Long> qtTypeIds = new ArrayList<>();
        List<Long> dyQtTypeIds = new ArrayList<>();
        // Both lists are filled by side effect; a type goes into exactly one of them.
        fillQTTypeIdList(attOrgId, qtTypeNumbers, qtTypeIds, dyQtTypeIds);
        Date expectStartDate = getExpectStartDate();
        Date expectEndDate = getExpectEndDate();
        // A missing bound or a start after the end stops the run before any record is created.
        if (expectStartDate == null || expectEndDate == null || expectStartDate.after(expectEndDate)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("QtTimingTask terminate, 核算日期范围有误, expectStartDate:{}, expectEndDate:{}, qtTypeIds:{}, dyQtTypeIds:{}, attOrgId:{}"
                        , expectStartDate, expectEndDate, qtTypeIds, dyQtTypeIds, attOrgId);
            }
            return 0L;
        }
        // 查询指定日期内需要核算的有效人员档案业务主键id
        List<DynamicObject> preDateUsableAttFileList = getAccountFileBoNewestVersion(expectStartDate, expectEndDate);
        // 每人过滤出最大版本人事档案
        preDateUsableAttFileList = TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
        // With no usable file, no task record is saved and no job is dispatched.
        if(preDateUsableAttFileList.isEmpty()){
            LOG.info("QtTimingTask can not find any preDateUsableAttFiles, now terminate timingTask.");
            return 0L;
        }
        //获取新的定额版本号
        String taskVersion = QtTaskHelper.getDeductTaskVersion();
        // 生成任务记录并持久化
        DynamicObject calResultDy = genQtCalResultDy(qtTypeIds, dyQtTypeIds, saveStep, desc, expectStartDate
                , expectEndDate, taskVersion, now, attOrgId);
        // The returned entity's id is the global id that genQtCalResultDy assigned to both id and
        // taskid.
        DynamicObject resultDy = (DynamicObject) QTAccountModeHelper
                .getDeductChainDao().saveOne(calResultDy);
        long taskId = resultDy.getLong("id");
        Map<String, Object> paramMap = Maps.newHashMap();// 用于存放所有请求参数的kv
        paramMap.put("number", taskId);
        paramMap.put("name", name);
        paramMap.put("saveStep", saveStep);
        // The same default plan ids are also stored on the task record in genQtCalResultDy.
        paramMap.put("planId", AccountPlanUtil.queryQuotaDefaultDeductPlanId());
        paramMap.put("tiePlanId", AccountPlanUtil.queryDefaultPlanId());
        // A non-zero system-parameter plan id replaces the AccountPlanUtil default only in the
        // request params; the record keeps the default.
        long tiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        if (0L != tiePlanId){
            paramMap.put("tiePlanId", tiePlanId);
        }
        paramMap.put("accountmode", "B");
        paramMap.put("qttype", qtTypeIds);
        paramMap.put("dyqttype", dyQtTypeIds);

        // Runs after all base keys are set, so a subclass can add keys or overwrite any of them.
        fillParamMap(paramMap);

        // One list of person info maps feeds both the request and the licence check.
        List<Map<String, Object>> personInfoList = HRAuthUtil.getAuthFieldByAttFileDynBatch(preDateUsableAttFileList);
        // 组装核算请求
        WTCTaskRequestStd request = getEvaluateRequest(paramMap, desc, expectStartDate, expectEndDate, taskVersion,
                taskId, personInfoList);
        // An empty string means the check passed; any other text sends the run down the error
        // path.
        String errMsg = QTTimingTaskHelper.certCheck(personInfoList);
        // Sharding happens before the check result is acted on, so sub-task records exist on both
        // paths and the error handler can mark them.
        List<WTCTaskDispatchRequest> subTaskDispatchReqList = WTCDistributeTaskHelper
                .shardingSaveAndSlimReqStd(request);
        dealRequest(request, errMsg, subTaskDispatchReqList, now);
        return taskId;
    }

    /**
     * Hook called only after the main executor job has been dispatched; by default it does
     * nothing.
     */
    protected void startTaskSuccess(long taskId) {
        return;
    }

    private void dealRequest(WTCTaskRequestStd request, String errMsg, List<WTCTaskDispatchRequest> subTaskDispatchReqList,
                             Date date) {
        // On a failed check no job is dispatched; the sub-tasks and the task record are updated
        // with the error instead.
        if (!HRStringUtils.isEmpty(errMsg)) {
            QTTimingTaskHelper.taskErrorHandle(request, errMsg, subTaskDispatchReqList, date);
        } else {
            JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(request, subTaskDispatchReqList);
            LOG.info("QtTimingTask already to execute WTCMainTaskExecutor={}.", mainTaskExecutorJobInfo.getTaskClassname());
            ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
            startTaskSuccess(request.getTaskId());
        }
    }

    /**
     * Wraps the QtTaskHelper request with source SCHEDULE, then attaches the params, task id and
     * app "wtte".
     */
    private static WTCTaskRequestStd getEvaluateRequest(Map<String, Object> paramMap, String desc, Date expectStartDate,
                                                        Date expectEndDate, String taskVersion, long taskId,
                                                        List<Map<String, Object>> personInfoList) {
        // 组装核算请求
        WTCTaskRequestStd request = QtTaskHelper.getEvaluateRequest(expectStartDate, expectEndDate,
                taskVersion, desc, WTCSource.SCHEDULE, false, personInfoList);
        request.setParams(paramMap);
        request.setTaskId(taskId);
        request.setAppId("wtte");
        RequestContext context = RequestContext.get();
        // A user id of 0 on the context is replaced by 1 as the creator; genQtCalResultDy applies
        // the same rule.
        request.setCreatorId(context.getCurrUserId() == 0L ? 1L : context.getCurrUserId());
        return request;
    }

    protected void fillParamMap(Map<String, Object> paramMap) {
    }

    /**
     * Subclass hook for choosing the files; the default queries every file valid in the range and
     * keeps each person's newest version.
     */
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        List<DynamicObject> preDateUsableAttFileList = getAllAttFileByDate(expectStartDate, expectEndDate);
        return TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
    }

    /**
     * Permission checks are turned off, so the query covers every file in the range whatever the
     * current user may see. Only the properties in HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY are
     * loaded.
     */
    private static List<DynamicObject> getAllAttFileByDate(Date expectStartDate, Date expectEndDate) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(expectStartDate);
        attFileQueryParam.setEndDate(expectEndDate);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    protected void fillQTTypeIdList(long attOrgId, String qtTypeNumbers, List<Long> qtTypeIds, List<Long> dyQtTypeIds) {
        getQtType(dyQtTypeIds, qtTypeIds, qtTypeNumbers, attOrgId);
    }

    /**
     * Only types with status "C" and enable "1" are read. StringUtils.split drops empty tokens, so
     * "QT01,,QT02" yields two codes. Types whose gentype is "B" go to dyQtTypeIds and all others
     * go to qtTypeIds.
     */
    private void getQtType(List<Long> dyQtTypeIds, List<Long> qtTypeIds, String qtTypeStr, long attOrgId) {
        QFilter qFilter = new QFilter("status", "=", "C").and("enable", "=", "1");
        if (StringUtils.isEmpty(qtTypeStr)) {
            qFilter.and(new QFilter("useorg", "=", attOrgId)
                    .or("ctrlstrategy", "in", "5"));
        } else {
            String[] typeNumbers = StringUtils.split(qtTypeStr, ",");
            qFilter.and(new QFilter("number", "in", typeNumbers));
        }
        String properties = "gentype";
        DynamicObject[] query = QTTYPE_HELPER.query(properties, new QFilter[]{qFilter});
        Arrays.stream(query).forEach(qtTypeDyn -> {
            if (StringUtils.equals(qtTypeDyn.getString("gentype"), "B")) {
                dyQtTypeIds.add(qtTypeDyn.getLong("id"));
            } else {
                qtTypeIds.add(qtTypeDyn.getLong("id"));
            }
        });
    }

    /**
     * The date is taken from LocalDate.now(), so it follows the JVM default time zone; together
     * with getExpectEndDate it covers the whole current year.
     */
    protected Date getExpectStartDate() {
        LocalDate firstDayOfYear = LocalDate.now().with(TemporalAdjusters.firstDayOfYear());
        return WTCDateUtils.toDate(firstDayOfYear);
    }

    protected Date getExpectEndDate() {
        LocalDate lastDayOfYear = LocalDate.now().with(TemporalAdjusters.lastDayOfYear());
        return WTCDateUtils.toDate(lastDayOfYear);
    }

    /**
     * 获取数据的归属组织
     */
    protected long getAttOrgId(){
        IWTCBizDataPermissionService wtcBizDataPermissionService =
                (IWTCBizDataPermissionService) WTCAppContextHelper.getBean(WTCBizDataPermissionServiceImpl.class);
        long attOrgId = wtcBizDataPermissionService
                .getUserHasPerOrgId("wtte_qtdccalculate", AppMetadataCache.getAppInfo("wtte").getId());
        // 0 means no permitted org was found for "wtte_qtdccalculate" in app "wtte", so the HR
        // default root org is used instead.
        if (0 == attOrgId) {
            attOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        }
        return attOrgId;
    }

    /**
     * Builds an unsaved record for account mode "B"; genTask saves it.
     */
    private static DynamicObject genQtCalResultDy(List<Long> qtTypeIds, List<Long> dyQtTypeIds, Boolean saveStep,
                                                  String desc, Date expectStartDate, Date expectEndDate, String version,
                                                  Date today, long attOrgId) {
        DynamicObject resultObject = QTAccountModeHelper.getEmptyDynByAccountMode("B");
        resultObject.set("org", attOrgId);
        resultObject.set("savestep", saveStep);
        resultObject.set("planid", AccountPlanUtil.queryQuotaDefaultDeductPlanId());
        resultObject.set("tieplanid", AccountPlanUtil.queryDefaultPlanId());
        resultObject.set("desc", desc);
        resultObject.set("enddate", expectEndDate);
        resultObject.set("begindate", expectStartDate);
        resultObject.set("version", version);
        RequestContext context = RequestContext.get();
        resultObject.set("creator",  context.getCurrUserId() == 0L ? 1L : context.getCurrUserId());
        resultObject.set("createtime", new Date());
        // One global id serves as both the record id and taskid, which is why genTask can read the
        // task id from "id" after saving.
        Long taskId = DB.genGlobalLongId();
        resultObject.set("taskid", taskId);
        resultObject.set("id", taskId);
        // This overwrites the createtime set a few lines above, so the stored value is the
        // caller's "now".
        resultObject.set("createtime", today);

        // Each type id is wrapped in an item of the multi-basedata property's item type, with the
        // id set on fbasedataid_id. An empty id list gives an empty collection.
        DataEntityPropertyCollection propertyCollection = resultObject.getDataEntityType().getProperties();
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("qttype");
        DynamicObjectType mulType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection qtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : qtTypeIds) {
            DynamicObject dynamicObject = new DynamicObject(mulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            qtTypes.add(dynamicObject);
        }
        resultObject.set("qttype", qtTypes);
        MulBasedataProp dyMulBasedataProp = (MulBasedataProp) propertyCollection.get("dyqttype");
        DynamicObjectType dyMulType = dyMulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection dyQtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : dyQtTypeIds) {
            DynamicObject dynamicObject = new DynamicObject(dyMulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            dyQtTypes.add(dynamicObject);
        }
        resultObject.set("dyqttype", dyQtTypes);
        return resultObject;
    }
}
