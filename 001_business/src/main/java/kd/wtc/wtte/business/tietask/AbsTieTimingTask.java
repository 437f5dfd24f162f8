/*
 * Builds and starts an attendance calculation task of type "wtte_tie", then either dispatches it
 * or closes it with an error. execute hands off to executeRetTaskId, which runs the overridable
 * beforeGenTask check and stops with that response when its status is false. Otherwise genTask
 * picks attendance files for the expected date range and saves a "wtte_calresult" record, which
 * supplies the task id. It then builds a task request, runs a certificate check and shards the
 * request into sub-task dispatch requests. dealRequest dispatches the main executor job when the
 * check returns no message; otherwise it ends the task and records the message as its error cause.
 * Subclasses change the behaviour through the protected getters, which read fixed keys from the
 * parameter map.
 */
package kd.wtc.wtte.business.tietask;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.tietask.enums.TieTaskErrorCode;
import kd.wtc.wtte.business.tietask.model.TieTaskRespImpl;

public abstract class AbsTieTimingTask extends AbstractTask {

    /**
     * Shared with subclasses; TieTaskGenerator logs its results through this logger.
     */
    protected static final Log log = LogFactory.getLog(AbsTieTimingTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The response is discarded here, so callers that need the task id or the error code must
        // call executeRetTaskId.
        this.executeRetTaskId(requestContext,map);
    }

    /**
     * When beforeGenTask fails, nothing is saved or dispatched and its response is returned as is.
     * Otherwise the response carries the id of the newly saved task.
     */
    protected TieTaskResp executeRetTaskId(RequestContext requestContext, Map<String, Object> map) {
        TieTaskResp tieTaskResp = beforeGenTask(requestContext, map);
        if (!tieTaskResp.getStatus()) {
            return tieTaskResp;
        }
        return genTask(requestContext, map);
    }

    /**
     * The base hook returns a fresh default response. Subclasses override it to reject bad
     * parameters with an error code before any record is created.
     */
    protected TieTaskResp beforeGenTask(RequestContext requestContext, Map<String, Object> map) {
        return new TieTaskRespImpl();
    }

    protected String getClassName() {
        return this.getClass().getName();
    }

    /**
     * The steps run in order because each feeds the next: the saved result gives the task id, the
     * request needs that id, and the certificate check reads the request detail. Sharding runs
     * even when the check fails, which is why the failure branch in dealRequest finds sub-tasks
     * and details under the task id to close.
     */
    private TieTaskResp genTask(RequestContext requestContext, Map<String, Object> map) {
        String className = getClassName();
        log.info("TieTimingTaskAbs_task_start{}_{}_{}", className, requestContext.getCurrUserId(), map);
        Date expectStartDate = getExpectStartDate(map);
        Date expectEndDate = getExpectEndDate(map);
        //查询生效日期和失效日期在计算日期范围内的档案最新的一个版本
        List<DynamicObject> preDateUsableAttFileList = this.getAccountFileBoNewestVersion(expectStartDate, expectEndDate);
        // An empty selection ends the run with ERROR_CODE_006 before any result record or task is
        // saved.
        if (preDateUsableAttFileList.isEmpty()) {
            log.info("{} can not find any preDateUsableAttFiles, now terminate timingTask.", className);
            return new TieTaskRespImpl(TieTaskErrorCode.ERROR_CODE_006);
        }
        String taskVersion = TieTaskHelper.generateTaskVersion();
        log.info("TieTimingTaskAbs_cal_version_{}", taskVersion);
        DynamicObject calResultDy = genCalResultDy(taskVersion, map);
        Date today = new Date();
        // The same Date instance is later passed to dealRequest, so the record's creation time
        // matches the sub-task and task timestamps written on failure.
        calResultDy.set("createtime", today);
        // The id returned by the save becomes the task id for the request, for the sharded
        // sub-tasks and for the response.
        long taskId = AttCalculateService.saveOneCalResult(calResultDy);
        WTCTaskRequestStd request = getEvaluateRequest(map, taskVersion, taskId, preDateUsableAttFileList);
        // An empty string means the check passed; any other text makes dealRequest take the
        // failure branch.
        String errMsg = certCheck(request.getDetail());
        List<WTCTaskDispatchRequest> subTaskDispatchReqList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request);
        dealRequest(request, errMsg, subTaskDispatchReqList, today, className);
        return new TieTaskRespImpl(taskId);
    }

    /**
     * Base selection: all files whose dates fall in the range, reduced to the newest version of
     * each file business object. TieTaskGenerator replaces this with an explicit id list.
     */
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        List<DynamicObject> preDateUsableAttFileList = getAllAttFileByDate(expectStartDate, expectEndDate);
        return TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
    }

    /**
     * Authorization checking is turned off, so the query does not depend on the current user's
     * data permissions. Only the shard-task property set is loaded.
     */
    private List<DynamicObject> getAllAttFileByDate(Date expectStartDate, Date expectEndDate) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(expectStartDate);
        attFileQueryParam.setEndDate(expectEndDate);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }


    /**
     * A single generated id fills both "id" and "taskid". The creator falls back to 1 when the
     * context has no user, which is id 0. The org taken from the map is only applied to the
     * request context. The stored org is whatever getUserHasPerOrgId returns for
     * "wtte_attcalculate", or the HR default root org when that returns 0.
     */
    private DynamicObject genCalResultDy(String version, Map taskParam) {
        Long id = DB.genGlobalLongId();
        DynamicObject resultObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_calresult"));
        resultObject.set("id", id);
        resultObject.set("taskid", id);
        resultObject.set("version", version);
        resultObject.set("begindate", getExpectStartDate(taskParam));
        resultObject.set("enddate", getExpectEndDate(taskParam));
        resultObject.set("savestep", getSaveStep(taskParam));
        resultObject.set("planid", getPlanId(taskParam));
        resultObject.set("desc", getDesc(taskParam));
        RequestContext context = RequestContext.get();
        resultObject.set("creator", context.getCurrUserId() == 0L ? 1 : context.getCurrUserId());
        resultObject.set("createtime", new Date());
        long orgId = this.getOrgId(taskParam);
        if (0L != orgId) {
            RequestContext.get().setOrgId(orgId);
        }
        orgId = WTCBizDataPermissionServiceImpl.getInstance()
                .getUserHasPerOrgId("wtte_attcalculate", AppMetadataCache.getAppInfo("wtte").getId());
        if (0L == orgId) {
            orgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        }
        resultObject.set("org", orgId);
        resultObject.set("evaproperty", "2");
        return resultObject;
    }

    /**
     * The params map carries the task number (the task id), name, save-step flag, plan id and auth
     * flag. The per-person keys come from the selected files. Dates and description are read again
     * from the same map, so the request matches the saved result record.
     */
    private WTCTaskRequestStd getEvaluateRequest(Map<String, Object> map, String taskVersion, long taskId, List<DynamicObject> usableAttFileList) {
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("number", taskId);
        paramMap.put("name", getTaskName(map));
        paramMap.put("saveStep", getSaveStep(map));
        paramMap.put("planId", getPlanId(map));
        //计时任务各自处理，真实区分重写
        paramMap.put("checkAuth", getCheckAuth(map));
        // 获取唯一标识（员工+核算组织+考勤档案）
        List<Map<String, Object>> personInfoList = HRAuthUtil.getAuthFieldByAttFileDynBatch(usableAttFileList);
        WTCTaskRequestStd request = TieTaskHelper.getEvaluateRequest(getExpectStartDate(map), getExpectEndDate(map), taskVersion,
                getDesc(map), WTCSource.SCHEDULE, false, personInfoList);
        request.setTaskId(taskId);
        request.setAppId("wtte");
        RequestContext context = RequestContext.get();
        // Same fallback as the result record, so the request and the record name the same creator.
        request.setCreatorId(context.getCurrUserId() == 0L ? 1 : context.getCurrUserId());
        request.setParams(paramMap);
        return request;
    }

    /**
     * Returns "" when calculation may proceed, otherwise the text to store as the task's error
     * cause. The count check runs first, and a FORBIDDEN result returns its message at once. Next,
     * a per-file check decides: when not forbidden the result is "". When forbidden, it is a
     * failure message built by CertService if the result lists data ids, else the plain message.
     * Any exception's message is returned in place of a result.
     */
    private String certCheck(List<Map<String, Object>> attFiles) {
        //是否在试用期，是否过期，获取返回信息
        Map<String, String> mapOfNumCheck = HRCertCommonHelper.verifyCertCount("1C8H4/N38LCY", "wtte_attcalculate");
        if (WTCStringUtils.equals(mapOfNumCheck.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            mapOfNumCheck.put("showMessageType", "1");
            return mapOfNumCheck.get("message");
        }
        Map<String, List<Long>> certCheckIdMap = getCertIdMap(attFiles);
        try {
            Map<String, Object> checkCertReturnMsg = AttCalculateService.checkCertReturnMsg("1C8H4/N38LCY",
                    "wtte_attcalculate", certCheckIdMap);
            Map<String, String> msg = (Map<String, String>) checkCertReturnMsg.get("msg");
            if (!Boolean.TRUE.equals(checkCertReturnMsg.get("isforbidden"))) {
                return "";
            } else {
                List<Long> datas = (List<Long>) checkCertReturnMsg.get("datas");
                if (datas != null && datas.size() > 0) {
                    return CertService.getFailureMsg(checkCertReturnMsg);
                } else {
                    return msg.get("message");
                }
            }
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Collects the attFileBoId of each entry into a set, so duplicates collapse. It then loads
     * only those files whose bsled is on or after the start of today, without auth checks, and
     * lets CertService group their ids for the certificate check.
     */
    private Map<String, List<Long>> getCertIdMap(List<Map<String, Object>> attFiles) {
        Set<Long> attfileBoIds = new HashSet<>(attFiles.size());
        attFiles.forEach(map -> {
            Long attFileBoId = (Long) map.get("attFileBoId");
            attfileBoIds.add(attFileBoId);
        });
        QFilter qFilterOfNow = new QFilter("bsled", ">=", WTCDateUtils.getDayBegin());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setqFilter(qFilterOfNow);
        attFileQueryParam.setSetBoIds(attfileBoIds);
        attFileQueryParam.setProperties("attperson.id,atttag.attendstatus,startdate,enddate,bsed,bsled,usablestatus");
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        List<DynamicObject> attfiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return CertService.getCertIdMap(attfiles);
    }

    /**
     * On success, the main executor job is built from the request and its sharded sub-tasks and
     * handed to the scheduler. On failure, details, sub-tasks and the main task are closed in that
     * order.
     */
    private void dealRequest(WTCTaskRequestStd request, String errMsg, List<WTCTaskDispatchRequest> subTaskDispatchReqList, Date date, String className) {
        if (HRStringUtils.isEmpty(errMsg)) {
            JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(request, subTaskDispatchReqList);
            log.info("{} all ready to execute WTCMainTaskExecutor={}.", className, mainTaskExecutorJobInfo.getTaskClassname());
            ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
        } else {
            //将明细表中核算中的记录恢复为未核算
            QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_tie", request.getTaskId(), 0L, countingStatus);
            wtcCalTaskDetailEntities.forEach(detail -> detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));
            WTCTaskServiceHelper.batchUpdateTaskDetailById(wtcCalTaskDetailEntities, "wtte_tie");
            //退出核算，所有子任务设置为异常
            List<WTCCalSubTaskEntity> wtcCalSubTaskEntities = WTCTaskServiceHelper.batchLoadSubTaskByTaskId("wtte_tie", request.getTaskId(), null);
            Map<Long, WTCCalSubTaskEntity> subTaskId2SubTask = wtcCalSubTaskEntities.stream()
                    .collect(Collectors.groupingBy(WTCSubTaskEntity::getId,
                            Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0)))); // 如果出现重复，则保留任意一份对象

            // Each dispatched sub-task is rewritten as ERROR, with zero succeeded, failed and
            // running counts and its full totals moved to not-run. For example, a sub-task with 50
            // files and 40 persons ends with 50 and 40 not run.
            subTaskDispatchReqList.forEach(req -> {
                WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
                subTask.setId(req.getShardingTask().getSubTaskId());
                subTask.setTaskId(req.getShardingTask().getTaskId());
                subTask.setSubTaskStatus(WTCSubTaskStatus.ERROR);
                subTask.setStartDate(date);
                subTask.setEndDate(date);
                subTask.setRefreshTime(date);
                WTCCalSubTaskEntity wtcCalSubTaskEntity = subTaskId2SubTask.get(req.getShardingTask().getSubTaskId());
                subTask.setSucceedAttFile(0);
                subTask.setFailedAttFile(0);
                subTask.setRunAttFile(0);
                subTask.setNotRunAttFile(wtcCalSubTaskEntity.getTotalAttFile());
                subTask.setSucceedAttPerson(0);
                subTask.setFailedAttPerson(0);
                subTask.setRunAttPerson(0);
                subTask.setNotRunAttPerson(wtcCalSubTaskEntity.getTotalAttPerson());
                WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(), subTask.getTaskId(), subTask, "wtte_tie");
            });
            //更新主任务
            Objects.requireNonNull(TaskConfig.getMainTaskLifeCycleCallBack("wtte_tie"))
                    .onMainTaskEnd(request.getTaskId(), "wtte_tie", WTCTaskStatus.ALL_FINISHED,
                            Collections.EMPTY_LIST);
            WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository("wtte_tie");
            WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_tie", request.getTaskId(), WTCTaskRepository.NO_CUSTOM_CONDITION);
            wtcTaskEntity.setStartDate(date);
            wtcTaskEntity.setErrCause(errMsg);
            repository.updateTask(wtcTaskEntity);
        }
    }

    /**
     * Returns 0 when the map has no org, and genCalResultDy reads 0 as leaving the context org
     * unchanged. A non-null value must be a Long.
     */
    protected long getOrgId(Map<String, Object> paramMap) {
        long orgId = 0L;
        if (null != paramMap.get("org")) {
            orgId = (Long) paramMap.get("org");
        }
        return orgId;
    }

    /**
     * With no "name" in the map, the localized default task name is used.
     */
    protected String getTaskName(Map<String, Object> paramMap) {
        Object name = paramMap.get("name");
        if (name == null) {
            name = ResManager.loadKDString("考勤核算", "TieTimingTask_0", "wtc-wtte-business");
        }
        return name.toString();
    }


    /**
     * A missing flag counts as false.
     */
    protected Boolean getSaveStep(Map<String, Object> paramMap) {
        Boolean saveStep = (Boolean) paramMap.get("saveStep");
        if (saveStep == null) {
            saveStep = Boolean.FALSE;
        }
        return saveStep;
    }

    /**
     * Reads the "taskdesc" key; a missing description becomes "".
     */
    protected String getDesc(Map<String, Object> paramMap) {
        String desc = (String) paramMap.get("taskdesc");
        if (desc == null) {
            desc = "";
        }
        return desc;
    }

    /**
     * A missing plan id falls back to the default plan from AccountPlanUtil. A plan id of 0 is
     * returned unchanged.
     */
    protected Long getPlanId(Map<String, Object> paramMap) {
        Long planId = (Long) paramMap.get("planId");
        if (planId == null) {
            return AccountPlanUtil.queryDefaultPlanId();
        }
        return planId;
    }

    /**
     * The base default is false; TieTaskGenerator always returns true.
     */
    protected Boolean getCheckAuth(Map<String, Object> paramMap) {
        Boolean checkAuth = (Boolean) paramMap.get("checkAuth");
        if (null == checkAuth) {
            return Boolean.FALSE;
        }
        return checkAuth;
    }

    /**
     * 获取期望开始日期
     */
    protected Date getExpectStartDate(Map<String, Object> paramMap) {
        // The date is moved to the start of its day. A missing date stays null and is passed on to
        // the queries and the result record.
        Date startDate = (Date) paramMap.get("startdate");
        if (null == startDate) {
            return null;
        }
        return WTCDateUtils.getZeroDate(startDate);
    }

    /**
     * 获取期望结束日期
     */
    protected Date getExpectEndDate(Map<String, Object> paramMap) {
        // The date is moved to the last moment of its day, so the whole end day is inside the
        // range.
        Date endDate = (Date) paramMap.get("enddate");
        if (null == endDate) {
            return null;
        }
        return WTCDateUtils.getDayLastDate(endDate);
    }
}
