/*
 * Runs attendance-period settlement actions (freeze, unfreeze, seal, unseal, lock, unlock) for a
 * batch of task details, and provides the shared checks that validation uses. executeSettle loops
 * over the details. executeSettleDetail validates one detail, maps its status, builds one settle
 * row per period in the result, and updates the file's state entity. For a successful seal it then
 * adds lock and unfreeze effects. All details share one SettleCheckEntity, whose state-entity map
 * and period map are keyed by attendance file BO id and changed in place. Each String-returning
 * check returns an empty string when it passes and a localized message when it fails.
 */
package kd.wtc.wtte.business.settle.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtte.business.settle.ISettleService;
import kd.wtc.wtte.business.settle.ISettleValidateService;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.business.settle.entity.SettleInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleSubTaskDataEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * 抽象的校验
 */

public abstract class AbstractSettleService implements ISettleService, ISettleValidateService {

    /**
     * Shared logger; executeSettle uses it to record any exception thrown while one task detail is
     * processed.
     */
    private static final Log LOG = LogFactory.getLog(AbstractSettleService.class);

    /**
     * A failing detail does not stop the batch: the loop catches its exception, marks that detail
     * FAIL with a generic error tip, and moves on to the next one.
     */
    @Override
    public void executeSettle(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // 任务执行详情集合
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
        // 静态数据
        SettleCheckEntity settleCheckEntity = settleSubTaskDataEntity.getSettleCheckEntity();
        // Collects the rows of every detail in the sub-task; details that return null or an empty
        // list add nothing.
        List<SettleInfoEntity> settleInfoEntityList = new ArrayList<>();
        for (SettleTaskDetail settleTaskDetail : settleTaskDetails) {
            try {
                List<SettleInfoEntity> infoEntityList = this.executeSettleDetail(settleTaskDetail, settleCheckEntity);
                if (infoEntityList != null && !infoEntityList.isEmpty()) {
                    settleInfoEntityList.addAll(infoEntityList);
                }
                // The sub-task is given the same growing list after each detail that succeeds, so
                // it always holds the rows gathered so far; rows from a detail that threw are
                // never added.
                settleSubTaskDataEntity.setSettleInfoEntityList(settleInfoEntityList);
            } catch (Exception exception) {
                String format = WTCStringUtils.format("AbstractSettleService.executeSettle" + "traceId[%s], error:",
                    RequestContext.get().getTraceId());
                LOG.warn(format, exception);
                settleTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                settleTaskDetail.setExInfo(AttSettleKDString.getTaskRunErrorTips());
            }
        }
    }

    /**
     * Per-detail pipeline, in order: validate, copy status and message onto the detail, build rows
     * and update file state, then apply seal side effects. The order matters because
     * settleInfoDataProcessing sets the real calculation end date that
     * processFrozenAndLockDataByStorage reads afterwards.
     */
    @Override
    public List<SettleInfoEntity> executeSettleDetail(SettleTaskDetail settleTaskDetail,
                                                      SettleCheckEntity settleCheckEntity) {
        // Stays null when validation yields neither a real start nor a real end date; in that case
        // no rows are built and the file state is left as it is.
        List<SettleInfoEntity> settleInfoEntityList = null;
        // 校验
        SettleValidateResult settleValidateResult = this.validate(settleTaskDetail, settleCheckEntity);
        // The validation result carries the detail status, the error message, the real date range
        // and a map from period id to the value written into each row.
        SettleTaskDetailStatusEnum detailStatusEnum = settleValidateResult.getDetailStatusEnum();
        // The settle-specific status is mapped onto the generic task status; success and failure
        // map directly, and any other value becomes NOT_ACCOUNT.
        settleTaskDetail.setTaskDetailState(this.enumTransformation(detailStatusEnum));
        settleTaskDetail.setExInfo(settleValidateResult.getErrMsg());

        // 如果有数据，进行业务数据处理
        if (settleValidateResult.getRealStartDate() != null || settleValidateResult.getRealEndDate() != null) {
            // 组织业务数据
            settleInfoEntityList = this.settleInfoDataProcessing(settleValidateResult, settleTaskDetail, settleCheckEntity);
            // 更新静态数据
            this.wtteInfoDataProcessing(settleValidateResult, settleTaskDetail, settleCheckEntity);
        }
        // 封存执行是否解锁
        this.processFrozenAndLockDataByStorage(settleInfoEntityList, settleTaskDetail, settleCheckEntity);
        // The caller receives this same list, including any unfreeze rows that
        // copySettleInfoEntity appended for a seal.
        return settleInfoEntityList;
    }

    /**
     * 封存或解封成功后处理锁定与冻结数据
     */
    protected void processFrozenAndLockDataByStorage(List<SettleInfoEntity> settleInfoEntityList,
                                                     SettleTaskDetail settleTaskDetail,
                                                     SettleCheckEntity settleCheckEntity) {
        // Acts only when the detail ended in SUCCESS. For STORAGE it pushes the file's lock date
        // forward, locks the new rows that end after the old lock date, and unfreezes the rows
        // inside the old frozen range. For UNSTORAGE it only clears the file's frozen range.
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
        if (SettleTypeEnum.STORAGE == settleTypeEnum
                && WTCTaskDetailStatus.SUCCESS.equals(settleTaskDetail.getTaskDetailState())) {
            //处理锁定数据
            long attFileBoId = settleTaskDetail.getAttFileBoId();
            // The file's state entity is looked up by attendance file BO id;
            // wtteInfoDataProcessing has already updated it earlier in this same run.
            AttStateInfoEntity stateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);
            // The lock date comes from the attached state BO, and this value is used for every row
            // comparison below. Example: old lock day 10 and real end day 20, so the file lock
            // moves to day 20.
            Date lockTo = stateInfoEntity.getAttStateInfoBO().getLockTo();
            // 本次封存结束日期晚于原锁定日期时, 锁定日期延至封存结束日期
            if (lockTo == null || (
                    settleTaskDetail.getRealCalEndDate().compareTo(lockTo) > 0)) {
                // A null lock date counts as "earlier than anything", so the real calculation end
                // date is always taken in that case.
                stateInfoEntity.setLockTo(settleTaskDetail.getRealCalEndDate());
            }
            //处理冻结数据
            Date frozenStartDate = stateInfoEntity.getAttStateInfoBO().getFrozenStartDate();
            // The old frozen bounds are captured before the entity's frozen range is cleared just
            // below, because the row checks and copySettleInfoEntity still need them.
            Date frozenEndDate = stateInfoEntity.getAttStateInfoBO().getFronzenEnDate();
            stateInfoEntity.setFrozenStartDate(null);
            stateInfoEntity.setFrozenEndDate(null);
            // Row rules. A row whose end is after the old lock date, or any row when there was no
            // lock date, becomes LOCKED using its storage user and date. A row lying fully inside
            // the old frozen range gets frozen status FALSE using the same storage user and date.
            settleInfoEntityList.forEach(settleInfo -> {
                //处理锁定日期
                if (settleInfo.getEndDate() != null && (lockTo == null ||
                        lockTo.compareTo(settleInfo.getEndDate()) < 0)) {
                    settleInfo.setLockUser(settleInfo.getStorageUser());
                    settleInfo.setLockStatus(LockStatusEnum.LOCKED);
                    settleInfo.setLockDate(settleInfo.getStorageDate());
                }
                //处理冻结日期
                if (frozenStartDate != null && frozenEndDate != null &&
                    (settleInfo.getStartDate().compareTo(frozenStartDate) >= 0 &&
                        settleInfo.getEndDate().compareTo(frozenEndDate) <= 0)) {
                    settleInfo.setFrozenDate(settleInfo.getStorageDate());
                    settleInfo.setFrozenStatus(Boolean.FALSE);
                    settleInfo.setFrozenUser(settleInfo.getStorageUser());
                }
            });
            // 为原冻结区间内、本次结算数据之后的考勤期间补充解冻数据
            copySettleInfoEntity(settleInfoEntityList, settleCheckEntity, settleTaskDetail, frozenStartDate, frozenEndDate);

        } else if (SettleTypeEnum.UNSTORAGE == settleTypeEnum
                && WTCTaskDetailStatus.SUCCESS.equals(settleTaskDetail.getTaskDetailState())) {
            // This nested SUCCESS check repeats the branch condition, so the frozen range is
            // cleared whenever an unseal succeeds.
            WTCTaskDetailStatus taskDetailState = settleTaskDetail.getTaskDetailState();
            if (WTCTaskDetailStatus.SUCCESS == taskDetailState) {
                AttStateInfoEntity stateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(settleTaskDetail.getAttFileBoId());
                stateInfoEntity.setFrozenStartDate(null);
                stateInfoEntity.setFrozenEndDate(null);
            }
        }
    }

    /**
     * The row with the latest end date is the template. Every later period of this file that lies
     * entirely inside the old frozen range gets an extra row. That row copies the template's task
     * detail, person, file and storage user and date, and has frozen status FALSE. Storage and
     * lock fields are left unset on these rows.
     */
    private void copySettleInfoEntity(List<SettleInfoEntity> settleInfoEntityList, SettleCheckEntity settleCheckEntity,
                                      SettleTaskDetail settleTaskDetail, Date frozenStartDate, Date frozenEndDate) {
        // An empty row list has no template, so nothing is copied.
        SettleInfoEntity settleInfoEntity = settleInfoEntityList.stream().max(Comparator.comparing(SettleInfoEntity::getEndDate)).orElse(null);
        if (settleInfoEntity == null) {
            return;
        }
        // The period list for this file must be present in the map, because it is streamed
        // straight away.
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        List<PerAttPeriodReport> perAttPeriodReports = perAttPeriodMap.get(settleTaskDetail.getAttFileBoId());
        //settleInfoEntity考勤结束日期后，未生成settleInfo的区间
        List<PerAttPeriodReport> list = perAttPeriodReports.stream().filter(periodReport -> periodReport.getPerAttBeginDate().compareTo(settleInfoEntity.getEndDate()) > 0).collect(Collectors.toList());
        // Only periods that begin strictly after the template's end date reach this loop, so
        // periods that already have a row are not duplicated.
        for (PerAttPeriodReport perAttPeriodReport : list) {
            // Both frozen bounds must exist, and the period must fit inside them. Example: frozen
            // days 1–30 and a later period covering days 21–30 gets a row; a period covering days
            // 25–35 does not.
            if (frozenStartDate != null && frozenEndDate != null &&
                    (perAttPeriodReport.getPerAttBeginDate().compareTo(frozenStartDate) >= 0 &&
                            perAttPeriodReport.getPerAttEndDate().compareTo(frozenEndDate) <= 0)) {
                SettleInfoEntity bo = new SettleInfoEntity();
                bo.setPerAttPeriod(perAttPeriodReport.getId());
                bo.setStartDate(perAttPeriodReport.getPerAttBeginDate());
                bo.setEndDate(perAttPeriodReport.getPerAttEndDate());
                bo.setTaskDetailId(settleInfoEntity.getTaskDetailId());
                bo.setAttPersonId(settleInfoEntity.getAttPersonId());
                bo.setAttFileId(settleInfoEntity.getAttFileId());
                bo.setAttPeriod(perAttPeriodReport.getAttPeriodId());
                bo.setFrozenDate(settleInfoEntity.getStorageDate());
                bo.setFrozenStatus(Boolean.FALSE);
                bo.setFrozenUser(settleInfoEntity.getStorageUser());
                // New rows are appended to the caller's list, so they are returned with the
                // regular rows.
                settleInfoEntityList.add(bo);
            }
        }
    }

    /**
     * 静态信息处理数据
     */
    private void wtteInfoDataProcessing(SettleValidateResult settleValidateResult,
                                        SettleTaskDetail settleTaskDetail,
                                        SettleCheckEntity settleCheckEntity) {
        // 按结算类型更新档案状态信息
        long attFileBoId = settleTaskDetail.getAttFileBoId();
        // The state entity is expected for every file BO id that reaches here; it also records
        // which detail last changed it.
        AttStateInfoEntity stateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);
        stateInfoEntity.setSettleDetailTaskId(settleTaskDetail.getId());
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
        // Each settle type updates a different field of the file state. Freeze and seal extend the
        // range up to the real end date. Unseal and unlock pull their bound back to the day before
        // the real start.
        switch (settleTypeEnum) {
            case FROZEN:
                // Freezing stores the whole real range; unfreezing below clears both bounds
                // without checking which periods were affected.
                stateInfoEntity.setFrozenStartDate(settleValidateResult.getRealStartDate());
                stateInfoEntity.setFrozenEndDate(settleValidateResult.getRealEndDate());
                break;
            case UNFROZEN:
                stateInfoEntity.setFrozenStartDate(null);
                stateInfoEntity.setFrozenEndDate(null);
                break;
            case STORAGE:
                // Sealing moves the seal bound up to the real end date.
                stateInfoEntity.setStorageTo(settleValidateResult.getRealEndDate());
                break;
            case UNSTORAGE:
                // Unsealing keeps periods before the unsealed range sealed; checkFileBeginDate
                // returns null when nothing earlier remains within the file.
                stateInfoEntity.setStorageTo(checkFileBeginDate(settleValidateResult, settleCheckEntity.getPerAttPeriodMap().get(settleTaskDetail.getAttFileBoId())));
                break;
            case LOCK:
                // Locking moves the lock bound up to the real end date.
                stateInfoEntity.setLockTo(settleValidateResult.getRealEndDate());
                break;
            case UNLOCK:
                // Unlocking uses the same back-off rule as unsealing.
                stateInfoEntity.setLockTo(checkFileBeginDate(settleValidateResult, settleCheckEntity.getPerAttPeriodMap().get(settleTaskDetail.getAttFileBoId())));
                break;
            default:
                break;
        }

    }

    /**
     * Returns the day before the real start date. It returns null when that day falls before the
     * file start date of the first period in the status map. Example: the real start is a period's
     * first day and the file also begins that day, so the previous day is before the file start
     * and null is returned.
     */
    private Date checkFileBeginDate(SettleValidateResult settleValidateResult, List<PerAttPeriodReport> perAttPeriodMap) {
        Date date = WTCDateUtils.addDays(settleValidateResult.getRealStartDate(), -1);
        Map<String, Object> periodStatusMap = settleValidateResult.getPeriodStatusMap();
        // Without a status map there is no period to compare against, so the plain previous day is
        // returned.
        if (null == periodStatusMap || CollectionUtils.isEmpty(periodStatusMap.keySet()) || periodStatusMap.keySet().isEmpty()) {
            return date;
        }
        // Only the first key of the status map is used as the reference period.
        String perAttPeriodId = new ArrayList<>(periodStatusMap.keySet()).get(0);
        PerAttPeriodReport periodReport = perAttPeriodMap.stream().filter(perAttPeriodReport -> HRStringUtils.isNotEmpty(perAttPeriodId) && perAttPeriodId.equals(perAttPeriodReport.getId()))
                .findFirst().orElseGet(PerAttPeriodReport::new);
        // An id with no matching report falls back to an empty PerAttPeriodReport, whose file
        // start date comes from that object's default state.
        Date fileStartDate = periodReport.getFileStartDate();
        if (date != null && date.compareTo(fileStartDate) < 0) {
            return null;
        }
        return date;
    }


    /**
     * 业务数据处理--组织数据
     */
    protected List<SettleInfoEntity> settleInfoDataProcessing(SettleValidateResult settleValidateResult,
                                                              SettleTaskDetail settleTaskDetail,
                                                              SettleCheckEntity settleCheckEntity) {
        // A null status map gives no rows and also leaves the real calculation dates on the detail
        // unchanged.
        Map<String, Object> periodStatusMap = settleValidateResult.getPeriodStatusMap();
        if (periodStatusMap == null) {
            return new ArrayList<>();
        }
        // Builds one row per status map entry, so a map with three period ids gives three rows.
        List<SettleInfoEntity> settleInfoEntityList = Lists.newArrayListWithExpectedSize(periodStatusMap.size());
        // The time and user are captured once, so every row in this detail shares the same
        // operation timestamp and operator.
        Date currentDate = new Date();
        long currentUserId = UserServiceHelper.getCurrentUserId();
        for (Map.Entry<String, Object> mapEntry : periodStatusMap.entrySet()) {
            SettleInfoEntity settleInfoEntity = new SettleInfoEntity();
            // 考勤期间明细
            List<PerAttPeriodReport> periodReportList = settleCheckEntity.getPerAttPeriodMap().get(settleTaskDetail.getAttFileBoId());
            // A key with no matching report leaves this report null; populateCommonData then skips
            // the file id.
            PerAttPeriodReport perAttPeriodReport = periodReportList.stream().filter(periodReport -> mapEntry.getKey() != null && mapEntry.getKey().equals(periodReport.getId())).findFirst().orElse(null);
            // 1. 处理通用或共有的数据
            this.populateCommonData(settleInfoEntity, settleTaskDetail, perAttPeriodReport);
            // 2. 处理各种业务在结算业务数据模型上有差异的部分
            this.populateBusinessData(settleInfoEntity, mapEntry, periodReportList);
            // 3. 处理不同结算类型在结算业务数据模型上有差异的部分
            this.populateSettleTypeData(settleCheckEntity, currentDate, currentUserId, settleInfoEntity, mapEntry);
            // Fill order is common fields, then period fields, then type-specific status fields.
            settleInfoEntityList.add(settleInfoEntity);
        }
        // These dates are read later by processFrozenAndLockDataByStorage to move the lock bound
        // during a seal.
        settleTaskDetail.setRealCalStartDate(settleValidateResult.getRealStartDate());
        settleTaskDetail.setRealCalEndDate(settleValidateResult.getRealEndDate());
        return settleInfoEntityList;
    }

    /**
     * 处理各种业务在结算业务数据模型上有差异的部分
     */
    private void populateBusinessData(SettleInfoEntity settleInfoEntity, Map.Entry<String, Object> mapEntry,
                                      List<PerAttPeriodReport> perAttPeriodReports) {
        // The period id is the map key; an empty key or an unmatched key yields an empty report,
        // so the row's period fields come from an empty object.
        String perAttPeriodId = mapEntry.getKey();
        PerAttPeriodReport periodReport = perAttPeriodReports.stream().filter(perAttPeriodReport -> HRStringUtils.isNotEmpty(perAttPeriodId) && perAttPeriodId.equals(perAttPeriodReport.getId()))
                .findFirst().orElseGet(PerAttPeriodReport::new);
        // The per-person period id, the attendance period id, the period's begin and end dates,
        // and the period primary key are copied onto the row.
        settleInfoEntity.setPerAttPeriod(periodReport.getId());
        settleInfoEntity.setAttPeriod(periodReport.getAttPeriodId());
        settleInfoEntity.setStartDate(periodReport.getPerAttBeginDate());
        settleInfoEntity.setEndDate(periodReport.getPerAttEndDate());
        settleInfoEntity.setAttperattperiodpk(periodReport.getPrimaryId());
    }

    /**
     * 处理不同结算类型在结算业务数据模型上有差异的部分
     */
    public void populateSettleTypeData(SettleCheckEntity settleCheckEntity,
                                       Date currentDate,
                                       long currentUserId,
                                       SettleInfoEntity settleInfoEntity,
                                       Map.Entry<String, Object> mapEntry) {
        // The map value must have the type this settle type expects: Boolean for freeze and seal,
        // LockStatusEnum for lock. A value of the wrong type leaves the status, user and date
        // unset.
        Object value = mapEntry.getValue();
        // Each do/undo pair shares one branch; the direction comes from the value itself.
        // processingResultsAfterSuccessfulCutVerification stores true for ascending runs and false
        // for descending ones.
        switch (settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum()) {
            case FROZEN:
            case UNFROZEN:
                // 冻结与解冻
                if (value instanceof Boolean) {
                    settleInfoEntity.setFrozenStatus((Boolean) value);
                    settleInfoEntity.setFrozenUser(currentUserId);
                    settleInfoEntity.setFrozenDate(currentDate);
                }
                break;
            case STORAGE:
            case UNSTORAGE:
                // 封存与解封
                if (value instanceof Boolean) {
                    settleInfoEntity.setStorageStatus((Boolean) value);
                    settleInfoEntity.setStorageUser(currentUserId);
                    settleInfoEntity.setStorageDate(currentDate);
                }
                break;
            case LOCK:
            case UNLOCK:
                // 锁定与解锁
                if (value instanceof LockStatusEnum) {
                    settleInfoEntity.setLockStatus((LockStatusEnum) value);
                    settleInfoEntity.setLockUser(currentUserId);
                    settleInfoEntity.setLockDate(currentDate);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理通用或共有的数据
     */
    private void populateCommonData(SettleInfoEntity settleInfoEntity,
                                    SettleTaskDetail settleTaskDetail,
                                    PerAttPeriodReport perAttPeriodReport) {
        // Person, task detail and org come from the task detail. The file id comes from the period
        // report only when one was found.
        settleInfoEntity.setAttPersonId(settleTaskDetail.getAttPersonId());
        if (perAttPeriodReport != null) {
            settleInfoEntity.setAttFileId(perAttPeriodReport.getAttFileId());
        }
        settleInfoEntity.setTaskDetailId(settleTaskDetail.getId());
        settleInfoEntity.setOrgId(settleTaskDetail.getOrgId());
    }

    @Override
    public String checkAttFileAndPeriodMatch(long attFileBoId, Map<Long, List<PerAttPeriodReport>> perAttPeriodMap) {
        // Passes only when the period map has an entry for this file BO id.
        return perAttPeriodMap.containsKey(attFileBoId) ? "" : AttSettleKDString.getSelectedFileWithinSelectedPeriodErrorTips();
    }

    @Override
    public String getAttFileIfHasEarliestNotStoragePeriod(PerAttPeriodReport perAttPeriodReport) {
        // Fails when no earliest unsealed period was found.
        return perAttPeriodReport == null ? AttSettleKDString.getSelectedFileHaveEarliestUnsealedPeriodErrorTips() : "";
    }

    @Override
    public String getAttFileIfHaslatestStoragedPeriod(PerAttPeriodReport perAttPeriodReport, boolean result) {
        // Fails only when no latest sealed period exists and the caller's flag is false; a true
        // flag always passes.
        return perAttPeriodReport == null && !result ? AttSettleKDString.getAttFileIfHaslatestStoragedPeriodErrorTips() : "";
    }

    @Override
    public String getSelectedPeriodIsLatestStoredPeriod(List<PerAttPeriodReport> perAttPeriodList, PerAttPeriodReport perAttPeriodReport, boolean result) {
        // Looks for a period whose last-storage flag is "1". If none exists and the flag is false,
        // the selected period's names are used in the error message.
        List<PerAttPeriodReport> periodReportList = perAttPeriodList.stream().filter(periodReport -> "1".equals(periodReport.getLastStoragePeriod())).collect(Collectors.toList());
        return periodReportList.isEmpty() && !result ? AttSettleKDString.getSelectedPeriodIsLatesStoredPeriodErrorTips(perAttPeriodReport.getPerAttPeriodName(), perAttPeriodReport.getPeriodName()) : "";
    }

    /**
     * Same rule as the public overload, but the caller also chooses the message. A null type gives
     * the generic message, and any non-null type gives the unseal-specific message. The report
     * passed in only supplies names for the message.
     */
    protected String getSelectedPeriodIsLatestStoredPeriod(List<PerAttPeriodReport> currentFilePeriodReportList,
                                                           PerAttPeriodReport latestStoragedAttFilePeriodReport,
                                                           boolean hasFrozenOrSealAttFile,
                                                           SettleTypeEnum settleTypeEnum) {
        List<PerAttPeriodReport> periodReportList = currentFilePeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod()))
                .collect(Collectors.toList());
        // Passes when a period flagged as last stored exists, or when the caller reports a frozen
        // or sealed file.
        boolean isFailed = periodReportList.isEmpty() && !hasFrozenOrSealAttFile;
        if (!isFailed) {
            return "";
        }
        if (settleTypeEnum == null) {
            return AttSettleKDString.getSelectedPeriodIsLatesStoredPeriodErrorTips(
                    latestStoragedAttFilePeriodReport.getPerAttPeriodName(),
                    latestStoragedAttFilePeriodReport.getPeriodName());
        }
        return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByUnSealErrorTips(
                latestStoragedAttFilePeriodReport.getPerAttPeriodName(),
                latestStoragedAttFilePeriodReport.getPeriodName());

    }

    /**
     * Delegates with a null type, so the generic message is used on failure.
     */
    @Override
    public String checkSelectedPeriodIfEarliestNotStoragePeriod(List<PerAttPeriodReport> perAttPeriodList, PerAttPeriodReport perAttPeriodReport) {
        return checkSelectedPeriodIfEarliestNotStoragePeriod(perAttPeriodList, perAttPeriodReport, null);
    }


    /**
     * Passes when any current period shares its attendance period id with the earliest unsealed
     * period. On failure the message depends on the type: a null type gives the generic message,
     * and freeze, unfreeze, seal and lock each have their own message.
     */
    protected String checkSelectedPeriodIfEarliestNotStoragePeriod(List<PerAttPeriodReport> currentFilePeriodReportList,
                                                                   PerAttPeriodReport earliestNotStorageAttFilePeriodReport,
                                                                   SettleTypeEnum settleTypeEnum) {
        // The earliest unsealed report must not be null and must have an attendance period id,
        // because its id is compared directly.
        boolean anyMatch = currentFilePeriodReportList.stream().anyMatch(perAttPeriodReport ->
                earliestNotStorageAttFilePeriodReport.getAttPeriodId().equals(perAttPeriodReport.getAttPeriodId()));
        if (anyMatch) {
            return "";
        }
        if (settleTypeEnum == null) {
            return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodErrorTips(earliestNotStorageAttFilePeriodReport.getPerAttPeriodName(), earliestNotStorageAttFilePeriodReport.getPeriodName());
        }
        switch (settleTypeEnum) {
            case FROZEN:
                return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByFrozenErrorTips(earliestNotStorageAttFilePeriodReport.getPerAttPeriodName(), earliestNotStorageAttFilePeriodReport.getPeriodName());
            case UNFROZEN:
                return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByUnFrozenErrorTips(earliestNotStorageAttFilePeriodReport.getPerAttPeriodName(), earliestNotStorageAttFilePeriodReport.getPeriodName());
            case STORAGE:
                return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodBySealErrorTips(earliestNotStorageAttFilePeriodReport.getPerAttPeriodName(), earliestNotStorageAttFilePeriodReport.getPeriodName());
            case LOCK:
                return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByLockedErrorTips(earliestNotStorageAttFilePeriodReport.getPerAttPeriodName(), earliestNotStorageAttFilePeriodReport.getPeriodName());
            // UNSTORAGE, UNLOCK and any other type fall through here and return an empty string
            // even when no period matches.
            default:
        }
        return "";
    }

    /**
     * Passes when at least one period's file id is among the file versions the user has permission
     * for.
     */
    @Override
    public String checkIfAtLeastHasOnePeriodAuth(List<PerAttPeriodReport> perAttPeriodList, Set<Long> hasPerFileVid) {
        List<PerAttPeriodReport> periodReportList = perAttPeriodList.stream().filter(perAttPeriodReport -> hasPerFileVid.contains(perAttPeriodReport.getFileId())).collect(Collectors.toList());
        return periodReportList.isEmpty() ? AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips() : "";
    }

    @Override
    public String checkAttFileIfHasEarliestNotStoragePeriodAuth(List<PerAttPeriodReport> perAttPeriodReportList, Set<Long> hasPerFileVid) {
        // Keeps only periods flagged as earliest unsealed whose file id the user has permission
        // for; an empty result gives the permission message.
        List<PerAttPeriodReport> periodReportList = perAttPeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod()))
                .filter(perAttPeriodReport -> hasPerFileVid.contains(perAttPeriodReport.getFileId())).collect(Collectors.toList());
        return periodReportList.isEmpty() ? AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips() : "";
    }

    @Override
    public String checkAttFileIfHasLatestStoragePeriodAuth(List<PerAttPeriodReport> perAttPeriodReportList, Set<Long> hasPerFileVid) {
        // A period qualifies when its last-storage flag is "1" or its storage status is "3", and
        // the user must also have permission for its file id.
        List<PerAttPeriodReport> periodReportList = perAttPeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod()) || "3".equals(perAttPeriodReport.getStorageStatus()))
                .filter(perAttPeriodReport -> hasPerFileVid.contains(perAttPeriodReport.getFileId())).collect(Collectors.toList());
        return periodReportList.isEmpty() ? AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips() : "";
    }

    /**
     * 校验失败时记录错误信息与状态, 有错误-true
     */
    protected boolean checkErrorMsgIsEmpty(String errorMsg, SettleValidateResult settleValidateResult, final SettleTaskDetailStatusEnum statusEnum) {
        // The return value is true when there is an error. In that case the message and the given
        // status are written onto the result, so later checks can stop early.
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            settleValidateResult.setErrMsg(errorMsg);
            settleValidateResult.setDetailStatusEnum(statusEnum);
            return true;
        }
        return false;
    }

    private SettleInfoEntity genSettleInfoEntity(SettleValidateResult settleValidateResult) {
        return null;
    }

    /**
     * 枚举转换
     */
    private WTCTaskDetailStatus enumTransformation(SettleTaskDetailStatusEnum detailStatusEnum) {
        // Succeeded maps to SUCCESS and failed maps to FAIL; every other status is reported as
        // NOT_ACCOUNT.
        switch (detailStatusEnum) {
            case SETTLEMENTSUCCEEDED:
                return WTCTaskDetailStatus.SUCCESS;
            case SETTLEMENTFAILED:
                return WTCTaskDetailStatus.FAIL;
            default:
                return WTCTaskDetailStatus.NOT_ACCOUNT;
        }
    }

    /**
     * 连续校验成功之后结果处理
     */
    protected void processingResultsAfterSuccessfulCutVerification(List<PerAttPeriodReport> currentFilePeriodReportList,
                                                                   SettleValidateResult settleValidateResult,
                                                                   Map<String, Object> perAttPeriodReportObjectMap,
                                                                   boolean isAscOder) {
        // Sorts by begin date, oldest first when ascending and newest first otherwise. It then
        // walks the sorted periods until two neighbours fail the contiguity check. The contiguous
        // run from the head is marked in the map with the isAscOder value, and its outer dates
        // become the real range.
        currentFilePeriodReportList = isAscOder ?
                currentFilePeriodReportList.stream()
                        .sorted(Comparator.comparing(currentFilePeriodReport -> currentFilePeriodReport.getPerAttBeginDate().getTime()))
                        .collect(Collectors.toList()) :
                currentFilePeriodReportList.stream()
                        .sorted(Comparator.comparing(
                                currentFilePeriodReport -> currentFilePeriodReport.getPerAttBeginDate().getTime(),
                                Comparator.reverseOrder()))
                        .collect(Collectors.toList());
        // temp is the index of the last period in the run; every index from 0 to temp is written
        // to the map.
        int temp = 0;
        Date realStartDate = null;
        Date realEndDate = null;
        int i = 0;
        int size = currentFilePeriodReportList.size();
        while (i < size) {
            // The head of the sorted list fixes one end of the range: the start when ascending,
            // the end when descending.
            if (i == 0) {
                if (isAscOder) {
                    realStartDate = currentFilePeriodReportList.get(i).getPerAttBeginDate();
                } else {
                    realEndDate = currentFilePeriodReportList.get(i).getPerAttEndDate();
                }
            }
            // If the walk reaches the last period, the whole list is contiguous and the far end of
            // the range comes from that last period.
            if (i == size - 1) {
                temp = size - 1;
                if (isAscOder) {
                    realEndDate = currentFilePeriodReportList.get(i).getPerAttEndDate();
                } else {
                    realStartDate = currentFilePeriodReportList.get(i).getPerAttBeginDate();
                }
                break;
            }
            PerAttPeriodReport prePerAttPeriodReport = currentFilePeriodReportList.get(i);
            PerAttPeriodReport nextPerAttPeriodReport = currentFilePeriodReportList.get(i + 1);
            // Ascending compares the previous end with the next begin and expects 1; descending
            // compares the previous begin with the next end and expects -1. Example: ascending P1,
            // P2, P3 where only P2 to P3 fails gives a range from P1 begin to P2 end, with P1 and
            // P2 marked true.
            boolean isContinue = isAscOder ? WTCDateUtils.daysBetween(prePerAttPeriodReport.getPerAttEndDate(), nextPerAttPeriodReport.getPerAttBeginDate()) == 1
                    : WTCDateUtils.daysBetween(prePerAttPeriodReport.getPerAttBeginDate(), nextPerAttPeriodReport.getPerAttEndDate()) == -1;
            if (isContinue) {
                temp = i + 1;
                i++;
                continue;
            }
            // At the first gap the run stops at the current period, which closes the other end of
            // the range.
            temp = i;
            if (isAscOder) {
                realEndDate = currentFilePeriodReportList.get(i).getPerAttEndDate();
            } else {
                realStartDate = currentFilePeriodReportList.get(i).getPerAttBeginDate();
            }
            break;
        }
        // The map keys are period ids, and the value stored is the direction flag.
        // populateSettleTypeData later writes that flag as the frozen or storage status.
        for (int index = 0; index <= temp; index++) {
            perAttPeriodReportObjectMap.put(currentFilePeriodReportList.get(index).getId(), isAscOder);
        }
        settleValidateResult.setRealStartDate(realStartDate);
        settleValidateResult.setRealEndDate(realEndDate);
    }

    /**
     * 获取考勤期间明细数据中最早的未封存的考勤期间
     */
    protected PerAttPeriodReport getAttFileEarliestNotStoragePeriod(List<PerAttPeriodReport> currentFilePeriodReportList) {
        // Returns the first period, in list order, whose earliest-unsealed flag is "1"; a null or
        // empty list gives null.
        if (WTCCollections.isNotEmpty(currentFilePeriodReportList)) {
            return currentFilePeriodReportList.stream()
                    .filter(currentFilePeriodReport -> "1".equals(currentFilePeriodReport.getEarliestNoStoragePeriod()))
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    /**
     * 校验用户是否有结算权限
     */
    protected boolean checkPeriodAuth(Set<Long> perFileIdSet, PerAttPeriodReport perAttPeriodReport) {
        // Permission is granted when the period's file id is in the given set.
        return perFileIdSet.contains(perAttPeriodReport.getFileId());
    }

    /**
     * 校验考勤档案日期生效区间是否都与给定日期区间不重叠, 没有重叠-true
     */
    protected boolean checkIfNoAnyAttFileDateAuth(List<Tuple<Date, Date>> perAttPeriodReportDateList, Date beginDate, Date endDate) {
        // The result is true when the list is empty, either date is null, or begin is after end,
        // because no overlap check is made in those cases.
        if (WTCCollections.isNotEmpty(perAttPeriodReportDateList)
                && beginDate != null
                && endDate != null
                && beginDate.getTime() <= endDate.getTime()) {
            for (Tuple<Date, Date> dateTuple : perAttPeriodReportDateList) {
                // Two ranges overlap when begin is on or before the tuple's value date and end is
                // on or after its key date. Example: range days 5–10 against tuple days 10–20
                // overlaps, so the result is false.
                if (beginDate.getTime() <= dateTuple.getValue().getTime() && endDate.getTime() >= dateTuple.getKey().getTime()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 清理校验结果
     */
    protected void clearResult(SettleValidateResult settleValidateResult) {
        // Clears both real dates and the status map, so executeSettleDetail builds no rows for
        // this result.
        if (settleValidateResult != null) {
            settleValidateResult.setRealStartDate(null);
            settleValidateResult.setRealEndDate(null);
            settleValidateResult.setPeriodStatusMap(null);
        }
    }

    /**
     * 期间状态为空时清理校验结果的日期
     */
    protected void clearResultWithTargetDate(SettleValidateResult settleValidateResult) {
        if (settleValidateResult != null) {
            // Only the dates are cleared, and only when the status map is null or empty; a
            // non-empty map keeps its dates.
            if (WTCCollections.isEmpty(settleValidateResult.getPeriodStatusMap())) {
                settleValidateResult.setRealStartDate(null);
                settleValidateResult.setRealEndDate(null);
            }
        }
    }

    /**
     * 检查考勤期间明细集合是否有没有生成考勤档案指定期间总进度的
     */
    protected boolean checkIfEnyPerAttPeriodReportHaveNoAttTotalBase(List<PerAttPeriodReport> perAttPeriodReportList,
                                                                     Map<String, Boolean> perAttPeriodReportMap) {
        // A null or empty map counts as missing data, so the result is true.
        if (WTCCollections.isEmpty(perAttPeriodReportMap)) {
            return true;
        }
        for (PerAttPeriodReport perAttPeriodReport : perAttPeriodReportList) {
            Boolean value = perAttPeriodReportMap.get(perAttPeriodReport.getId());
            // A period that is absent from the map, or mapped to false, makes the result true.
            if (value == null || !value) {
                return true;
            }
        }
        // Reached only when every listed period maps to true; an empty period list with a
        // non-empty map also ends here.
        return false;
    }

    @Override
    public String checkAttFileIsDiscard(long attFileId, Set<Long> discardFileBoId) {
        // Fails when the file id is in the discarded set.
        return discardFileBoId.contains(attFileId) ? AttSettleKDString.getAttFileIsDiscardTips() : "";
    }

    public String checkAttFileIsRunning(long attFileId, Map<Long, String> runningFileBoId) {

        if (runningFileBoId != null) {
            // A null map, or no code for this file, passes. Otherwise the code must be the name of
            // an AttFileTaskCacheInfoEnum constant, or valueOf throws IllegalArgumentException,
            // and that constant's localized message is returned.
            String code = runningFileBoId.get(attFileId);
            if (HRStringUtils.isNotEmpty(code)) {
                AttFileTaskCacheInfoEnum attFileTaskCacheInfoEnum = AttFileTaskCacheInfoEnum.valueOf(code);
                return attFileTaskCacheInfoEnum.getMsg().loadKDString();
            }
        }
        return "";
    }

    /**
     * 如果所选考勤档案所有已选期间的附属管理组织都没有出现在结算的附属管理组织列表中则直接结算失败
     */
    protected String checkAffiliateAdminOrgAndPerPeriodMatch(long currentAttFileId,
                                                             List<PerAttPeriodReport> perAttPeriodReportList,
                                                             SettleTaskReqVo settleTaskReqVo, boolean isUnSeal) {
        Set<Long> attFileBoIdByOrgSet = settleTaskReqVo.getAttFileBoIdByOrgSet();
        Set<Long> affiliateAdminOrgSet = settleTaskReqVo.getAffiliateAdminOrgSet();
        // The check applies only when both org sets exist and this file is in the org-selected
        // file set; otherwise it passes.
        if (attFileBoIdByOrgSet != null && affiliateAdminOrgSet != null) {
            if (attFileBoIdByOrgSet.contains(currentAttFileId)) {
                List<PerAttPeriodReport> perAttPeriodReports;
                // In cut mode only the boundary period is checked: the last sealed period when
                // unsealing, or the earliest unsealed period otherwise. Outside cut mode every
                // selected period is checked.
                if (settleTaskReqVo.isBeSettleCut()) {
                    if (isUnSeal) {
                        perAttPeriodReports = perAttPeriodReportList.stream().filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod())).collect(Collectors.toList());
                    } else {
                        perAttPeriodReports = perAttPeriodReportList.stream().filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod())).collect(Collectors.toList());
                    }
                } else {
                    perAttPeriodReports = new ArrayList<>(perAttPeriodReportList);
                }
                // Fails when no checked period has an affiliate admin org in the settle org set;
                // an empty filtered list also fails.
                boolean noneMatch = perAttPeriodReports.stream().noneMatch(perAttPeriodReport -> affiliateAdminOrgSet.contains(perAttPeriodReport.getAffiliateAdminOrgId()));
                if (noneMatch) {
                    return AttSettleKDString.getAffiliateAdminOrgAndPerPeriodNotMatchTips();
                }
            }
        }
        return "";
    }

    /**
     * 本次结算所选考勤期间是否都之前已执行本次动作
     */
    protected String checkAllPerAttPeriodHasBeenSettled(List<PerAttPeriodReport> perAttPeriodReportList, SettleTypeEnum settleTypeEnum) {
        // Fails when every selected period already has the status code this type checks for.
        // Because allMatch is true for an empty stream, an empty list returns the "already done"
        // message for any of the six types.
        switch (settleTypeEnum) {
            case FROZEN:
                boolean isAllPerAttPeriodFrozen = perAttPeriodReportList.stream().allMatch(periodReport -> "1".equals(periodReport.getFrozenStatus()));
                if (isAllPerAttPeriodFrozen) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenSettleTips();
                }
                break;
            case UNFROZEN:
                boolean isAllPerAttPeriodUnFrozen = perAttPeriodReportList.stream().allMatch(periodReport -> "2".equals(periodReport.getFrozenStatus()));
                if (isAllPerAttPeriodUnFrozen) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenUnFrozenTips();
                }
                break;
            case STORAGE:
                boolean isAllPerAttPeriodhasBeenSealed = perAttPeriodReportList.stream().allMatch(periodReport -> "1".equals(periodReport.getStorageStatus()));
                if (isAllPerAttPeriodhasBeenSealed) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenSealedTips();
                }
                break;
            case UNSTORAGE:
                boolean isAllPerAttPeriodhasBeenUnSealed = perAttPeriodReportList.stream().allMatch(periodReport -> "2".equals(periodReport.getStorageStatus()));
                if (isAllPerAttPeriodhasBeenUnSealed) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenUnSealedTips();
                }
                break;
            case LOCK:
                boolean isAllPerAttPeriodhasBeenLocked = perAttPeriodReportList.stream().allMatch(periodReport -> "1".equals(periodReport.getLockStatus()));
                if (isAllPerAttPeriodhasBeenLocked) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenLockedTips();
                }
                break;
            case UNLOCK:
                boolean isAllPerAttPeriodhasBeenUnLocked = perAttPeriodReportList.stream().allMatch(periodReport -> "2".equals(periodReport.getLockStatus()));
                if (isAllPerAttPeriodhasBeenUnLocked) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenUnLockedTips();
                }
                break;
            default:
                break;
        }
        // Types without a branch, and lists where at least one period differs, pass.
        return "";
    }
}
