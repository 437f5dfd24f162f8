/*
 * Runs one settlement sub-task from start to finish. It first builds a shared
 * SettleSubTaskDataEntity from the task's sharded details, including a SettleCheckEntity that
 * holds the queried state info, period maps and file-id sets. It then passes that entity to a
 * settle service chosen by settle type, tallies the results, and saves task detail, sub-task,
 * settle info, history and attendance-state rows inside one transaction block. Last, it
 * recalculates the storage boundary flags on per-person attendance periods. The steps must run in
 * the order executeSettleTask uses, because each later step reads statuses and lists that earlier
 * steps left in the shared entity.
 */
package kd.wtc.wtte.business.settle.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReportVo;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.business.attperiod.task.PerAttPeriodGenService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;
import kd.wtc.wtte.business.settle.ISettleService;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.business.settle.entity.SettleInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleSubTaskDataEntity;
import kd.wtc.wtte.business.settle.factory.SettleFactory;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 执行结算子任务<br>
 */
public class SettleTaskHandleService {
    /**
     * Property paths that read a referenced user's id as a long when copySettleCorePro copies
     * freeze, storage and lock users into a history row.
     */
    private static final String FROZEN_USER_ID = "frozenuser.id";
    private static final String STORAGE_USER_ID = "storageuser.id";
    private static final String LOCK_USER_ID = "lockuser.id";
    private static final Log LOG = WTCLogFactory.getLog(SettleTaskHandleService.class);

    /**
     * Returns the bean from the application context, so callers share the container-managed
     * instance instead of building their own.
     */
    public static SettleTaskHandleService getInstance() {
        return WTCAppContextHelper.getBean(SettleTaskHandleService.class);
    }

    /**
     * Service and method names passed to WTCServiceHelper.invokeWtcWtctdBizService, which asks
     * whether each settleable period has total-base data.
     */
    private static String I_ATT_TOTAL_BASE_QUERY_SERVICE = "IAttTotalBaseQueryService";
    private static String QUERY_ATT_TOTAL_BASE_BY_PER_ATT_PERIOD_REPORT = "queryAttTotalBaseByPerAttPeriodReport";

    /**
     * Comma-joined field list used as the query properties in getHasPerFileDateData, so each
     * returned file version carries boid and its date columns.
     */
    private static final String properties = WTCStringUtils.joinStr("boid", ",", "bsed", ",", "bsled", ",", "startdate", ",", "enddate");

    /**
     * Runs the phases in a fixed order, and each phase reads what the earlier ones wrote into the
     * shared entity: context build, settlement, tallying, saving, then period flag sync. Progress
     * is reported at 10, 60, 80 and 100; reportSettleProgress catches its own exceptions, so a
     * progress failure does not stop the run.
     */
    public void executeSettleTask(RequestContext requestContext, WTCTaskParam taskParams) {

        // The stopwatch is for timing logs only and affects no result.
        StopWatch stopWatch = StopWatch.createStarted();
        SettleSubTaskDataEntity settleSubTaskDataEntity = initSettleSubTaskDataEntity(taskParams);
        stopWatch.stop();
        LOG.info("SettleTaskHandleService.initSettleSubTaskDataEntity consuming {}", stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();
        // Progress is reported against the task id the entity was built with, taken from
        // taskParams.getTaskId().
        Long taskId = settleSubTaskDataEntity.getTaskId();
        reportSettleProgress(taskId, 10);
        // The type-specific settle service works on the same entity; sumAndGenSubTask and
        // saveSettleData then read each detail's state and the settle info list from it.
        executeShardingDetail(settleSubTaskDataEntity);
        stopWatch.stop();
        LOG.info("SettleTaskHandleService.executeShardingDetail consuming {}", stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();

        reportSettleProgress(taskId, 60);
        sumAndGenSubTask(settleSubTaskDataEntity);
        reportSettleProgress(taskId, 80);
        // Saves everything, unless the sub-task was stopped; in that case it writes terminated
        // counts and NOT_ACCOUNT states and returns without saving any settle data.
        saveSettleData(settleSubTaskDataEntity);

        // Runs after saveSettleData has returned, so it sees the detail states the settle service
        // set; it is not inside saveSettleData's transaction block.
        synPerAttPeriodStorageSign(settleSubTaskDataEntity);

        reportSettleProgress(taskId, 100);

        LOG.info("SettleTaskHandleService.saveSettleData consuming {}", stopWatch.getTime());
    }

    /**
     * 封存同步考勤期间表封存标识
     */
    public void synPerAttPeriodStorageSign(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // Only files whose detail state is SUCCESS are collected, so files that failed keep their
        // period flags unchanged. The rest of the method acts only for the STORAGE and UNSTORAGE
        // settle types; for every other type it does nothing.
        SettleCheckEntity settleCheckEntity = settleSubTaskDataEntity.getSettleCheckEntity();
        Set<Long> successFileBoId = settleSubTaskDataEntity.getSettleTaskDetails().stream()
            .filter(
                d -> WTCTaskDetailStatus.SUCCESS.equals(d.getTaskDetailState()))
            .map(WTCCalTaskDetailEntity::getAttFileBoId)
            .collect(Collectors.toSet());
        // 结算类型
        if ((SettleTypeEnum.STORAGE.equals(settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum()))
            || (SettleTypeEnum.UNSTORAGE.equals(settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum()))) {

            // An empty state-info map means no file has a boundary record, so no period flags are
            // touched.
            if (WTCCollections.isNotEmpty(settleCheckEntity.getStateInfoEntityMap())) {
                List<PerAttPeriod> perPeriodEntityList = settleSubTaskDataEntity.getPerPeriodEntityList();
                // 考勤档案边界数据
                Map<Long, AttStateInfoBO> attStateInfoMap = Maps
                    .newHashMapWithExpectedSize(settleCheckEntity.getStateInfoEntityMap().size());
                // Keeps a file's boundary BO only if its settlement succeeded. For example, state
                // info for files 1, 2 and 3, with only files 1 and 3 in SUCCESS, gives a map keyed
                // 1 and 3.
                settleCheckEntity.getStateInfoEntityMap().forEach((fileBoId, attStateInfoEntity) -> {
                    if (successFileBoId.contains(fileBoId)) {
                        attStateInfoMap.put(fileBoId, attStateInfoEntity.getAttStateInfoBO());
                    }
                });
                if (WTCCollections.isNotEmpty(attStateInfoMap)) {
                    // 考勤期间最新数据
                    PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
                    // Reloads every period of those files by file business id, so the flags are
                    // recalculated from stored data and not from the snapshot taken when the
                    // context was built.
                    perAttPeriodQueryParam.setAttFileBoIdSet(attStateInfoMap.keySet());
                    List<PerAttPeriod> perAttPeriodList =
                        PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
                    // Both flags are cleared on every loaded period before handleStorageData
                    // recomputes them from the boundary BO. After this, a flag is true only if
                    // that call sets it.
                    for (PerAttPeriod perAttPeriod : perAttPeriodList) {
                        // 重置封存标识
                        perAttPeriod.setFirstNotStorage(false);
                        perAttPeriod.setLastStorage(false);
                    }
                    // Groups the periods by file business id, so that each file's list goes to
                    // handleStorageData together with that file's own boundary BO.
                    Map<Long, List<PerAttPeriod>> perAttPeriodFileBoMap =
                        perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
                    attStateInfoMap.forEach((k, v) -> {
                        // 刷新以更新边界封存、未封存
                        List<PerAttPeriod> perAttPeriodListFile = perAttPeriodFileBoMap.get(k);
                        if (WTCCollections.isNotEmpty(perAttPeriodListFile)) {
                            // 更新bo边界数据
                            PerAttPeriodGenService.getInstance().handleStorageData(perAttPeriodListFile, v);
                            // Appends to the context's own period list. That list may already hold
                            // periods added earlier, and every period in it is written below.
                            perPeriodEntityList.addAll(perAttPeriodListFile);
                        }
                    });
                    // 更新考勤期间数据
                    if (WTCCollections.isNotEmpty(perPeriodEntityList)) {
                        // Loads the stored rows by primary id and copies only the two flags onto
                        // them, so all other columns keep their stored values.
                        Set<Long> pkSet =
                            perPeriodEntityList.stream().map(PerAttPeriod::getPrimaryId).collect(Collectors.toSet());
                        PerAttPeriodQueryParam perAttPeriodQueryParamUpdate = new PerAttPeriodQueryParam();
                        perAttPeriodQueryParamUpdate.setExtendQFilter(new QFilter("id", "in", pkSet));
                        List<DynamicObject> perAttPeriodListUpdate =
                            PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(perAttPeriodQueryParamUpdate);
                        // Collectors.toMap has no merge function here, so two entries in the list
                        // with the same primary id throw IllegalStateException.
                        Map<Long, PerAttPeriod> handleStoragePerAttPeriodMap = perPeriodEntityList.stream()
                            .collect(Collectors.toMap(PerAttPeriod::getPrimaryId, Function.identity()));
                        for (DynamicObject perPeriodDy : perAttPeriodListUpdate) {
                            long pkId = perPeriodDy.getLong("id");
                            PerAttPeriod perAttPeriod = handleStoragePerAttPeriodMap.get(pkId);
                            // A loaded row with no matching entity keeps its stored flags, but it
                            // is still passed to update.
                            if (perAttPeriod != null) {
                                perPeriodDy.set("firstnotstorage",
                                    perAttPeriod.isFirstNotStorage());
                                perPeriodDy.set("laststorage", perAttPeriod.isLastStorage());
                            }
                        }
                        // Uses update on wtp_perattperiod, so only rows that already exist and
                        // were loaded above are written.
                        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
                        helper.update(perAttPeriodListUpdate.toArray(new DynamicObject[0]));
                    }
                }
            }
        }
    }

    /**
     * 统一封装结算所需参数
     *
     * @param taskParams
     */
    private SettleSubTaskDataEntity initSettleSubTaskDataEntity(WTCTaskParam taskParams) {
        // Captured before any query runs, so the sub-task start time includes the time spent
        // building the context.
        Date subTaskStartDate = new Date();
        Map<String, Object> params = taskParams.getParams();

        long taskId = taskParams.getTaskId();

        SettleTaskReqVo settleTaskReqVo = SettleTaskParamService.getInstance().getSettleTaskReqVo(params);

        List<Object> taskShardingDetails = taskParams.getTaskShardingDetails();
        // Each sharding detail is cast to SettleTaskDetail; a detail of any other type throws
        // ClassCastException.
        List<SettleTaskDetail> settleTaskDetails =
            taskShardingDetails.stream().map(obj -> (SettleTaskDetail)obj).collect(Collectors.toList());
        // 人员档案id
        Set<Long> fileBoId =
            settleTaskDetails.stream().map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toSet());
        // Builds the shared check context. This also registers the files through lockFileBoIds and
        // attaches the resulting map to the request VO, so it must run before settlement.
        SettleCheckEntity settleCheckEntity = genSettleDataHandleEntity(fileBoId, settleTaskReqVo);
        // 初始化任务类
        WTCCalSubTaskEntity wtcCalSubTaskEntity = new WTCCalSubTaskEntity();
        wtcCalSubTaskEntity.setStartDate(subTaskStartDate);
        // 回写序列化后的请求参数
        taskParams.getParams().put("SettleTaskReqVo", SerializationUtils.serializeToBase64(settleTaskReqVo));
        // The sub-task entity starts with only its start date set; counts, status and end time are
        // filled in later by sumAndGenSubTask and saveSettleData.
        return new SettleSubTaskDataEntity(taskParams.getMainTaskId(), taskId, wtcCalSubTaskEntity, settleTaskDetails,
            settleCheckEntity);
    }

    /**
     * 构造结算辅助类
     *
     * @param fileBoIdSet 人员档案id
     * @param settleTaskReqVo 请求参数
     * @return 结算辅助对象
     */
    private SettleCheckEntity genSettleDataHandleEntity(Set<Long> fileBoIdSet, SettleTaskReqVo settleTaskReqVo) {
        // 有效的人员档案vid
        Set<Long> hasPerFileId = getHasPerFileId(fileBoIdSet);
        // 人员档案边界信息

        AttStateInfoService attStateInfoService = WTCAppContextHelper.getBean(AttStateInfoService.class);
        // Queries boundary state rows by file business id. A null or empty result becomes an empty
        // list, so the map below is built in either case.
        List<AttStateInfoBO> attStateInfoBOS = attStateInfoService.queryAttStateInfoByBoid(new ArrayList<>(fileBoIdSet));
        if (CollectionUtils.isEmpty(attStateInfoBOS)) {
            attStateInfoBOS = Lists.newArrayListWithExpectedSize(16);
        }
        // Keyed by file business id. toMap has no merge function, so two state rows for the same
        // file throw IllegalStateException.
        Map<Long, AttStateInfoEntity> stateInfoEntityMap = attStateInfoBOS.stream()
            .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoEntity::new));
        // 人员档案做过期间的考勤期间（不管结算类型全量查询，再做过滤）
        List<PerAttPeriodReport> perAttPeriodReport = getPerAttPeriodReports(fileBoIdSet);
        // 最早未封存的考勤期间、最近封存的考勤期间
        Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap =
            perAttPeriodReport.stream().filter(periodReport -> "1".equals(periodReport.getEarliestNoStoragePeriod()))
                .collect(Collectors.toMap(PerAttPeriod::getFileBoId, periodReport -> periodReport, (a, b) -> a));
        // Like the earliest-unstored map above, this keeps the first report per file whose flag
        // equals "1"; the (a, b) -> a merge drops any later ones.
        Map<Long, PerAttPeriodReport> latestStoragedPeriodMap =
            perAttPeriodReport.stream().filter(periodReport -> "1".equals(periodReport.getLastStoragePeriod()))
                .collect(Collectors.toMap(PerAttPeriod::getFileBoId, periodReport -> periodReport, (a, b) -> a));
        // 人员档案锁定日期所在期间
        Map<Long, PerAttPeriodReport> latestLockedPeriodMap = perAttPeriodReport.stream().filter(periodReport -> {
            // A report is kept when the file's lockTo falls within the report's per-person begin
            // and end dates, as judged by WTCDateUtils.betweenDay. Files with no state entity, no
            // BO or no lockTo are left out of the map.
            AttStateInfoEntity attStateInfoEntity = stateInfoEntityMap.get(periodReport.getFileBoId());
            return attStateInfoEntity != null && attStateInfoEntity.getAttStateInfoBO() != null
                    && attStateInfoEntity.getAttStateInfoBO().getLockTo() != null
                    && WTCDateUtils.betweenDay(attStateInfoEntity.getAttStateInfoBO().getLockTo(),
                            periodReport.getPerAttBeginDate(), periodReport.getPerAttEndDate());
        }).collect(Collectors.toMap(PerAttPeriod::getFileBoId, periodReport -> periodReport, (a, b) -> a));

        // 筛选需要结算的考勤期间
        List<PerAttPeriodReport> checkPerAttPeriodReport =
            filterPerAttPeriodReport(settleTaskReqVo, perAttPeriodReport, stateInfoEntityMap, earliestNoStoragePeriodMap);
        // Holds only the periods chosen by filterPerAttPeriodReport, grouped by file; files with
        // no chosen period have no key.
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap =
            checkPerAttPeriodReport.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
        // 每个可结算的考勤期间是否有值
        Map<String, Boolean> totalBaseBooleanMap = queryAttTotalBaseByPerAttPeriodReport(checkPerAttPeriodReport);
        // 锁定类操作后续使用，这里提前做处理
        Date lockEndDate = settleTaskReqVo.getLockEndDate();
        // Stays null unless the request has a lock end date, in which case the builder receives
        // null for the file date ranges.
        Map<Long, List<Tuple<Date, Date>>> hasPerFileDateDataMap = null;
        if (lockEndDate != null) {
            // 获取人员档案开始日期区间
            hasPerFileDateDataMap = getHasPerFileDateData(fileBoIdSet);
        }
        // 获取失败使用档案
        Set<Long> discardFileBoId = getDiscardFileBoId(fileBoIdSet);

        // The returned map is used three times: its keys go to saveUnDoExistsFileVid, the whole
        // map is set on the VO, and it is passed to the check entity.
        Map<Long, String> existsFileMap = AttFileSyncService.getInstance().lockFileBoIds(
            fileBoIdSet, AttFileTaskCacheInfoEnum.ATT_FILE_SETTLE);

        PeriodSyncFormService.getInstance().saveUnDoExistsFileVid(existsFileMap.keySet());
        settleTaskReqVo.setExistsFileBoIds(existsFileMap);

        // Bundles every lookup above into one immutable-style builder result. The settle service
        // and the save steps read from it, so any lookup added here must also be set on the
        // builder.
        return SettleCheckEntity.with().perAttPeriodMap(perAttPeriodMap).hasPerFileId(hasPerFileId)
            .settleTaskReqVo(settleTaskReqVo).stateInfoEntityMap(stateInfoEntityMap)
            .hasPerFileDateData(hasPerFileDateDataMap)
            .earliestNoStoragePeriodMap(earliestNoStoragePeriodMap).latestStoragedPeriodMap(latestStoragedPeriodMap)
            .latestLockedPeriodMap(latestLockedPeriodMap).totalBaseBooleanMap(totalBaseBooleanMap)
            .discardFileBoId(discardFileBoId)
            .existsFileBoIds(existsFileMap).build();
    }

    private Set<Long> getDiscardFileBoId(Set<Long> fileBoIdSet) {
        // Business ids of file versions with usable status "-1". beCurrent is true here, and only
        // the boid field is requested.
        Set<String> usableStatusSet = Sets.newHashSet("-1");
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setUsableStatus(usableStatusSet);
        queryParam.setSetBoIds(fileBoIdSet);
        queryParam.setBeCurrent(true);
        queryParam.setProperties("boid");
        Set<Long> discardFileBoId = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream()
            .map(d -> d.getLong("boid")).collect(Collectors.toSet());
        return discardFileBoId;
    }

    /**
     * 查询期间是否存在合计项目
     *
     * @param perAttPeriodReportList
     */
    private Map<String, Boolean> queryAttTotalBaseByPerAttPeriodReport(List<PerAttPeriodReport> perAttPeriodReportList) {
        // An empty input skips the remote call and returns an empty map. A null reply also becomes
        // an empty map, so this method never returns null.
        if (WTCCollections.isNotEmpty(perAttPeriodReportList)) {
            List<PerAttPeriodReportVo> perAttPeriodReportVoList =
                Lists.newArrayListWithExpectedSize(perAttPeriodReportList.size());
            perAttPeriodReportList.forEach(perAttPeriodReport -> {
                // Each VO carries the person-period id, the period id and the file version id. The
                // string keys of the reply map are built by the called service.
                PerAttPeriodReportVo perAttPeriodReportVo = new PerAttPeriodReportVo();
                perAttPeriodReportVo.setPerAttPeriodId(perAttPeriodReport.getId());
                perAttPeriodReportVo.setPeriodId(perAttPeriodReport.getAttPeriodId());
                perAttPeriodReportVo.setFileVersionId(perAttPeriodReport.getFileId());
                perAttPeriodReportVoList.add(perAttPeriodReportVo);
            });
            Map<String, Boolean> map = WTCServiceHelper.invokeWtcWtctdBizService(I_ATT_TOTAL_BASE_QUERY_SERVICE,
                QUERY_ATT_TOTAL_BASE_BY_PER_ATT_PERIOD_REPORT, new Object[] {perAttPeriodReportVoList});
            if (map == null) {
                return Collections.emptyMap();
            }
            return map;
        }
        return Collections.emptyMap();
    }

    /**
     * 按使用状态查询人员档案vid
     *
     * @param fileBoId
     */
    private Set<Long> getHasPerFileId(Set<Long> fileBoId) {
        // Returns version ids (field "id", not boid) of files with usable status "0" or "-1", as
        // filtered by the custom-permission query.
        Set<String> usableStatusSet = Sets.newHashSet("0", "-1");
        AttFileF7QueryParam queryParam = getAttFileQueryParam(fileBoId, "id", usableStatusSet);
        Set<Long> hasPerFileId =
            AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(queryParam).stream()
                .map(d -> d.getLong("id")).collect(Collectors.toSet());
        return hasPerFileId;
    }

    /**
     * 封装人员档案查询参数
     *
     * @param fileBoId
     * @param properties
     * @param usableStatusSet 使用状态
     */
    private AttFileF7QueryParam getAttFileQueryParam(Set<Long> fileBoId, String properties, Set<String> usableStatusSet) {
        // Shared by getHasPerFileId and getHasPerFileDateData. Unlike getDiscardFileBoId, it sets
        // beCurrent to FALSE and applies a permission check against app wtte, form
        // wtte_settletaskdetail and field attfile.
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam(false);
        queryParam.setSetBoIds(fileBoId);
        queryParam.setProperties(properties);
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setAppId("wtte");
        queryParam.setFormId("wtte_settletaskdetail");
        queryParam.setPermField("attfile");
        queryParam.setUsableStatus(usableStatusSet);
        return queryParam;
    }

    /**
     * 人员档案开始日期区间
     *
     * @param fileBoId
     */
    private Map<Long, List<Tuple<Date, Date>>> getHasPerFileDateData(Set<Long> fileBoId) {
        // For each file business id, builds a list with one (start, end) tuple per version
        // returned by the permission-filtered query.
        Set<String> usableStatusSet = Sets.newHashSet("0", "-1");
        AttFileF7QueryParam queryParam = getAttFileQueryParam(fileBoId, properties, usableStatusSet);
        Map<Long, List<DynamicObject>> collect = AttFileQueryServiceImpl.getInstance()
            .queryAttFilesByCustomAuth(queryParam).stream()
            .collect(
                Collectors.groupingBy(d -> d.getLong("boid")));
        Map<Long, List<Tuple<Date, Date>>> hasPerFileDateData = Maps.newHashMapWithExpectedSize(collect.size());
        for (Map.Entry<Long, List<DynamicObject>> entries : collect.entrySet()) {
            // The start is bsed, and the end is whichever of enddate and bsled comes first. For
            // example, a version whose bsled is later than its enddate gives (bsed, enddate). If
            // enddate or bsled is null, before throws NullPointerException.
            hasPerFileDateData.put(entries.getKey(), entries.getValue().stream().map(file -> {
                Date fileBseDate = file.getDate("bsed");
                Date fileBlsDate = file.getDate("bsled");
                Date fileEndDate = file.getDate("enddate");
                if (fileEndDate.before(fileBlsDate)) {
                    return new Tuple<>(fileBseDate, fileEndDate);
                }
                return new Tuple<>(fileBseDate, fileBlsDate);
            }).collect(Collectors.toList()));
        }
        return hasPerFileDateData;
    }

    /**
     * 筛选需要结算的考勤期间
     *
     * @param settleTaskReqVo
     * @param perAttPeriodReport
     * @param stateInfoEntityMap
     * @param earliestNoStoragePeriodMap
     */
    private List<PerAttPeriodReport> filterPerAttPeriodReport(SettleTaskReqVo settleTaskReqVo,
        List<PerAttPeriodReport> perAttPeriodReport, Map<Long, AttStateInfoEntity> stateInfoEntityMap,
        Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap) {
        // Chooses which reports the settle service may act on. The test used depends on whether
        // the request has a lock end date.
        List<PerAttPeriodReport> checkPerAttPeriodReport = Lists.newArrayListWithExpectedSize(perAttPeriodReport.size());
        // 无锁定结束日期时按考勤周期过滤，否则按结算类型过滤
        Date lockEndDate = settleTaskReqVo.getLockEndDate();
        // With no lock end date, it keeps every report whose period id equals the requested
        // period. A null requested period yields an empty list.
        if (lockEndDate == null) {
            checkPerAttPeriodReport.addAll(perAttPeriodReport.stream()
                .filter(periodReport -> settleTaskReqVo.getPeriod() != null
                    && settleTaskReqVo.getPeriod().equals(periodReport.getAttPeriodId()))
                .collect(Collectors.toList()));
        } else {
            // With a lock end date, each file's reports are grouped and handled on their own by
            // addPerAttPeriodData, which appends to the shared result list.
            SettleTypeEnum settleTypeEnum = settleTaskReqVo.getSettleTypeEnum();
            for (List<PerAttPeriodReport> value : perAttPeriodReport.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId)).values()) {
                // 获取人员档案查询条件区间对应的期间数据
                addPerAttPeriodData(checkPerAttPeriodReport, value, stateInfoEntityMap, settleTypeEnum);
            }
        }
        return checkPerAttPeriodReport;

    }

    private List<PerAttPeriodReport> getPerAttPeriodReports(Set<Long> fileBoId) {
        AttFileQueryServiceImpl attFileQueryService = AttFileQueryServiceImpl.getInstance();
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // Only files with normal attendance status and usable status "0" or "-1" are included,
        // across all versions. The trailing null arguments leave the report query unfiltered
        // beyond the files.
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setSetBoIds(fileBoId);
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        PerAttPeriodQueryServiceImpl attPeriodQueryService = PerAttPeriodQueryServiceImpl.getInstance();
        // 查询符合过滤条件的档案对应的所有期间
        return attPeriodQueryService.getPerAttPeriodReport(attFileQueryService::queryAttFiles, attFileQueryParam,
            null, null, null);
    }

    /**
     * 将这位员工的期间周期数据加入到列表中
     *
     * @param checkPerAttPeriodReport
     * @param value 人员档案关联的全部考勤期间
     * @param stateInfoEntityMap
     * @param settleTypeEnum
     */
    private void addPerAttPeriodData(List<PerAttPeriodReport> checkPerAttPeriodReport,
        List<PerAttPeriodReport> value,
        Map<Long, AttStateInfoEntity> stateInfoEntityMap, SettleTypeEnum settleTypeEnum) {
        // 判断开始结束日期
        Date checkAttPeriodStartDate = null;
        // The window comes from an anchor period's own start and end dates. It stays null for
        // settle types other than LOCK and UNLOCK, and then nothing is added for the file.
        Date checkAttPeriodEndDate = null;

        // For LOCK, the anchor is the report flagged "1" as earliest unstored. The loop does not
        // break, so if several reports are flagged, the last one in the list wins.
        if (SettleTypeEnum.LOCK == settleTypeEnum) {
            // 获取最早未封存的期间
            for (PerAttPeriodReport report : value) {
                if ("1".equals(report.getEarliestNoStoragePeriod())) {
                    checkAttPeriodStartDate = report.getAttPeriodStartDate();
                    checkAttPeriodEndDate = report.getAttPeriodEndDate();
                }
            }
        } else if (SettleTypeEnum.UNLOCK == settleTypeEnum) {
            // 获取锁定日期所在期间
            for (PerAttPeriodReport report : value) {
                // For UNLOCK, the anchor is a report whose per-person range contains lockTo, with
                // both ends inclusive; if several match, the last one wins.
                Date perAttBeginDate = report.getPerAttBeginDate();
                Date perAttEndDate = report.getPerAttEndDate();
                AttStateInfoEntity attStateInfoEntity = stateInfoEntityMap.get(report.getFileBoId());
                if (attStateInfoEntity == null || attStateInfoEntity.getAttStateInfoBO() == null
                    || attStateInfoEntity.getAttStateInfoBO().getLockTo() == null) {
                    // Returns from the whole method, not just the loop, so a file with no state
                    // info or no lockTo adds no periods.
                    return;
                }
                Date lockTo = attStateInfoEntity.getAttStateInfoBO().getLockTo();
                if (perAttBeginDate != null && perAttEndDate != null
                    && perAttBeginDate.compareTo(lockTo) <= 0 && perAttEndDate.compareTo(lockTo) >= 0) {
                    checkAttPeriodStartDate = report.getAttPeriodStartDate();
                    checkAttPeriodEndDate = report.getAttPeriodEndDate();
                }
            }
        }
        // Adds every report of the file whose per-person range overlaps the anchor's period range,
        // with both ends inclusive. For example, with an anchor on days 1–31, a range on days
        // 25–40 is added (25 ≤ 31 and 40 ≥ 1), but a range on days 32–60 is not.
        if (checkAttPeriodStartDate != null && checkAttPeriodEndDate != null) {
            for (PerAttPeriodReport report : value) {
                Date perAttBeginDate = report.getPerAttBeginDate();
                Date perAttEndDate = report.getPerAttEndDate();
                // The per-person dates are not null-checked here, so a report missing either one
                // throws NullPointerException once a window exists.
                if (perAttBeginDate.compareTo(checkAttPeriodEndDate) <= 0 && perAttEndDate.compareTo(checkAttPeriodStartDate) >= 0) {
                    checkPerAttPeriodReport.add(report);
                }
            }
        }
    }

    /**
     * 执行子任务下的结算
     *
     * @param settleSubTaskDataEntity
     */
    private void executeShardingDetail(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // The settle type in the request selects the ISettleService implementation from
        // SettleFactory; that service does the actual settlement on the shared entity.
        ISettleService settleService = WTCAppContextHelper.getBean(SettleFactory.class).getSettleServiceByType(
            settleSubTaskDataEntity.getSettleCheckEntity().getSettleTaskReqVo().getSettleTypeEnum());

        settleService.executeSettle(settleSubTaskDataEntity);
    }

    /**
     * 统计并生成结果
     *
     * @param settleSubTaskDataEntity
     */
    private void sumAndGenSubTask(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        WTCValidatorHelper.verify(settleSubTaskDataEntity);
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = settleSubTaskDataEntity.getWtcCalSubTaskEntity();
        // 统计
        WTCTaskServiceHelper.sumAttPersonCalSubTask(settleTaskDetails, wtcCalSubTaskEntity);
        wtcCalSubTaskEntity.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
    }

    /**
     * 按 子任务ID区更新明细结果
     *
     * @param settleSubTaskDataEntity 任务上下文
     */
    private void saveSettleData(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
        // Empty details mean nothing is written at all: no task rows, no settle info and no state
        // records.
        if (CollectionUtils.isEmpty(settleTaskDetails)) {
            return;
        }
        // A stop request found just before saving switches to settleSubTaskStop. That path marks
        // every detail NOT_ACCOUNT and skips settle info, state records and state updates, even
        // though the settle service has already run.
        boolean stop = WTCShardingAbleTask.WTCShardingTaskHelper.isStop(settleSubTaskDataEntity.getSubTaskId());
        if (stop) {
            settleSubTaskStop(settleSubTaskDataEntity);
            return;
        }
        // This single timestamp is used for the sub-task dates, record creation times and the
        // settle info create and modify times below.
        Date currentDate = new Date();

        WTCCalSubTaskEntity wtcCalSubTaskEntity = settleSubTaskDataEntity.getWtcCalSubTaskEntity();

        List<SettleInfoEntity> settleInfoEntityList = settleSubTaskDataEntity.getSettleInfoEntityList();

        // 计算明细表信息
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntityList = settleTaskDetails.stream()
            .map(SettleTaskDetail::getWTCCalTaskDetailEntity).collect(Collectors.toList());

        setSubTaskDate(wtcCalSubTaskEntity, currentDate);

        SettleCheckEntity settleCheckEntity = settleSubTaskDataEntity.getSettleCheckEntity();

        // Only state entities flagged isUpdate produce state records and state-service calls.
        List<AttStateInfoEntity> attStateInfoEntityList = settleCheckEntity.getStateInfoEntityMap().values().stream()
            .filter(AttStateInfoEntity::isUpdate)
            .collect(Collectors.toList());
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();

        // 生成考勤状态记录
        HRBaseServiceHelper attStateRecordServiceHelper = new HRBaseServiceHelper("wtte_attstaterecord");
        // The records are built here but saved inside the transaction block below.
        DynamicObjectCollection saveAttStateRecord =
            getSaveAttStateRecord(currentDate, attStateInfoEntityList, attStateRecordServiceHelper);
        // 更新档案状态得修改的数据列
        updateAttStateInfo(attStateInfoEntityList, settleTypeEnum);

        /*
         * 保存所有数据 step.0 更新任务表 step.1 更新结算结果
         */
        try (TXHandle tx = TX.required()) {
            try {
                // First writes each detail's state, keyed by sub-task id and file id, then the
                // sub-task row, both under the wtte_settle category.
                WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntityList,
                    "wtte_settle");
                WTCTaskServiceHelper.updateTaskSub("wtte_settle", wtcCalSubTaskEntity);
                // Next saves the settle info current and history rows, the attendance state
                // records, and the cleared frozen status. Any exception marks the transaction for
                // rollback and is rethrown as KDBizException carrying only the message; the stack
                // trace goes to the warn log.
                updateSettleData(settleInfoEntityList, currentDate);
                // 批量保存
                attStateRecordServiceHelper.save(saveAttStateRecord);
                clearFrozenStatus(settleSubTaskDataEntity);
            } catch (Exception exception) {
                tx.markRollback();
                LOG.warn("saveSettleData error", exception);
                throw new KDBizException(exception.getMessage());
            }
        }
    }

    private void clearFrozenStatus(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // 解封存成功的人员档案，清空其最早未封存期间的冻结状态
        SettleTaskReqVo settleTaskReqVo = settleSubTaskDataEntity.getSettleCheckEntity().getSettleTaskReqVo();
        // A null VO, a null check entity or an empty earliest-unstored map leaves nothing to
        // clear.
        if (settleTaskReqVo == null) {
            return;
        }

        // 解封存
        if (SettleTypeEnum.UNSTORAGE == settleTaskReqVo.getSettleTypeEnum()) {
            SettleCheckEntity settleCheckEntity = settleSubTaskDataEntity.getSettleCheckEntity();
            if (settleCheckEntity == null) {
                return;
            }
            Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap = settleCheckEntity.getEarliestNoStoragePeriodMap();
            if (WTCCollections.isEmpty(earliestNoStoragePeriodMap)) {
                return;
            }
            // 清空解封后的第一个封存未结算（前面确保结算成功）的冻结状态
            List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
            if (WTCCollections.isEmpty(settleTaskDetails)) {
            }
            // Uses only files whose detail succeeded. Their earliest-unstored period ids select
            // wtte_settleinfo rows with frozenstatus "1", and frozenstatus on those rows is set to
            // null.
            List<Long> attFileBoIds = settleSubTaskDataEntity.getSettleTaskDetails().stream()
                .filter(entity -> WTCTaskDetailStatus.SUCCESS.equals(entity.getTaskDetailState()))
                .map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toList());
            Set<String> perAttPeriodIds = earliestNoStoragePeriodMap.entrySet().stream()
                .filter(map -> attFileBoIds.contains(map.getKey())).map(map -> map.getValue().getId()).collect(Collectors.toSet());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_settleinfo");
            // Runs after updateSettleData within the same try block, so it loads the rows that
            // were just saved there.
            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("perattperiod", "in", perAttPeriodIds).and(new QFilter("frozenstatus", "=", "1"))});
            Arrays.stream(dynamicObjects).forEach(dy -> dy.set("frozenstatus", null));
            serviceHelper.update(dynamicObjects);
        }
    }

    private DynamicObjectCollection getSaveAttStateRecord(Date currentDate,
        List<AttStateInfoEntity> attStateInfoEntityList, HRBaseServiceHelper attStateRecordServiceHelper) {
        DynamicObjectCollection attStateRecordDyArr = new DynamicObjectCollection();
        // The creator is the current user from RequestContext, and it is the same for every record
        // in the batch.
        long currUserId = RequestContext.get().getCurrUserId();
        for (AttStateInfoEntity attStateInfoEntity : attStateInfoEntityList) {
            DynamicObject emptyDynamicObject = attStateRecordServiceHelper.generateEmptyDynamicObject();
            AttStateInfoBO attStateInfoBO = attStateInfoEntity.getAttStateInfoBO();
            // An entity with a null BO is skipped; the empty object already generated for it is
            // dropped without being added.
            if (attStateInfoBO == null) {
                continue;
            }
            emptyDynamicObject.set("accountto", attStateInfoBO.getAccountTo());
            emptyDynamicObject.set("lockto", attStateInfoBO.getLockTo());
            emptyDynamicObject.set("storageto", attStateInfoBO.getStorageTo());
            emptyDynamicObject.set("frozenstartdate", attStateInfoBO.getFrozenStartDate());
            emptyDynamicObject.set("frozenenddate", attStateInfoBO.getFronzenEnDate());
            // Links each record to the settle task detail id carried by the state entity.
            emptyDynamicObject.set("taskdetail", attStateInfoEntity.getSettleDetailTaskId());
            emptyDynamicObject.set("creator", currUserId);
            emptyDynamicObject.set("createtime", currentDate);
            attStateRecordDyArr.add(emptyDynamicObject);
        }
        return attStateRecordDyArr;
    }

    /**
     * Maps the settle type to AttStateInfoService calls, using the BO values the settle service
     * left. Every lambda dereferences getAttStateInfoBO(), so a null BO throws
     * NullPointerException here.
     */
    private void updateAttStateInfo(List<AttStateInfoEntity> attStateInfoEntityList, SettleTypeEnum settleTypeEnum) {
        AttStateInfoService attStateInfoService = WTCAppContextHelper.getBean(AttStateInfoService.class);
        switch (settleTypeEnum) {

            // Collecting through HashMap.put accepts a null lockTo value, where Collectors.toMap
            // would throw. A later entry for the same file overwrites an earlier one.
            case LOCK: {
                // 锁定
                Map<Long, Date> lockMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                    (map, item) -> map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getLockTo()),
                    HashMap::putAll);
                attStateInfoService.lockTo(lockMapParam);
                break;
            }
            // FROZEN and UNFROZEN build the same FrozenBO list (file id plus frozen start and
            // end); only the service method called differs.
            case FROZEN: {
                List<FrozenBO> frozenBOList =
                    attStateInfoEntityList
                        .stream().
                        map(d ->
                            new FrozenBO(d.getAttStateInfoBO().getFileBoid(), d.getAttStateInfoBO().getFrozenStartDate(), d.getAttStateInfoBO().getFronzenEnDate())).
                        collect(Collectors.toList());
                attStateInfoService.frozen(frozenBOList);
                break;
            }
            case UNFROZEN: {
                List<FrozenBO> unFrozenBOList =
                    attStateInfoEntityList
                        .stream().
                        map(d ->
                            new FrozenBO(d.getAttStateInfoBO().getFileBoid(), d.getAttStateInfoBO().getFrozenStartDate(), d.getAttStateInfoBO().getFronzenEnDate())).
                        collect(Collectors.toList());
                attStateInfoService.unfrozen(unFrozenBOList);
                break;
            }
            // STORAGE makes three separate service calls in this order: it writes storageTo, then
            // lockTo, then unfreezes.
            case STORAGE: {

                Map<Long, Date> storageMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                    (map, item) -> map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getStorageTo()),
                    HashMap::putAll);
                attStateInfoService.storageTo(storageMapParam);

                Map<Long, Date> lockMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                    (map, item) -> map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getLockTo()),
                    HashMap::putAll);
                attStateInfoService.lockTo(lockMapParam);

                // 解冻
                List<FrozenBO> unFrozenBOList =
                    attStateInfoEntityList
                        .stream().
                        map(d ->
                            new FrozenBO(d.getAttStateInfoBO().getFileBoid(), d.getAttStateInfoBO().getFrozenStartDate(), d.getAttStateInfoBO().getFronzenEnDate())).
                        collect(Collectors.toList());
                attStateInfoService.unfrozen(unFrozenBOList);
                break;
            }
            case UNLOCK: {
                Map<Long, Date> unLockMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                    (map, item) -> map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getLockTo()),
                    HashMap::putAll);
                attStateInfoService.unlockTo(unLockMapParam);
                break;
            }
            // UNSTORAGE reverts the storage date and also unfreezes, but does not change lockTo.
            case UNSTORAGE: {
                Map<Long, Date> unStorageMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                    (map, item) -> map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getStorageTo()),
                    HashMap::putAll);
                attStateInfoService.unstorageTo(unStorageMapParam);
                // 解冻
                List<FrozenBO> unFrozenBOList =
                    attStateInfoEntityList
                        .stream().
                        map(d ->
                            new FrozenBO(d.getAttStateInfoBO().getFileBoid(), d.getAttStateInfoBO().getFrozenStartDate(), d.getAttStateInfoBO().getFronzenEnDate())).
                        collect(Collectors.toList());
                attStateInfoService.unfrozen(unFrozenBOList);
                break;
            }
            // Any other settle type changes no state info.
            default:
                break;
        }
    }

    /**
     * Every person and file is counted as both total and not-run, and all run, failed and
     * succeeded counts are zero. For example, 3 details for 2 persons and 3 files give 2 total and
     * not-run persons and 3 total and not-run files.
     */
    private void settleSubTaskStop(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        Date currentDate = new Date();
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();

        WTCCalSubTaskEntity wtcCalSubTaskEntity = settleSubTaskDataEntity.getWtcCalSubTaskEntity();

        // 人员个数
        Set<Long> personCollect =
            settleTaskDetails.stream().map(WTCCalTaskDetailEntity::getAttPersonId).collect(Collectors.toSet());
        // Counts are of distinct ids, so two details for one person count that person once.
        int attPersonSize = personCollect.size();

        // 档案个数
        Set<Long> fileCollect =
            settleTaskDetails.stream().map(WTCCalTaskDetailEntity::getAttFileId).collect(Collectors.toSet());
        int attFileSize = fileCollect.size();

        wtcCalSubTaskEntity.setTotalAttPerson(attPersonSize);
        wtcCalSubTaskEntity.setNotRunAttPerson(attPersonSize);
        wtcCalSubTaskEntity.setTotalAttFile(attFileSize);
        wtcCalSubTaskEntity.setNotRunAttFile(attFileSize);
        wtcCalSubTaskEntity.setRunAttFile(0);
        wtcCalSubTaskEntity.setFailedAttFile(0);
        wtcCalSubTaskEntity.setSucceedAttFile(0);
        wtcCalSubTaskEntity.setRunAttPerson(0);
        wtcCalSubTaskEntity.setFailedAttPerson(0);
        wtcCalSubTaskEntity.setSucceedAttPerson(0);
        wtcCalSubTaskEntity.setSubTaskStatus(WTCSubTaskStatus.TERMINATED);

        setSubTaskDate(wtcCalSubTaskEntity, currentDate);

        // A detail keeps any real start date it already has; a missing one gets currentDate. Every
        // detail ends at currentDate with state NOT_ACCOUNT.
        for (SettleTaskDetail settleTaskDetail : settleTaskDetails) {
            if (settleTaskDetail.getRealCalStartDate() == null) {
                settleTaskDetail.setRealCalStartDate(currentDate);
            }
            // 不计算
            settleTaskDetail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            settleTaskDetail.setRealCalEndDate(currentDate);
        }

        // 计算明细表信息
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntityList = settleTaskDetails.stream()
            .map(SettleTaskDetail::getWTCCalTaskDetailEntity).collect(Collectors.toList());

        /*
         * 更新任务明细表及子任务表
         */
        try (TXHandle tx = TX.required()) {
            // Writes only the task detail and sub-task rows. On failure it marks rollback and
            // rethrows the message as KDBizException, without the warn log used in saveSettleData.
            try {
                WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntityList,
                    "wtte_settle");
                WTCTaskServiceHelper.updateTaskSub("wtte_settle", wtcCalSubTaskEntity);
            } catch (Exception exception) {
                tx.markRollback();
                throw new KDBizException(exception.getMessage());
            }
        }
    }

    private void updateSettleData(List<SettleInfoEntity> settleInfoEntityList, Date currentDate) {

        // An empty list returns before any row is loaded.
        if (CollectionUtils.isEmpty(settleInfoEntityList)) {
            return;
        }

        HRBaseServiceHelper settleInfoHisHRBaseServiceHelper = new HRBaseServiceHelper("wtte_settleinfohis");
        HRBaseServiceHelper settleInfoHRBaseServiceHelper = new HRBaseServiceHelper("wtte_settleinfo");
        // 准备存储的结果
        List<DynamicObject> settleInfoHisList = Lists.newArrayListWithExpectedSize(settleInfoEntityList.size());
        List<DynamicObject> settleInfoCurrentList = Lists.newArrayListWithExpectedSize(settleInfoEntityList.size());
        // Existing current rows are loaded in one query, keyed by the person-period id string; if
        // two rows share a key, the first is kept.
        Set<String> stringSet =
            settleInfoEntityList.stream().map(SettleInfoEntity::getPerAttPeriod).collect(Collectors.toSet());
        DynamicObject[] dynamicObjects = settleInfoHRBaseServiceHelper
            .loadDynamicObjectArray(new QFilter[] {new QFilter("perattperiod", "in", stringSet)});
        Map<String, DynamicObject> existSettleInfoMap = Arrays.stream(dynamicObjects)
            .collect(Collectors.toMap(d -> d.getString("perattperiod"), Function.identity(), (a, b) -> a));

        for (SettleInfoEntity settleInfoEntity : settleInfoEntityList) {

            DynamicObject settleInfoHisDy = settleInfoHisHRBaseServiceHelper.generateEmptyDynamicObject();

            String perAttPeriodIdStr = settleInfoEntity.getPerAttPeriod();
            long attFileId = settleInfoEntity.getAttFileId();
            // For an existing row, the history row starts from that row's freeze, lock and storage
            // values, and setSettleInfo then overwrites only the values the entity supplies. The
            // current row keeps its id and creator, and gets a new modifier, the new status fields
            // and attfile.
            if (existSettleInfoMap.get(perAttPeriodIdStr) != null) {
                DynamicObject existSettleInfo = existSettleInfoMap.get(perAttPeriodIdStr);
                // 存历史表（复制当前表相关字段（锁定、冻结、封存））
                copySettleCorePro(settleInfoHisDy, existSettleInfo);
                // 写入数据
                setSettleInfo(settleInfoEntity, settleInfoHisDy, perAttPeriodIdStr, attFileId, currentDate);
                // 修改更新时间
                setModifyMsg(existSettleInfo, currentDate);
                // 更新相应的分析数据
                reSetSettleResInfoCorePro(settleInfoEntity, existSettleInfo);
                // attfile is refreshed to the entity's file version; other business fields on the
                // existing row, such as taskdetail and the dates, are not rewritten.
                existSettleInfo.set("attfile", settleInfoEntity.getAttFileId());
                settleInfoCurrentList.add(existSettleInfo);

            } else {
                // For a new period, the same values are written to both the new current row and
                // its history row.
                DynamicObject addSettleInfoDy = settleInfoHRBaseServiceHelper.generateEmptyDynamicObject();
                // 写入数据
                setSettleInfo(settleInfoEntity, addSettleInfoDy, perAttPeriodIdStr, attFileId, currentDate);
                setSettleInfo(settleInfoEntity, settleInfoHisDy, perAttPeriodIdStr, attFileId, currentDate);
                settleInfoCurrentList.add(addSettleInfoDy);
            }
            // One history row is added per entity, whether its current row is new or existing.
            settleInfoHisList.add(settleInfoHisDy);
        }
        // History rows are saved before current rows, and each batch is saved only if it is
        // non-empty.
        if (!CollectionUtils.isEmpty(settleInfoHisList)) {
            settleInfoHisHRBaseServiceHelper.save(settleInfoHisList.toArray(new DynamicObject[0]));
        }
        if (!CollectionUtils.isEmpty(settleInfoCurrentList)) {
            settleInfoHRBaseServiceHelper.save(settleInfoCurrentList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Description 复制历史表核心字段<br>
     *
     * @param settleInfoHisDy
     * @param existSettleInfo
     */
    private void copySettleCorePro(DynamicObject settleInfoHisDy, DynamicObject existSettleInfo) {
        // Copies the nine freeze, lock and storage columns. Each user column is read through its
        // .id path as a long and then set on the history row.
        settleInfoHisDy.set("frozenstatus", existSettleInfo.get("frozenstatus"));
        settleInfoHisDy.set("frozendate", existSettleInfo.get("frozendate"));
        settleInfoHisDy.set("frozenuser", existSettleInfo.getLong(FROZEN_USER_ID));
        settleInfoHisDy.set("lockstatus", existSettleInfo.get("lockstatus"));
        settleInfoHisDy.set("lockdate", existSettleInfo.get("lockdate"));
        settleInfoHisDy.set("lockuser", existSettleInfo.getLong(LOCK_USER_ID));
        settleInfoHisDy.set("storagestatus", existSettleInfo.get("storagestatus"));
        settleInfoHisDy.set("storagedate", existSettleInfo.get("storagedate"));
        settleInfoHisDy.set("storageuser", existSettleInfo.getLong(STORAGE_USER_ID));
    }

    /**
     * Description 插入的历史、结果数据<br>
     *
     * @param settleInfoEntity
     * @param settleInfoDy
     * @param perAttPeriodIdStr
     * @param attFileId
     * @param currentDate
     */
    private void setSettleInfo(SettleInfoEntity settleInfoEntity, DynamicObject settleInfoDy, String perAttPeriodIdStr,
        long attFileId, Date currentDate) {
        // 重新设置相关字段状态
        reSetSettleResInfoCorePro(settleInfoEntity, settleInfoDy);
        // 设置相关字段
        setSettleBusPro(settleInfoEntity, settleInfoDy, perAttPeriodIdStr, attFileId);
        // 设置创建时间、最后更新时间
        setCreateMsg(settleInfoDy, currentDate);
        // The creator and modifier are both the current user, and both times are the same
        // currentDate.
        setModifyMsg(settleInfoDy, currentDate);
    }

    /**
     * Description 设置主要字段<br>
     *
     * @param settleInfoEntity
     * @param settleInfoDy
     * @param perAttPeriodIdStr
     * @param attFileId
     */
    private void setSettleBusPro(SettleInfoEntity settleInfoEntity, DynamicObject settleInfoDy,
        String perAttPeriodIdStr, long attFileId) {
        // Writes the business fields: task detail, org, person-period, file version, person,
        // period and dates. busstatus is always set to "1".
        settleInfoDy.set("attperattperiodpk", settleInfoEntity.getAttperattperiodpk());
        // 结算明细id
        settleInfoDy.set("taskdetail", settleInfoEntity.getTaskDetailId());
        // 业务组织
        settleInfoDy.set("org", settleInfoEntity.getOrgId());
        // 考勤期间
        settleInfoDy.set("perattperiod", perAttPeriodIdStr);
        // 人员档案（vid）
        settleInfoDy.set("attfile", attFileId);
        // 人员
        settleInfoDy.set("attperson", settleInfoEntity.getAttPersonId());
        // 考勤周期
        settleInfoDy.set("attperiod", settleInfoEntity.getAttPeriod());
        // 开始日期
        settleInfoDy.set("startdate", settleInfoEntity.getStartDate());
        // 结束日期
        settleInfoDy.set("enddate", settleInfoEntity.getEndDate());
        // 业务状态
        settleInfoDy.set("busstatus", "1");
    }

    private void setCreateMsg(DynamicObject dynamicObject, Date date) {
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("createtime", date);
    }

    private void setModifyMsg(DynamicObject dynamicObject, Date date) {
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", date);
    }

    /**
     * Description 重新设置结算状态信息<br>
     *
     * @param settleInfoEntity
     * @param addSettleInfoDy
     */
    private void reSetSettleResInfoCorePro(SettleInfoEntity settleInfoEntity, DynamicObject addSettleInfoDy) {
        // Each state column follows one rule. A non-null entity value wins. A null leaves the
        // row's value, and for the three status columns a null row value falls back to "0" or the
        // UNLOCK code. For example, a TRUE frozenStatus gives "1"; null on a new row gives "0";
        // null on a row holding "1" keeps "1".
        addSettleInfoDy.set("attperattperiodpk", settleInfoEntity.getAttperattperiodpk());
        // 冻结状态
        if (settleInfoEntity.getFrozenStatus() != null) {
            addSettleInfoDy.set("frozenstatus",
                Boolean.TRUE.equals(settleInfoEntity.getFrozenStatus()) ? "1"
                    : "0");
        } else {
            if (addSettleInfoDy.get("frozenstatus") == null) {
                addSettleInfoDy.set("frozenstatus", "0");
            }
        }
        // 冻结日期
        if (settleInfoEntity.getFrozenDate() != null) {
            addSettleInfoDy.set("frozendate", settleInfoEntity.getFrozenDate());
        }
        // 冻结人
        if (settleInfoEntity.getFrozenUser() != null) {
            // The frozen user is written as the current user id. The entity's frozen user value
            // only decides whether the field is written.
            addSettleInfoDy.set("frozenuser", RequestContext.get().getCurrUserId());
        }
        // 锁定状态
        if (settleInfoEntity.getLockStatus() != null) {
            addSettleInfoDy.set("lockstatus", settleInfoEntity.getLockStatus().getLockStatusCode());
        } else {
            if (addSettleInfoDy.get("lockstatus") == null) {
                addSettleInfoDy.set("lockstatus", LockStatusEnum.UNLOCK.getLockStatusCode());
            }
        }
        // 锁定日期
        if (settleInfoEntity.getLockDate() != null) {
            addSettleInfoDy.set("lockdate", settleInfoEntity.getLockDate());
        }
        // 锁定人
        if (settleInfoEntity.getLockUser() != null) {
            // Unlike the frozen user, the lock and storage users are copied as the entity's own
            // values.
            addSettleInfoDy.set("lockuser", settleInfoEntity.getLockUser());
        }
        // 封存状态
        if (settleInfoEntity.getStorageStatus() != null) {
            addSettleInfoDy.set("storagestatus",
                Boolean.TRUE.equals(settleInfoEntity.getStorageStatus()) ? "1"
                    : "0");
        } else {
            if (addSettleInfoDy.get("storagestatus") == null) {
                addSettleInfoDy.set("storagestatus", "0");
            }
        }
        // 封存日期
        if (settleInfoEntity.getStorageDate() != null) {
            addSettleInfoDy.set("storagedate", settleInfoEntity.getStorageDate());
        }
        // 封存人
        if (settleInfoEntity.getStorageUser() != null) {
            addSettleInfoDy.set("storageuser", settleInfoEntity.getStorageUser());
        }
    }

    private Set<String> getIgnoreProperties() {
        Set<String> ignoreProperties = Sets.newHashSetWithExpectedSize(16);
        ignoreProperties.add("id");
        ignoreProperties.add("creator");
        ignoreProperties.add("createtime");
        ignoreProperties.add("modifier");
        ignoreProperties.add("modifytime");
        return ignoreProperties;
    }

    /**
     * Description 设置任务刷新及完成时间<br>
     */
    private void setSubTaskDate(WTCCalSubTaskEntity wtcCalSubTaskEntity, Date currentDate) {

        // 刷新时间
        wtcCalSubTaskEntity.setRefreshTime(currentDate);
        // 完成时间
        wtcCalSubTaskEntity.setEndDate(currentDate);
    }

    /**
     * 上报进度
     *
     * @param subTaskId
     * @param process
     */
    private void reportSettleProgress(long subTaskId, int process) {
        try {
            // Exceptions from reportProgress are logged without details and never propagate, so
            // progress reporting does not interrupt settlement.
            WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(subTaskId, process);
        } catch (Exception exception) {
            LOG.error("SettleTaskHandleService.reportProgress error");
        }

    }

    public void terminateSettleTask(long taskId) {
        // Terminates through the distributed task helper under the wtte_settle category.
        WTCDistributeTaskHelper.terminateTask(taskId, "wtte_settle");
    }

    public void updateSettleStatus(String category, Long bizTaskId) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_settle");
        // Looks up the settle header by its task id; if there is no header, it only logs.
        DynamicObject settleDy = serviceHelper.loadDynamicObject(new QFilter[] {new QFilter("task.id", "=", bizTaskId)});
        if (settleDy != null) {
            WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum =
                WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category, bizTaskId);
            // Maps the task's business status sign to a SettleStatusEnum, whose code is written to
            // settlestatus with a single-row update.
            SettleStatusEnum inSettlement = SettleStatusEnum.getBySign(wtcTaskBusinessStatusEnum.getSign());
            settleDy.set("settlestatus", inSettlement.getSettleStatus());
            serviceHelper.updateOne(settleDy);
        } else {
            LOG.info("SettleTaskHandleService.updateSettleStatus err, settleDy not exist");
        }
    }
}
