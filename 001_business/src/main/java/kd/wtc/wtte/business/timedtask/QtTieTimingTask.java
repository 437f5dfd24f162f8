/*
 * Scheduled job that starts one quota accounting run over a date range, by default the current
 * calendar year. execute and executeRetTaskId first call the beforeGenTask hook, then genTask.
 * genTask works out the organisations and resolves the quota types, splitting them into fixed and
 * dynamic lists. It then checks the date range and loads the newest attendance-file versions. Next
 * it saves a result record whose id becomes the task id, builds and shards the calculation
 * request, and either dispatches a main executor job or hands everything to error handling.
 * genTask returns 0 when it stops early, and protected hooks let subclasses change the dates, file
 * selection, quota type lookup and task parameters.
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class QtTieTimingTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(QtTieTimingTask.class);
    /**
     * Shared static helper for the "wtp_qttype" entity; only getQtType reads through it, and it
     * selects just the gentype field.
     */
    private static final HRBaseServiceHelper QTTYPE_HELPER = new HRBaseServiceHelper("wtp_qttype");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
        // The task id is discarded here; callers that need it call executeRetTaskId directly.
        executeRetTaskId(requestContext, paramMap);
    }

    public long executeRetTaskId(RequestContext requestContext, Map<String, Object> paramMap) {
        // The hook receives the same paramMap that genTask reads next, so an override runs before
        // any organisation, quota type or file lookup.
        beforeGenTask(requestContext, paramMap);
        return genTask(requestContext, paramMap);
    }

    /**
     * 生成任务前的拓展点, 可重写
     *
     * @param requestContext 请求上下文
     * @param paramMap       作业参数
     */
    protected void beforeGenTask(RequestContext requestContext, Map<String, Object> paramMap) {}

    /**
     * 核算数据开始时间, 默认为当前系统时间的年初
     *
     * @return 开始时间
     */
    protected Date getExpectStartDate() {
        // Uses the system default clock and zone, so a run on any day returns 1 January of that
        // year.
        LocalDate firstDayOfYear = LocalDate.now()
                .with(TemporalAdjusters.firstDayOfYear());
        return WTCDateUtils.toDate(firstDayOfYear);
    }

    /**
     * 核算数据结束时间, 默认为当前系统时间的年末
     *
     * @return 结束时间
     */
    protected Date getExpectEndDate() {
        LocalDate lastDayOfYear = LocalDate.now()
                .with(TemporalAdjusters.lastDayOfYear());
        return WTCDateUtils.toDate(lastDayOfYear);
    }

    private long genTask(RequestContext requestContext, Map<String, Object> paramMap) {
        Date now = new Date();
        // A zero org in the passed context falls back to the HR default root org; otherwise the
        // org is read from RequestContext.get() rather than from the requestContext argument.
        long orgId = requestContext.getOrgId() == 0L ? WTCOrgUnitServiceHelper.getHRDefaultRootOrgId() :
                RequestContext.get().getOrgId();
        // The resolved org is written back so later code reading this context sees a non-zero org.
        requestContext.setOrgId(orgId);
        LOG.info("QtTimingTask_begin_currUserId_{}_orgId_{}_param_{}",
                requestContext.getCurrUserId(), requestContext.getOrgId(), paramMap);
        // This org is distinct from the context org: it scopes the quota type query and is stored
        // as "org" on the result record.
        long attOrgId = getAttOrgId();
        // The casts on these job parameters throw ClassCastException if a value has another type.
        // A missing "QT_TYPE" becomes empty, which means every quota type visible to attOrgId.
        String name = (String) paramMap.getOrDefault("name",
                ResManager.loadKDString("定额核算", "QtTimingTask_0",
                        "wtc-wtte-business"));
        Boolean saveStep = (Boolean) paramMap.getOrDefault("savestep", Boolean.FALSE);
        String desc = (String) paramMap.getOrDefault("desc", StringUtils.EMPTY);
        String qtTypeNumbers = (String) paramMap.getOrDefault("QT_TYPE", StringUtils.EMPTY);
        List<Long> qtTypeIds = new ArrayList<>();
        List<Long> dyQtTypeIds = new ArrayList<>();
        // Both lists are filled in place, so they must be mutable; the fixed/dynamic split decides
        // which result field and which task parameter each id goes to.
        fillQTTypeIdList(attOrgId, qtTypeNumbers, qtTypeIds, dyQtTypeIds); // 通过numbers 获取id list
        // The run stops only when both lists are empty; a single dynamic type is enough to
        // continue.
        if (CollectionUtils.isEmpty(dyQtTypeIds) && CollectionUtils.isEmpty(qtTypeIds)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("QtTimingTask terminate,无法找到定额类型, qtTypeIds:{}, dyQtTypeIds:{}, attOrgId:{}", qtTypeIds,
                        dyQtTypeIds, attOrgId);
            }
            return 0L;
        }
        Date expectStartDate = getExpectStartDate();
        Date expectEndDate = getExpectEndDate();
        // The default hooks always give a valid year range, so this guards overrides that return
        // null or a start after the end.
        if (expectStartDate == null || expectEndDate == null || expectStartDate.after(expectEndDate)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("QtTimingTask terminate, 核算日期范围有误, expectStartDate:{}, expectEndDate:{}, qtTypeIds:{}, "
                        + "dyQtTypeIds:{}, attOrgId:{}", expectStartDate, expectEndDate, qtTypeIds, dyQtTypeIds,
                        attOrgId);
            }
            return 0L;
        }
        List<DynamicObject> preDateUsableAttFileList = getAccountFileBoNewestVersion(expectStartDate, expectEndDate);
        // The newest-version filter is applied again here, so results from an overridden
        // getAccountFileBoNewestVersion are filtered too.
        preDateUsableAttFileList = TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
        if (preDateUsableAttFileList.isEmpty()) {
            LOG.info("QtTimingTask can not find any preDateUsableAttFiles, now terminate timingTask.");
            return 0L;
        }
        // The same version string is stored on the result record and passed into the request,
        // tying the two together.
        String taskVersion = QtTaskHelper.getTaskVersion();
        DynamicObject calResultDy =
                genQtCalResultDy(qtTypeIds, dyQtTypeIds, saveStep, desc, expectStartDate, expectEndDate, taskVersion,
                        now, attOrgId);
        // The returned object's id is the global id preset in genQtCalResultDy, which is why it
        // can serve as the task id.
        DynamicObject resultDy = (DynamicObject) QTAccountModeHelper.getFullChainDao().saveOne(calResultDy);

        // genTaskId
        long taskId = resultDy.getLong("id");

        // 任务参数
        Map<String, Object> params = Maps.newHashMap();

        // number对应任务号
        params.put("number", taskId);
        params.put("name", name);
        params.put("saveStep", saveStep);
        // planId comes from the quota default plan. tiePlanId comes from a system parameter and is
        // added only when non-zero, unlike the result record's tieplanid, which uses
        // AccountPlanUtil.queryDefaultPlanId.
        params.put("planId", AccountPlanUtil.queryQuotaDefaultPlanId());
        params.put("qttype", qtTypeIds);
        params.put("dyqttype", dyQtTypeIds);
        // "C" matches the account mode used to create the result record's empty object.
        params.put("accountmode", "C");
        long tiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        if (0L != tiePlanId) {
            params.put("tiePlanId", tiePlanId);
        }
        // Runs after all built-in keys are set, so an override can add keys or replace any of
        // them.
        fillParamMap(params);
        // 预处理人员范围
        List<Map<String, Object>> personInfoList = HRAuthUtil.getAuthFieldByAttFileDynBatch(preDateUsableAttFileList);
        WTCTaskRequestStd request = getEvaluateRequest(params, desc, expectStartDate, expectEndDate, taskVersion,
                taskId, personInfoList);
        // An empty message means the check passed; any text routes to the error handler in
        // dealRequest.
        String errMsg = QTTimingTaskHelper.certCheck(personInfoList);
        // 分片保存子任务请求
        List<WTCTaskDispatchRequest> subTaskDispatchReqList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(
                request);
        dealRequest(request, errMsg, subTaskDispatchReqList, now);
        // The task id is returned even when the error branch ran, so a non-zero return does not
        // mean the run was dispatched.
        return taskId;
    }

    /**
     * 补充任务参数, 可重写
     *
     * @param paramMap 作业参数
     */
    protected void fillParamMap(Map<String, Object> paramMap) {}

    /**
     * 获取核算时最新版的档案数据, 可重写更改逻辑
     *
     * @param expectStartDate 核算开始时间
     * @param expectEndDate   核算结束时间
     * @return 最新版档案数据
     */
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        // The default queries every file in the range without permission checks and keeps only the
        // newest version of each.
        List<DynamicObject> preDateUsableAttFileList = getAllAttFileByDate(expectStartDate, expectEndDate);
        return TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
    }

    /**
     * 补充核算类型IdList逻辑 可重写
     *
     * @param attOrgId     考勤组织
     * @param qtTypeNumber 定额类型numbers
     * @param qtTypeIds    补充的固定定额类型Ids
     * @param dyQtTypeIds  补充的动态定额类型Ids
     */
    protected void fillQTTypeIdList(long attOrgId, String qtTypeNumber, List<Long> qtTypeIds, List<Long> dyQtTypeIds) {
        // Note the argument order: getQtType takes the dynamic list first and the fixed list
        // second.
        getQtType(dyQtTypeIds, qtTypeIds, qtTypeNumber, attOrgId);
    }

    /**
     * Looks up the org on which the current user holds "wtte_qtcalculate" permission in app
     * "wtte"; 0 means none was found.
     */
    protected long getAttOrgId() {
        IWTCBizDataPermissionService wtcBizDataPermissionService =
                (IWTCBizDataPermissionService) WTCAppContextHelper.getBean(WTCBizDataPermissionServiceImpl.class);
        long attOrgId = wtcBizDataPermissionService.getUserHasPerOrgId("wtte_qtcalculate",
                AppMetadataCache.getAppInfo("wtte")
                .getId());
        if (0L == attOrgId) {
            // 没有定额核算权限就用hr默认组织
            attOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        }
        return attOrgId;
    }

    /**
     * Only types with status "C" and enable "1" qualify. Each row with gentype "B" goes to
     * dyQtTypeIds and every other value goes to QtTypeIds. Duplicate numbers in the input cannot
     * yield duplicate ids, because the "in" filter returns each row once.
     */
    private void getQtType(List<Long> dyQtTypeIds, List<Long> QtTypeIds, String qtTypeStr, long orgId) {
        // 必须是可用的且为“已生效”的定额类型
        QFilter qFilter = new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
        if (StringUtils.isEmpty(qtTypeStr)) {
            // 没有定额类型时，通过管控范围和组织实现隔离
            qFilter.and(new QFilter("useorg", "=", orgId).or("ctrlstrategy", "in", "5"));
        } else {
            // StringUtils.split drops empty tokens, so "QT01,,QT02" yields two numbers;
            // surrounding spaces are not trimmed and would fail to match.
            String[] splitNumbers = StringUtils.split(qtTypeStr, ",");
            qFilter.and(new QFilter("number", "in", splitNumbers));
        }
        String properties = "gentype";
        DynamicObject[] query = QTTYPE_HELPER.query(properties, new QFilter[]{qFilter});
        Arrays.stream(query).forEach(qtTypeDyn -> {
            if (StringUtils.equals(qtTypeDyn.getString("gentype"), "B")) {
                dyQtTypeIds.add(qtTypeDyn.getLong("id"));
            } else {
                QtTypeIds.add(qtTypeDyn.getLong("id"));
            }
        });
    }

    /**
     * 核算开始成功, 用于子类拓展
     *
     * @param taskId 核算任务id
     */
    protected void startTaskSuccess(long taskId) {}

    /**
     * 处理任务请求
     *
     * @param request                可执行的核算请求
     * @param errMsg                 错误消息
     * @param subTaskDispatchReqList 分片的核算请求
     * @param now                    当前时间
     */
    private void dealRequest(WTCTaskRequestStd request, String errMsg,
                             List<WTCTaskDispatchRequest> subTaskDispatchReqList, Date now) {
        // Both null and empty count as no error.
        if (HRStringUtils.isEmpty(errMsg)) {
            // 生成并派发MainTaskExecutor
            JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(request,
                    subTaskDispatchReqList);
            LOG.info("QtTimingTask already to execute WTCMainTaskExecutor={}.",
                    mainTaskExecutorJobInfo.getTaskClassname());
            // startTaskSuccess runs only after dispatch returns without throwing, so an override
            // sees a task already handed to the scheduler.
            ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
            // 核算开始成功, 调用子类拓展点
            startTaskSuccess(request.getTaskId());
        } else {
            // The handler receives the saved sub-requests and the genTask start time so it can
            // record the failure against them.
            QTTimingTaskHelper.taskErrorHandle(request, errMsg, subTaskDispatchReqList, now);
        }
    }

    private static WTCTaskRequestStd getEvaluateRequest(Map<String, Object> params, String desc, Date expectStartDate,
                                                        Date expectEndDate, String taskVersion, long taskId,
                                                        List<Map<String, Object>> personInfoList) {
        // The run is marked as coming from WTCSource.SCHEDULE; params and the task id are set
        // afterwards and replace whatever the helper produced.
        WTCTaskRequestStd request = QtTaskHelper.getEvaluateRequest(expectStartDate, expectEndDate, taskVersion, desc,
                WTCSource.SCHEDULE, false, personInfoList);
        request.setParams(params);
        request.setTaskId(taskId);
        request.setAppId("wtte");
        RequestContext context = RequestContext.get();
        // A zero current user is recorded as user 1; genQtCalResultDy applies the same rule for
        // the creator.
        request.setCreatorId(context.getCurrUserId() == 0L ? 1L : context.getCurrUserId());
        return request;
    }

    private static List<DynamicObject> getAllAttFileByDate(Date expectStartDate, Date expectEndDate) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(expectStartDate);
        attFileQueryParam.setEndDate(expectEndDate);
        // Permission checks are off, so files outside the current user's data permissions are
        // included.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // Only the shard-task properties are loaded; HRAuthUtil.getAuthFieldByAttFileDynBatch
        // later reads from these same objects.
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    private static DynamicObject genQtCalResultDy(List<Long> qtTypeIds, List<Long> dyQtTypeIds, Boolean isSaveStep,
                                                  String desc, Date expectStartDate, Date expectEndDate,
                                                  String version, Date today, long attOrgId) {
        DynamicObject resultObject = QTAccountModeHelper.getEmptyDynByAccountMode("C");
        resultObject.set("org", attOrgId);
        resultObject.set("savestep", isSaveStep);
        resultObject.set("planid", AccountPlanUtil.queryQuotaDefaultPlanId());
        resultObject.set("tieplanid", AccountPlanUtil.queryDefaultPlanId());
        resultObject.set("desc", desc);
        resultObject.set("enddate", expectEndDate);
        resultObject.set("begindate", expectStartDate);
        resultObject.set("version", version);
        RequestContext context = RequestContext.get();
        resultObject.set("creator", context.getCurrUserId() == 0L ? 1L : context.getCurrUserId());
        resultObject.set("createtime", new Date());
        // One global id is used as both taskid and id, so after saveOne genTask can read "id" and
        // get the task id.
        Long taskId = DB.genGlobalLongId();
        // 记录taskId, 与id一致
        resultObject.set("taskid", taskId);
        resultObject.set("id", taskId);
        // This overwrites the createtime set a few lines above, so the stored value is the now
        // captured at the start of genTask.
        resultObject.set("createtime", today);
        // 处理核算类别(定额类型)的保存逻辑
        DataEntityPropertyCollection propertyCollection = resultObject.getDataEntityType()
                .getProperties();
        // Each multi-basedata entry holds one quota type id in fbasedataid_id; an empty id list
        // stores an empty collection.
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("qttype");
        DynamicObjectType mulType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection qtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : qtTypeIds) {
            DynamicObject dynamicObject = new DynamicObject(mulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            qtTypes.add(dynamicObject);
        }
        resultObject.set("qttype", qtTypes);
        DynamicObjectType dyMulType =
                ((MulBasedataProp) propertyCollection.get("dyqttype")).getDynamicCollectionItemPropertyType();
        DynamicObjectCollection dyQtTypes = new DynamicObjectCollection();
        // Dynamic types go through the same construction against the dyqttype item type, kept
        // separate from the fixed types.
        for (Long qtTypeId : dyQtTypeIds) {
            DynamicObject dynamicObject = new DynamicObject(dyMulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            dyQtTypes.add(dynamicObject);
        }
        resultObject.set("dyqttype", dyQtTypes);
        return resultObject;
    }

}
