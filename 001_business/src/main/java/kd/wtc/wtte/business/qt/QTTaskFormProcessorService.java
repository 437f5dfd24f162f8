/*
 * Builds the task form for a quota calculation run, either a recalculation of a saved result or a
 * new calculation, and later turns the cached outcome into messages or an overview page.
 * genTaskForm picks recalculation or newCalculation by enterType; both assemble a
 * WTCTaskRequestStd and wrap it with genWTCTaskForm. genTaskForm then rejects an empty detail list
 * and runs the license checks in checkCert. Only when no error message was set does it save a new
 * result record and shard the request into sub-task dispatch requests. The input map is shared
 * state: recalculation writes org, plan and save-step values into it for genQtCalResultDy to read.
 * handleMsg4callback reads and clears errMsg, warnMsg and taskId from the page cache, then shows
 * messages or opens the overview.
 */
package kd.wtc.wtte.business.qt;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.qt.task.QtTaskHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Of the TaskFormProcessorService hooks, only genTaskForm does any work; beforeGenTaskForm and
 * afterGenTaskForm are empty.
 */
public class QTTaskFormProcessorService implements TaskFormProcessorService {

    /**
     * msgType tag written into both the error and the warning maps; handleMsg4callback matches on
     * it to route messages to CertService.
     */
    private static final String CERT_INFO = "certInfo";
    private static final Log LOG = LogFactory.getLog(QTTaskFormProcessorService.class);

    @Override
    public void beforeGenTaskForm(Object param) {
    }

    @Override
    public WTCTaskForm genTaskForm(Object param) {
        // The parameter must be a Map<String, Object>. The cast is unchecked, so a wrong value
        // type fails only where a key is read.
        Map<String, Object> map = (Map<String, Object>) param;
        String enterType = (String) map.get("enterType");
        WTCTaskForm taskForm = null;
        // All three recalculation entry types take the same path; the partial case differs only in
        // the detail list the caller supplies. An unknown enterType leaves taskForm null, which
        // ends in the IllegalStateException below.
        if ("listRecalculation".equals(enterType)) {
            taskForm = recalculation(map);
        } else if ("detailRecalculationAll".equals(enterType)) {
            taskForm = recalculation(map);
        } else if ("detailRecalculationPart".equals(enterType)) {
            taskForm = recalculation(map);
        } else if ("addCalculate".equals(enterType)) {
            taskForm = newCalculation(map);
        }
        if (taskForm != null && taskForm.getTaskRequest() != null) {
            // Replaces whatever click class genWTCTaskForm took from the map's clickClassName for
            // every form that has a request.
            taskForm.setClickClassName("kd.wtc.wtte.formplugin.web.qtcal.QTCalTaskClick");

            // 无考勤档案
            if (WTCCollections.isEmpty(taskForm.getTaskRequest().getDetail())) {
                // An empty or missing detail list means no attendance file passed the selection.
                // It becomes a notAttFiles error, which handleMsg4callback shows as a plain
                // notification.
                Map<String, String> errMsg = Maps.newHashMapWithExpectedSize(2);
                errMsg.put("msgType", "notAttFiles");
                errMsg.put("msg", ResManager.loadKDString("核算范围内未找到权限下的考勤档案，请重新选择核算人员。", "TieTaskFormProcessorService_1",
                        "wtc-wtte-business", new Object[0]));
                taskForm.setErrMsg(SerializationUtils.toJsonString(errMsg));
            }
            // Returning here skips the license check, the result save and the sharding, so a
            // rejected run leaves nothing persisted.
            if (WTCStringUtils.isNotEmpty(taskForm.getErrMsg())) {
                return taskForm;
            }

            // checkCert can reject in two ways: it sets errMsg itself for a forbidden license, or
            // a helper throws KDBizException. The exception is wrapped in the same cert-info
            // shape, with "msg" holding a map that carries the exception text.
            try {
                checkCert(taskForm);
            } catch (KDBizException ex) {
                // 授权校验异常，禁止核算
                Map<String, Object> exMap = new HashMap<>(3);
                Map<String, String> msgMap = new HashMap<>(1);
                exMap.put("msgType", CERT_INFO);
                exMap.put("isforbidden", Boolean.TRUE);
                msgMap.put("message", ex.getMessage());
                exMap.put("msg", msgMap);
                taskForm.setErrMsg(SerializationUtils.toJsonString(exMap));
            }
            // Any error from either check stops the run before the result record is written.
            if (WTCStringUtils.isNotEmpty(taskForm.getErrMsg())) {
                return taskForm;
            }

            WTCTaskRequestStd taskRequest = (WTCTaskRequestStd) taskForm.getTaskRequest();
            // The result record is saved before sharding. It uses the task id as its own id, so a
            // later recalculation can reload it by that id.
            newAndSaveCalResult(map, taskRequest);
            // 分片保存任务
            List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(taskRequest);
            // The request is set back on the form after sharding so the form carries the same
            // object that was passed to the sharding helper.
            taskForm.setTaskRequest(taskRequest);
            taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);


            return taskForm;
        }
        throw new IllegalStateException("taskForm can not be null");
    }

    /**
     * Builds the result record from the request plus values in the shared map, and saves it
     * through the DAO chosen by accountmode.
     */
    private void newAndSaveCalResult(Map<String, Object> map, WTCTaskRequestStd taskRequest) {
        // 创建核算结果
        DynamicObject resultObject = genQtCalResultDy(taskRequest, map);
        QTAccountModeHelper.getDaoByAccountMode((String) map.get("accountmode")).saveOne(resultObject);
    }

    private void checkCert(WTCTaskForm taskForm) {
        // First stage: a count-based license check. It returns a string map whose infoType decides
        // between forbidden and a warning level.
        Map<String, String> mapOfNumCheck = HRCertCommonHelper.verifyCertCount("1C8H4/N38LCY", "wtte_attcalculate");

        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);

        // 授权禁用
        if (StringUtils.equals(mapOfNumCheck.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", Collections.emptyList());
            resultMap.put("msg", mapOfNumCheck);
            // mapOfNumCheck is already stored under "msg" by reference, so this flag still appears
            // in the serialized JSON.
            mapOfNumCheck.put("showMessageType", "1");
            resultMap.put("isforbidden", Boolean.TRUE);
            resultMap.put("msgType", CERT_INFO);
            LOG.info("TieTaskFormProcessorService.checkCert resultMap: {}", JSON.toJSONString(resultMap));
            taskForm.setErrMsg(SerializationUtils.toJsonString(resultMap));
            return;
        }

        // Second stage, reached only when not forbidden: the count result is stored as a warning
        // first. The per-person check below may replace that warning or add an error.
        resultMap.put("result", Boolean.TRUE);
        resultMap.put("datas", Collections.emptyList());
        resultMap.put("msg", mapOfNumCheck);

        mapOfNumCheck.put("showMessageType", WTCCertCommonHelper.calcShowMessageTypeWithInfoType(mapOfNumCheck.get("infoType")));
        resultMap.put("isforbidden", Boolean.FALSE);
        resultMap.put("msgType", CERT_INFO);
        // This warning stays unless the per-person check asks to show its own message.
        taskForm.setWarnMsg(SerializationUtils.toJsonString(resultMap));

        Map<String, List<Long>> certCheckIdMap = getNeedDealIdMap(taskForm);

        // Per-person license check on the ids grouped by getNeedDealIdMap, using the same
        // certificate identifier and entity as the count check.
        Map<String, Object> checkCertReturnMsg = AttCalculateService.checkCertReturnMsg("1C8H4/N38LCY", "wtte_attcalculate", certCheckIdMap);
        Map<String, String> msg = (Map<String, String>) checkCertReturnMsg.get("msg");
        checkCertReturnMsg.put("msgType", CERT_INFO);
        // A forbidden result becomes the error and leaves the earlier warning in place. Otherwise
        // the warning is replaced only when the returned "msg" map has showMessage equal to
        // "true".
        if (Boolean.TRUE.equals(checkCertReturnMsg.get("isforbidden"))) {
            taskForm.setErrMsg(SerializationUtils.toJsonString(checkCertReturnMsg));
        } else if (HRStringUtils.equals(String.valueOf(msg.get("showMessage")), "true")){
            taskForm.setWarnMsg(SerializationUtils.toJsonString(checkCertReturnMsg));
        }
    }

    // 获取需要校验授权的人员
    private Map<String, List<Long>> getNeedDealIdMap(WTCTaskForm taskForm) {
        // Collects the distinct attFileBoId values of the detail entries; two entries with the
        // same file id count once.
        WTCTaskRequest taskRequest = taskForm.getTaskRequest();
        List<Map<String, Object>> detail = taskRequest.getDetail();
        Set<Long> attfileBoIds = new HashSet<>(detail.size());
        detail.stream().forEach(map -> {
            Long attfileBoId = (Long) map.get("attFileBoId");
            attfileBoIds.add(attfileBoId);
        });

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(attfileBoIds);
        // Data-permission filtering is off, so every file referenced by the detail is loaded
        // regardless of the current user's rights. Only the listed properties are read for
        // CertService to group the files.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties("attperson.id,atttag.attendstatus,startdate,enddate,bsed,bsled,usablestatus");
        List<DynamicObject> attfiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return CertService.getCertIdMap(attfiles);
    }

    /**
     * An explicit version wins. Without one, account mode "B" uses the deduct-task version and any
     * other mode, including null, uses the normal task version. A deduct-chain recalculation with
     * a computing bill passes the old result's version, so that bill keeps its version.
     */
    private String getTaskVersionByAccountMode(String accountMode, String version) {
        if (version != null) {
            return version;
        }
        if ("B".equals(accountMode)) {
            return QtTaskHelper.getDeductTaskVersion();
        } else {
            return QtTaskHelper.getTaskVersion();
        }
    }

    /**
     * Recalculation reuses the old result's settings under a fresh task id; the old result record
     * is only read here.
     */
    private WTCTaskForm recalculation(Map<String, Object> map) {
        // 重算逻辑
        Long oldTaskId = (Long) map.get("oldTaskId");
        CloseCallBack closeCallBack = (CloseCallBack) map.get("closeCallBack");
        String clickClassName = (String) map.getOrDefault("clickClassName", "");
        String desc = (String) map.get("desc");
        String accountMode = (String) map.get("accountmode");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> details = (List<Map<String, Object>>) map.getOrDefault("detail", null);
        // A new global id every time, so each recalculation is a separate task and a separate
        // result record.
        long taskId = DB.genGlobalLongId();
        DynamicObject calResult = QTAccountModeHelper.getDaoByAccountMode(accountMode).loadDynamicObject(new QFilter("id", "=", oldTaskId));
        // The request params are rebuilt from the stored result and tied to the new task id.
        Map<String, Object> paramMap = QTCalculateService.dynToReqMap(calResult, taskId);
        String billNo = null;
        // The computing bill id and the old version carry over only in deduct-chain mode and only
        // when the old bill id is nonzero. With id 0, billNo stays null and
        // getTaskVersionByAccountMode creates a fresh version.
        if (QTAccountModeHelper.isDeductChain(accountMode)) {
            long oldComputingBillId = calResult.getLong("computingbillid");
            if (oldComputingBillId != 0) {
                paramMap.put("computingBillId", oldComputingBillId);
                billNo = calResult.getString("version");
            }
        }
        paramMap.put("accountmode", accountMode);
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(taskId);
        request.setTrial(false);
        request.setTaskId(taskId);
        request.setSource(WTCSource.MANUAL.getCode());
        request.setVersion(getTaskVersionByAccountMode(accountMode, billNo));
        request.setDesc(desc);
        request.setAppId("wtte");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setCategory("wtte_qttie");
        request.setStartDate(calResult.getDate("begindate"));
        request.setEndDate(calResult.getDate("enddate"));
        request.setParams(paramMap);

        // With no detail supplied, as in a full recalculation, the complete detail list of the old
        // task is reloaded. A partial recalculation passes its own subset.
        if (WTCCollections.isEmpty(details)) {
            details = WTCTaskServiceHelper.batchTaskDetailByTaskIdToMap("wtte_qttie", oldTaskId);
        }
        request.setDetail(details);
        // 重新生成结果单
        long orgId = calResult.getLong("org.id");
        long planId = calResult.getLong("planid.id");
        long tiePlanId = calResult.getLong("tieplanid.id");
        map.put("orgId", orgId);
        map.put("planid", planId);
        map.put("tieplanid", tiePlanId);
        boolean isSaveStep = calResult.getBoolean("savestep");
        map.put("savestep", isSaveStep);
        map.put("desc", desc);

        return genWTCTaskForm(request, closeCallBack, clickClassName);
    }

    private WTCTaskForm newCalculation(Map<String, Object> map) {
        // 获取考勤档案 需要查人员数据
        List<DynamicObject> mergeAllFiles = getMergeAttFile(map, null);
        Map<Long, Map<String, Object>> filePersonMap = new HashMap<>(mergeAllFiles.size());
        // Keyed by boid: several files with the same boid collapse to one entry. Because
        // getMergeAttFile sorts by bsed ascending, the one with the latest bsed wins. For files
        // with boid 7 and bsed in January and March, the March file's auth fields are kept; a file
        // picked by both selections is also counted once.
        mergeAllFiles.forEach(file -> filePersonMap.put(file.getLong("boid"), HRAuthUtil.getAuthFieldByAttFileDyn(file)));
        List<Map<String, Object>> personInfoList = new ArrayList<>(filePersonMap.values());
        CloseCallBack closeCallBack = (CloseCallBack) map.get("closeCallBack");
        String clickClassName = (String) map.getOrDefault("clickClassName", "");
        WTCTaskRequestStd req = buildTaskReq(map, personInfoList);
        return genWTCTaskForm(req, closeCallBack, clickClassName);
    }

    /**
     * 合并考勤档案查询方法
     */
    public List<DynamicObject> getMergeAttFile(Map<String, Object> map, QFilter attfileQFilter) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        QFilter qFilter = null;

        String conditionJson = (String) map.get("configJson");
        // configJson holds a rule condition that is turned into a QFilter on the attendance file
        // base entity.
        if (WTCStringUtils.isNotEmpty(conditionJson)) {
            RuleConditionInfo ruleCondition = JudgeConditionService.getRuleCondition(conditionJson);
            Map<String, QFilter> qFilters = JudgeConditionService
                    .packageQFilter(ruleCondition, "attfile.wtp_attfilebase");
            qFilter = JudgeConditionService
                    .parseQFilter(qFilters, ruleCondition.getConditionExpressStr());
        }


        List<DynamicObject> cacheAttFiles = new ArrayList<>();


        if (qFilter != null) {
            // The caller's extra filter is applied only together with a rule condition; without
            // configJson it is ignored.
            if (attfileQFilter != null) {
                qFilter.and(attfileQFilter);
            }

            // 按条件选择时，再按考勤状态和有效期筛选
            attFileQueryParam.setUsableStatus(WTCCollections.modifiableSet(new String[]{"0", "-1"}));
            attFileQueryParam.setqFilter(qFilter);
            attFileQueryParam.setProperties((String) map.get("needQueryColumn"));
            List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance()
                    .queryAttFiles(attFileQueryParam);
            Date endDate = (Date) map.get("enddate");
            Date startDate = (Date) map.get("startdate");
            // Keeps files with normal attendance status whose validity range bsed to bsled
            // overlaps startdate to enddate. With no startdate, only bsed <= enddate is required:
            // with enddate 31 March, a file starting 1 April is dropped. enddate must be present
            // in the map.
            List<DynamicObject> queryResFiles = attFiles.stream().filter(dyn -> {
                boolean statusCheckRes = HRStringUtils
                        .equals(dyn.getString("atttag.attendstatus"),
                                AttStatusEnum.ATT_NORMAL.getCode());
                boolean hasIntersectionLCRC;
                if (startDate == null) {
                    hasIntersectionLCRC = dyn.getDate("bsed").compareTo(endDate) <= 0;
                } else {
                    hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(startDate, endDate, dyn.getDate("bsed"), dyn.getDate("bsled"));
                }
                return statusCheckRes && hasIntersectionLCRC;
            }).collect(Collectors.toList());
            cacheAttFiles.addAll(queryResFiles);
            LOG.info("TieTaskFormProcessorService batchSelectFiles:{}", queryResFiles.size());
        }

        // Id selection skips the status and date filtering. It reuses attFileQueryParam, replacing
        // only the filter, so properties set by the condition branch carry over.
        if (map.get("ids") != null) {
            // 按照ids选择时，不按照有效期筛选
            @SuppressWarnings("unchecked")
            Set<Long> ids = (Set<Long>) map.get("ids");
            QFilter selectId = new QFilter("id", "in", new ArrayList<>(ids));
            attFileQueryParam.setUsableStatus(WTCCollections.modifiableSet(new String[]{"0", "-1"}));
            attFileQueryParam.setqFilter(selectId);
            List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance()
                    .queryAttFiles(attFileQueryParam);
            cacheAttFiles.addAll(attFiles);
            LOG.info("TieTaskFormProcessorService idSelectFiles:{},IDS:{}", attFiles.size(), ids);
        }
        // Files found by both selections stay duplicated here; newCalculation removes them by
        // boid.
        return cacheAttFiles.stream()
                .sorted(Comparator.comparing((dyn) -> dyn.getDate("bsed")))
                .collect(Collectors.toList());
    }

    /**
     * Builds a new-calculation request from the dialog map under a fresh global task id, with no
     * explicit version.
     */
    private WTCTaskRequestStd buildTaskReq(Map<String, Object> map, List<Map<String, Object>> details) {
        long taskId = DB.genGlobalLongId();
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setAppId("wtte");
        request.setTaskId(taskId);
        request.setTrial(false);
        request.setSource(WTCSource.MANUAL.getCode());
        request.setTaskId(taskId);
        request.setVersion(getTaskVersionByAccountMode((String) map.get("accountmode"), null));
        String desc = (String) map.get("desc");
        request.setDesc(desc);
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setCategory("wtte_qttie");
        Date startDate = (Date) map.get("startdate");
        request.setStartDate(startDate);
        Date endDate = (Date) map.get("enddate");
        request.setEndDate(endDate);

        // qttype and dyqttype are copied as given; genQtCalResultDy later iterates them as
        // List<Long>, so they must be non-null lists of ids.
        Boolean isSaveStep = (Boolean) map.get("savestep");
        Long planId = (Long) map.get("planid");
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
        // The task number is the task id itself.
        paramMap.put("number", taskId);
        paramMap.put("name", ResManager.loadKDString("定额核算", "QTCalculateService_0", "wtc-wtte-business", new Object[0]));
        paramMap.put("saveStep", isSaveStep);
        paramMap.put("planId", planId);
        paramMap.put("accountmode", map.get("accountmode"));
        paramMap.put("qttype", map.get("qttype"));
        paramMap.put("dyqttype", map.get("dyqttype"));
        Object tiePlanIdObj = map.get("tieplanid");
        // tiePlanId is added only when the map has one, so consumers must allow it to be absent.
        if (null != tiePlanIdObj) {
            paramMap.put("tiePlanId", (Long) tiePlanIdObj);
        }
        request.setParams(paramMap);
        request.setDetail(details);
        return request;
    }

    @Override
    public void afterGenTaskForm(Object param) {
    }

    /**
     * 构建定额核算任务表单
     *
     * @return 定额核算任务表单
     */
    static public WTCTaskForm genWTCTaskForm(WTCTaskRequestStd request, CloseCallBack closeCallBack, String clickClassName) {
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setCaption(ResManager.loadKDString("定额核算", "QTCalculateService_0", "wtc-wtte-business", new Object[0]));
        taskForm.setCloseCallBack(closeCallBack);
        taskForm.setCanStop(false);
        taskForm.setCanBackground(true);
        taskForm.setTaskRequest(request);
        taskForm.setClickClassName(clickClassName);
        return taskForm;
    }

    private static Date eraseMillis(Date date) {
        // Clears only the millisecond field: 23:59:59.999 becomes 23:59:59.000. The date must be
        // non-null.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 定额核算结果生成
     *
     * @return 定额核算结果
     */
    @SuppressWarnings("unchecked")
    static private DynamicObject genQtCalResultDy(WTCTaskRequestStd request, Map<String, Object> map) {
        // The empty record's type depends on accountmode, and the same mode picks the DAO that
        // saves it.
        DynamicObject resultObject = QTAccountModeHelper.getEmptyDynByAccountMode((String) map.get("accountmode"));
        if (QTAccountModeHelper.isDeductChain((String) map.get("accountmode"))) {
            // Only recalculation puts computingBillId into the params, so a new deduct-chain
            // calculation leaves the field unset.
            Object computingBillId = request.getParam("computingBillId");
            if (computingBillId != null) {
                resultObject.set("computingbillid", computingBillId);
            }
        }
        Boolean isSaveStep = (Boolean) map.get("savestep");
        Long orgId = (Long) map.get("orgId");
        Long planId = (Long) map.get("planid");
        String desc = (String) map.get("desc");
        // These raw map values are overwritten below by multi-basedata collections built from the
        // request params.
        resultObject.set("qttype", map.get("qttype"));
        resultObject.set("dyqttype", map.get("dyqttype"));
        resultObject.set("savestep", isSaveStep);
        resultObject.set("org", orgId);
        resultObject.set("planid", planId);
        resultObject.set("desc", desc);
        resultObject.set("creator", request.getCreatorId());
        resultObject.set("createtime", new Date());
        resultObject.set("taskid", request.getTaskId());
        // id and taskid are both the task id, which is how recalculation finds this record again
        // through oldTaskId.
        resultObject.set("id", request.getTaskId());
        // 结束日期去掉毫秒
        resultObject.set("enddate", eraseMillis(request.getEndDate()));
        resultObject.set("begindate", request.getStartDate());
        resultObject.set("version", request.getVersion());

        DataEntityPropertyCollection propertyCollection = resultObject.getDataEntityType().getProperties();
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("qttype");
        DynamicObjectType mulType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection qtTypes = new DynamicObjectCollection();
        // Each id becomes one row of the multi-basedata collection via fbasedataid_id. The request
        // param must be a List<Long>; a null param throws here.
        for (Long qtTypeId : (List<Long>) request.getParam("qttype")) {
            DynamicObject dynamicObject = new DynamicObject(mulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            qtTypes.add(dynamicObject);
        }
        resultObject.set("qttype", qtTypes);

        DynamicObjectType dyMulType = ((MulBasedataProp) propertyCollection.get("dyqttype")).getDynamicCollectionItemPropertyType();
        DynamicObjectCollection dyQtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : (List<Long>) request.getParam("dyqttype")) {
            DynamicObject dynamicObject = new DynamicObject(dyMulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            dyQtTypes.add(dynamicObject);
        }
        resultObject.set("dyqttype", dyQtTypes);
        // tieplanid is set only when present, matching buildTaskReq.
        if (null != map.get("tieplanid")) {
            resultObject.set("tieplanid", (Long) map.get("tieplanid"));
        }
        return resultObject;
    }


    /**
     * 处理callback信息
     *
     * @param closeViewIfNecessary 是否关闭当前view
     */
    static public void handleMsg4callback(HRPageCache cache, IFormView view, boolean closeViewIfNecessary) {
        Map<String, Object> checkErrorInfo = cache.get("errMsg", Map.class);
        Map<String, Object> checkWarnInfo = cache.get("warnMsg", Map.class);
        Long taskId = cache.get("taskId", Long.class);
        cache.remove("errMsg");
        cache.remove("warnMsg");
        cache.remove("taskId");

        // A license warning is shown even when an error follows.
        if (checkWarnInfo != null && CERT_INFO.equals(checkWarnInfo.get("msgType"))) {
            CertService.showWarnInfoByCertMsg(checkWarnInfo, view);
        }

        // Any error ends here without opening the overview. An error map with another msgType is
        // consumed silently.
        if (checkErrorInfo != null) {
            if ("notAttFiles".equals(checkErrorInfo.get("msgType"))) {
                view.showErrorNotification(checkErrorInfo.get("msg").toString());
            }  else if (CERT_INFO.equals(checkErrorInfo.get("msgType"))) {
                CertService.showErrorInfoByCertMsg(checkErrorInfo, view);
            }
            return;
        }

        // Reached only without an error; taskId comes from the cache and is used as is.
        toCalOverView(taskId, closeViewIfNecessary, view);
    }

    /**
     * Opens the overview as a modal only when the task has already ended. Otherwise it closes the
     * current view if allowed, or does nothing.
     */
    private static void toCalOverView(Long taskId, boolean closeViewIfNecessary, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_qtcaloverview");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("taskid", taskId);
        if (closeViewIfNecessary) {
            // The parent page id is passed only when the caller allows closing its view.
            formShowParameter.setCustomParam("parentPageId", view.getPageId());
        }

        //根据任务id获取任务实体
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_qttie", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        if (wtcTaskEntity.getTaskStatus().isEnd()) {
            view.showForm(formShowParameter);
        } else if (closeViewIfNecessary) {
            view.close();
        }
    }
}
