/*
 * Static helpers for the quota timing task: a licence check over the person files, and the
 * handling of a task whose check failed. certCheck first checks the licence count and then the
 * files whose business validity reaches today, returning a message or "". taskErrorHandle runs
 * after sharding: it moves details in ACCOUNTING back to NOT_ACCOUNT, marks each dispatched
 * sub-task as ERROR with every file and person not run, calls the main-task end callback and
 * stores the error cause on the task. Every call here uses entity "wtte_qttie".
 */
package kd.wtc.wtte.business.timedtask;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.sdk.wtc.wtbs.common.lang.NotNull;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;

import org.apache.commons.lang3.StringUtils;

/**
 * 定时任务辅助类
 */
public class QTTimingTaskHelper {

    private static final Log LOG = LogFactory.getLog(QTTimingTaskHelper.class);

    public static void taskErrorHandle(WTCTaskRequestStd request, String errMsg, List<WTCTaskDispatchRequest> subTaskDispatchReqList, Date date) {
        // 计算中 --> 未计算
        QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
        // Loads the task's details currently in ACCOUNTING state, passing 0 as the sub-task id
        // argument, so they can be reset before the sub-tasks are closed.
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities =
                WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_qttie", request.getTaskId(), 0L, countingStatus);
        wtcCalTaskDetailEntities.forEach(detail -> detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));
        //更新设置为未计算
        WTCTaskServiceHelper.batchUpdateTaskDetailById(wtcCalTaskDetailEntities, "wtte_qttie");

        // 初始化 --> 异常
        List<WTCCalSubTaskEntity> wtcCalSubTaskEntities = WTCTaskServiceHelper.batchLoadSubTaskByTaskId("wtte_qttie", request.getTaskId(), null);
        // groupingBy with a first-element reducer maps each id to the first loaded sub-task;
        // unlike toMap, it does not throw on a duplicate id.
        Map<Long, WTCCalSubTaskEntity> subTaskId2SubTask = wtcCalSubTaskEntities.stream()
                .collect(Collectors.groupingBy(WTCSubTaskEntity::getId, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        // A fresh entity is built per dispatch request with every counter at zero and the not-run
        // counts equal to the loaded totals. For example, a sub-task with 120 files and 100
        // persons ends with notRunAttFile 120 and notRunAttPerson 100.
        subTaskDispatchReqList.forEach(req -> {
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(req.getShardingTask().getSubTaskId());
            subTask.setTaskId(req.getShardingTask().getTaskId());
            subTask.setSubTaskStatus(WTCSubTaskStatus.ERROR);
            // Start, end and refresh times are all the same instant.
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

            //更新异常信息，正在计算的人和人事档案更新为未计算
            WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(), subTask.getTaskId(), subTask, "wtte_qttie");
        });
        // The callback is optional; when present it is told the main task ended with ALL_FINISHED
        // and an empty list.
        MainTaskLifeCycleCallBack mainTaskLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack("wtte_qttie");
        if (mainTaskLifeCycleCallBack != null) {
            mainTaskLifeCycleCallBack.onMainTaskEnd(request.getTaskId(),
                    "wtte_qttie",
                    WTCTaskStatus.ALL_FINISHED,
                    Collections.emptyList());
        }
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository("wtte_qttie");
        // The task is reloaded so that only the start date and error cause change before it is
        // written back.
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_qttie", request.getTaskId(), WTCTaskRepository.NO_CUSTOM_CONDITION);
        wtcTaskEntity.setStartDate(date);
        wtcTaskEntity.setErrCause(errMsg);
        repository.updateTask(wtcTaskEntity);
    }
    /**
     * 定额权证批量校验
     * 这里会返回定额所有错误信息，具体错误信息在后续流程中做处理返回
     *
     * @return 错误信息，校验通过时为空字符串
     */
    public static String certCheck(List<Map<String, Object>> attFiles) {
        //权证校验
        Map<String, String> mapOfNumCheck =
                HRCertCommonHelper.verifyCertCount("1C8H4/N38LCY", "wtte_attcalculate");
        // A FORBIDDEN result from the count check returns its message at once, without checking
        // the individual files.
        if (StringUtils.equals(mapOfNumCheck.get("infoType"),
                HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            mapOfNumCheck.put("showMessageType", "1");
            return mapOfNumCheck.get("message");
        }
        Map<String, List<Long>> certCheckIdMap = getCertIdMap(attFiles);
        // Any exception from the per-file check is logged and its message is returned in place of
        // a check result.
        try {
            //返回信息
            Map<String, Object> checkCertReturnMsg = AttCalculateService.checkCertReturnMsg("1C8H4/N38LCY", "wtte_attcalculate", certCheckIdMap);
            Map<String, String> msg = (Map<String, String>) checkCertReturnMsg.get("msg");
            // When forbidden, a non-empty "datas" list yields the message that CertService builds
            // from the whole result; otherwise the "message" entry of "msg" is used. When not
            // forbidden, control falls through to the empty string.
            if (Boolean.TRUE.equals(checkCertReturnMsg.get("isforbidden"))) {
                List<Long> datas = (List<Long>) checkCertReturnMsg.get("datas");
                if (datas != null && datas.size() > 0) {
                    return CertService.getFailureMsg(checkCertReturnMsg);
                } else {
                    return msg.get("message");
                }
            }
        } catch (Exception ex) {
            LOG.info("定额核算定时任务校验许可异常。", ex);
            return ex.getMessage();
        }
        return "";
    }

    /**
     * 根据人事档案查询出所有的业务主键ID
     */
    @NotNull
    private static Map<String, List<Long>> getCertIdMap(List<Map<String, Object>> attFiles) {
        //获取业务主键
        Set<Long> attfileBoIds = new HashSet<>(attFiles.size());
        // The set collapses duplicate attFileBoId values, so each business id is queried once.
        attFiles.stream().forEach(map -> {
            Long attfileBoId = (Long) map.get("attFileBoId");
            attfileBoIds.add(attfileBoId);
        });
        //过滤业务主键的保留时长
        QFilter qFilterOfNow = new QFilter("bsled", ">=", WTCDateUtils.getDayBegin());
        //获取人事数据，待校验的人事数据
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setqFilter(qFilterOfNow);
        attFileQueryParam.setSetBoIds(attfileBoIds);
        attFileQueryParam.setProperties("attperson.id,atttag.attendstatus,startdate,enddate,bsed,bsled,usablestatus");
        // Permission checks are off, so every matching file is counted, whatever the current user
        // may see.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        List<DynamicObject> attfiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return CertService.getCertIdMap(attfiles);
    }
}
