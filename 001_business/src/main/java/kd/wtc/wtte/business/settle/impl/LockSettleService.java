/*
 * Checks whether one attendance file may be locked, and if so works out the date range to lock and
 * a lock status for each period, all held in a SettleValidateResult. validate runs its checks in a
 * fixed order and returns at the first failure. If all pass, it sorts the file's periods by begin
 * date, derives the range with initDate, and uses accessErrTips when that range is empty. It then
 * picks the periods to walk and passes them to processLock, which marks them LOCKED or LOCK_PART.
 * parseSettleValidateResult sets the final status and message from the end date processLock stored
 * in the result.
 */
package kd.wtc.wtte.business.settle.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;
import kd.wtc.wtte.common.vo.settle.lock.TargetDateLockTipsVo;

/**
 * 所选期间【锁定】任务
 *
 */
public class LockSettleService extends AbstractSettleService {
    /**
     * Three request modes run through this method: a target lock date; "cut" mode (isBeSettleCut
     * with no target), which locks only the earliest not-stored period; and full mode, which locks
     * every period. Checks run in order: running task, discarded file, missing calculated-to date,
     * earliest not-stored period, periods in range, settlement state, org/period match and
     * permissions.
     */
    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        // 主要校验逻辑
        // 在结算范围内
        // 关联管理组织且权限拦截

        long attFileBoId = settleTaskDetail.getAttFileBoId();
        // Keyed by attendance file bo id; a file with no entry gets null here and fails the empty
        // check below as UNEXECUTED.
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        Set<Long> hasPerFileIdSet = settleCheckEntity.getHasPerFileId();

        List<PerAttPeriodReport> currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);

        SettleValidateResult settleValidateResult = new SettleValidateResult();
        // Its state BO supplies the date the file is already locked to (lockTo) and the date it is
        // calculated to (accountTo); both drive every later date decision.
        AttStateInfoEntity attStateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);

        // 00、锁定日期
        Date originLockDate = attStateInfoEntity.getAttStateInfoBO().getLockTo();

        // 01.1、是否计算至
        Date calculatedDate = attStateInfoEntity.getAttStateInfoBO().getAccountTo();

        // 01.2、任务是否处于执行状态
        String errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
        // A true return from checkErrorMsgIsEmpty ends validation with the result as it stands; a
        // running task counts as SETTLEMENTFAILED, while a discarded file just below counts as
        // UNEXECUTED.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }

        // 01.3、是否失效
        String errorMsgTips = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
        if (checkErrorMsgIsEmpty(errorMsgTips, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }

        // With no calculated-to date there is no upper bound for any lock, so the file fails
        // before any period logic runs.
        if (calculatedDate == null) {
            settleValidateResult.setErrMsg(AttSettleKDString.getHaveNoCalculateDate());
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            return settleValidateResult;
        }

        // Later steps read this period's end date and compare it to each period, so the earliest
        // not-stored check below runs before any of that use.
        PerAttPeriodReport earliestNoStoragePeriod = settleCheckEntity.getEarliestNoStoragePeriodMap().get(attFileBoId);

        // 02、最早未入库期间 - 分批结算
        errorMsg = getAttFileIfHasEarliestNotStoragePeriod(earliestNoStoragePeriod);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }

        // 03、所选人员在所选期间内范围内
        if (WTCCollections.isEmpty(currentFilePeriodReportList)) {
            // No periods for this file in the selected range is treated as not applicable
            // (UNEXECUTED), not as a failure.
            settleValidateResult.setErrMsg(AttSettleKDString.getSelectedFileWithinSelectedPeriodErrorTips());
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            return settleValidateResult;
        }

        // Null means the lock follows periods (full or cut mode); a value means the lock runs up
        // to this date.
        Date targetLockEndDate = settleCheckEntity.getSettleTaskReqVo().getLockEndDate();

        // 04、期间是否全部结算
        if (targetLockEndDate == null) {
            // Without a target, the periods must pass the settlement-state check and the earliest
            // not-stored check for the chosen settle type.
            SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
            errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList, settleTypeEnum);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
                return settleValidateResult;
            }

            errorMsg = checkSelectedPeriodIfEarliestNotStoragePeriod(currentFilePeriodReportList, earliestNoStoragePeriod, settleTypeEnum);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
                return settleValidateResult;
            }
        } else {
            //指定
            if (targetLockEndDate.getTime() > earliestNoStoragePeriod.getAttPeriodEndDate().getTime()) {
                // A target past the end of the earliest not-stored period: if the settlement check
                // passes, the request still fails with a message naming that period. For example,
                // with that period ending on day 30, a target of day 35 fails here and one of day
                // 25 goes on.
                errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList, settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum());
                if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
                    return settleValidateResult;
                }
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);

                settleValidateResult.setErrMsg(AttSettleKDString.getOnlyLockLastNotStoredPeriodErrorTips(earliestNoStoragePeriod.getPerAttPeriodName(), earliestNoStoragePeriod.getPeriodName()));
                return settleValidateResult;
            }
        }

        // Sorts in place, so the list held in perAttPeriodMap is reordered too; initDate reads the
        // first and last elements as earliest begin and latest end, and processLock's gap check
        // needs neighbours in date order.
        Comparator<PerAttPeriodReport> comparator = Comparator.comparing(PerAttPeriod::getPerAttBeginDate);
        currentFilePeriodReportList.sort(comparator);
        // Taken from the sorted list; initDate uses it as the range in cut mode, and accessErrTips
        // compares against its end and file start date.
        PerAttPeriodReport attFileEarliestNotStoragePeriod = getAttFileEarliestNotStoragePeriod(currentFilePeriodReportList);

        // 步骤 001.计算日期
        Date[] date = initDate(settleCheckEntity, currentFilePeriodReportList, attFileEarliestNotStoragePeriod, calculatedDate, originLockDate, targetLockEndDate);
        // Start is always the later of the day after the existing lock and a mode-specific begin,
        // end is the earlier of the calculated date and a mode-specific limit; see initDate.
        Date realStartDate = date[0];
        Date realEndDate = date[1];

        // Start after end means nothing is left to lock, either because the existing lock already
        // covers the range or because calculation has not reached it; accessErrTips tells these
        // apart.
        if (realStartDate.after(realEndDate)) {
           accessErrTips(targetLockEndDate, calculatedDate, originLockDate, settleCheckEntity, settleValidateResult, currentFilePeriodReportList, attFileEarliestNotStoragePeriod);
            return settleValidateResult;
        }

        // 步骤 002.核算期间状态
        Map<String, Object> periodReportObjectMap = Maps.newHashMapWithExpectedSize(currentFilePeriodReportList.size());
        // Attached before processLock fills it, so the period-id to LockStatusEnum entries added
        // later are visible through the result.
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);

        // 005.初始化计算开始日期
        settleValidateResult.setRealStartDate(realStartDate);

        List<PerAttPeriodReport> list;
        if (targetLockEndDate == null) {
            list = currentFilePeriodReportList;
        } else {
            // In target mode only periods whose attendance-period dates overlap the lock range are
            // checked for org and period match. Example: range day 11 to day 25 keeps a period day
            // 1 to day 30 and drops one starting on day 31.
            list = currentFilePeriodReportList.stream().filter(periodReport -> {
                return realStartDate.compareTo(periodReport.getAttPeriodEndDate())<=0 && realEndDate.compareTo(periodReport.getAttPeriodStartDate())>=0;
            }).collect(Collectors.toList());
        }

        //管理组织匹配和期间匹配
        errorMsg = super.checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId, list, settleCheckEntity.getSettleTaskReqVo(), false);
        // A mismatch makes the file not applicable (UNEXECUTED) rather than failed.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }

        List<PerAttPeriodReport> filePeriodReportList;
        // Cut mode needs permission on an earliest not-stored period and then walks only that one
        // period.
        if (targetLockEndDate == null && settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            // 至少有一个最早未封存期间的权限
            errorMsg = checkAttFileIfHasEarliestNotStoragePeriodAuth(currentFilePeriodReportList, hasPerFileIdSet);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                clearResult(settleValidateResult);
                return settleValidateResult;
            }

            // 获取首个最早未入库期间
            filePeriodReportList = Lists.newArrayListWithExpectedSize(1);
            // A single-element list, so processLock starts with this period and its gap check
            // never runs.
            filePeriodReportList.add(attFileEarliestNotStoragePeriod);
        } else {
            if (targetLockEndDate == null) {
                // 至少有一个期间的权限
                errorMsg = checkIfAtLeastHasOnePeriodAuth(perAttPeriodMap.get(attFileBoId), hasPerFileIdSet);
                if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                    clearResult(settleValidateResult);
                    return settleValidateResult;
                }
            } else {
                // In target mode permission is checked by date against the computed lock range
                // rather than by period.
                if (checkIfNoAnyAttFileDateAuth(settleCheckEntity.getHasPerFileDateData().get(attFileBoId), realStartDate, realEndDate)) {
                    settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
                    settleValidateResult.setErrMsg(AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips());
                    clearResult(settleValidateResult);
                    return settleValidateResult;
                }
            }
            // Full and target modes walk every period of the file; processLock limits work to
            // periods inside the range.
            filePeriodReportList = currentFilePeriodReportList;
        }

        // 步骤 003.处理锁定
        return processLock(filePeriodReportList, earliestNoStoragePeriod, realStartDate, realEndDate,targetLockEndDate, calculatedDate, originLockDate, settleValidateResult, periodReportObjectMap, settleCheckEntity.getTotalBaseBooleanMap());
    }

    /**
     * Builds the message for an empty lock range using the same end limit as the matching initDate
     * mode: the earliest not-stored period end in cut mode, the last period end in full mode, the
     * target date in target mode. If the existing lock already reaches that limit the file needs
     * no new lock (UNEXECUTED); otherwise the end was cut short by the calculated date
     * (SETTLEMENTFAILED). Example, full mode: lock at day 31, last period ends day 31, so start
     * day 32 exceeds end and "no need to lock again" is reported.
     */
    private void accessErrTips(Date targetLockEndDate, Date calculatedDate, Date originLockDate, SettleCheckEntity settleCheckEntity, SettleValidateResult settleValidateResult, List<PerAttPeriodReport> currentFilePeriodReportList, PerAttPeriodReport attFileEarliestNotStoragePeriod) {
        if (targetLockEndDate == null && settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            if (originLockDate != null && originLockDate.getTime() >= attFileEarliestNotStoragePeriod.getPerAttEndDate().getTime()) {
                String dateStr = HRDateTimeUtils.format(originLockDate, "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockAgain(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            } else {
                String dateStr = HRDateTimeUtils.format(calculatedDate, "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getNoCalculateErrTips(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            }
        } else {
            if (targetLockEndDate == null) {
                // Relies on the list being sorted, so the last element has the latest end date.
                if (originLockDate != null && originLockDate.getTime() >= currentFilePeriodReportList.get(currentFilePeriodReportList.size() - 1).getPerAttEndDate().getTime()) {
                    String dateStr = HRDateTimeUtils.format(originLockDate, "yyyy-MM-dd");
                    settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockAgain(dateStr));
                    settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
                } else {
                    String dateStr = HRDateTimeUtils.format(calculatedDate, "yyyy-MM-dd");
                    settleValidateResult.setErrMsg(AttSettleKDString.getNoCalculateErrTips(dateStr));
                    settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
                }
            } else {
                //指定
                if (targetLockEndDate.getTime() < attFileEarliestNotStoragePeriod.getFileStartDate().getTime()) {
                    // In target mode a target before the file's start date is reported first,
                    // ahead of the lock and calculation checks.
                    String dateStr = HRDateTimeUtils.format(attFileEarliestNotStoragePeriod.getFileStartDate(), "yyyy-MM-dd");
                    settleValidateResult.setErrMsg(AttSettleKDString.getPlanStartDateBeforeAttFileStartDateErrorTips(dateStr));
                    settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
                } else {
                    if (originLockDate != null && originLockDate.getTime() >= targetLockEndDate.getTime()) {
                        String dateStr = HRDateTimeUtils.format(originLockDate, "yyyy-MM-dd");
                        settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockAgain(dateStr));
                        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
                    } else {
                        String dateStr = HRDateTimeUtils.format(calculatedDate, "yyyy-MM-dd");
                        settleValidateResult.setErrMsg(AttSettleKDString.getNoCalculateErrTips(dateStr));
                        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
                    }
                }
            }
        }
    }

    /**
     * 处理锁定
     *
     * @param filePeriodReportList 人员期间集合
     * @param earliestNoStoragePeriod 最早未入库期间
     * @param realStartDate 开始日期
     * @param realEndDate 结束日期
     * @param targetLockEndDate 指定锁定日期
     * @param calculatedDate 已计算至
     * @param settleValidateResult 结算校验结果
     * @param periodReportObjectMap 期间状态Map
     * @return 操作结果
     */
    private SettleValidateResult processLock(List<PerAttPeriodReport> filePeriodReportList,
                                             PerAttPeriodReport earliestNoStoragePeriod,
                                             Date realStartDate,
                                             Date realEndDate,
                                             Date targetLockEndDate,
                                             Date calculatedDate,
                                             Date originLockDate,
                                             SettleValidateResult settleValidateResult,
                                             Map<String, Object> periodReportObjectMap,
                                             Map<String, Boolean> totalBaseBooleanMap) {
        // 检查最早未入库期间是否在指定期间
        boolean ifFindEarliestNoStoragePeriod = false;
        // 中断检查标识
        int findContinuity = 0;
        // ifFindEarliestNoStoragePeriod turns true at the earliest not-stored period and stays
        // true, so periods before it are skipped; findContinuity counts periods seen since then,
        // and the gap check runs only once it is above zero. targetDateLockTipsVo is set only when
        // a gap is found in target mode.
        TargetDateLockTipsVo targetDateLockTipsVo = null;

        // 是否有进行操作人员期间
        List<PerAttPeriodReport> actualFilePeriodReportList = Lists.newArrayListWithExpectedSize(filePeriodReportList.size());

        // 连续期间的结束日期, 默认第一个期间的结束日期是连续起点
        Date continuousMinEndDate = filePeriodReportList.get(0).getPerAttEndDate();
        // Walks the periods in begin-date order; realEndDate in the result is overwritten by each
        // period that gets a lock, so it ends as the last one locked.
        for (int i = 0; i < filePeriodReportList.size(); i++) {

            PerAttPeriodReport perAttPeriodReport = filePeriodReportList.get(i);

            if (earliestNoStoragePeriod.equals(perAttPeriodReport)) {
                ifFindEarliestNoStoragePeriod = true;
            }

            // 判断期间连续性,日期不连续则跳出循环
            if (i > 0 && findContinuity > 0) {
                PerAttPeriodReport prePerAttPeriodReport = filePeriodReportList.get(i - 1);
                // Two periods are continuous when the previous end plus one day equals the next
                // begin. Example: previous ends day 30, next begins day 31, continuous; next
                // begins day 35, gap of days 31 to 34.
                Date preEndDayAddOne = WTCDateUtils.addDays(prePerAttPeriodReport.getPerAttEndDate(), 1);
                if (preEndDayAddOne.getTime() != perAttPeriodReport.getPerAttBeginDate().getTime()) {
                    // The end of the last continuous period; parseSettleValidateResult compares it
                    // with the locked end in full and cut modes.
                    continuousMinEndDate = prePerAttPeriodReport.getPerAttEndDate();

                    if (targetLockEndDate != null) {
                        targetDateLockTipsVo = new TargetDateLockTipsVo();
                        // Records the missing range, from the day after the previous end to the
                        // day before the current begin, for the failure message.
                        targetDateLockTipsVo.setStartDate(HRDateTimeUtils.format(preEndDayAddOne, "yyyy-MM-dd"));
                        targetDateLockTipsVo.setEndDate(HRDateTimeUtils.format(WTCDateUtils.addDays(perAttPeriodReport.getPerAttBeginDate(), -1), "yyyy-MM-dd"));
                    }

                    // Stops at the first gap, so no period after it is examined or locked.
                    break;
                }
            }

            if (ifFindEarliestNoStoragePeriod) {
                // 判断期间状态
                // 期间在计算日期范围内
                if (!realStartDate.after(perAttPeriodReport.getPerAttEndDate())
                        && !realEndDate.before(perAttPeriodReport.getPerAttBeginDate())) {

                    // Fully calculated period: skipped if the existing lock already reaches its
                    // end; otherwise LOCK_PART up to the target when the target falls inside it,
                    // else LOCKED to its end. Example: period day 1 to 30, calculated to day 40,
                    // no lock, target day 20, so LOCK_PART with end day 20.
                    if (calculatedDate.getTime() >= perAttPeriodReport.getPerAttEndDate().getTime()) {
                        if (originLockDate != null && originLockDate.getTime() >= perAttPeriodReport.getPerAttEndDate().getTime()) {
                            // 已锁定则跳过
                        } else {
                            if (targetLockEndDate != null && targetLockEndDate.getTime() < perAttPeriodReport.getPerAttEndDate().getTime()) {
                                periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.LOCK_PART);
                                settleValidateResult.setRealEndDate(targetLockEndDate);
                            } else {
                                periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.LOCKED);
                                settleValidateResult.setRealEndDate(perAttPeriodReport.getPerAttEndDate());
                            }

                            // 当前期间有进行锁定操作
                            actualFilePeriodReportList.add(perAttPeriodReport);
                        }
                    } else {
                        // 是否是部分计算,该期间是在已计算日期范围内
                        if (calculatedDate.getTime() >= perAttPeriodReport.getPerAttBeginDate().getTime()) {
                            // 之前未锁定或之前锁的是中间日期
                            if (originLockDate == null
                                    || WTCDateUtils.addDays(originLockDate, 1).getTime() < perAttPeriodReport.getPerAttEndDate().getTime()) {

                                // Partly calculated period, with the calculated date between its
                                // begin and end, locked in part only when there is no lock yet or
                                // the day after the lock is still before the period end. Example:
                                // period day 1 to 30, calculated to day 15, locked to day 10, so
                                // 11 is before 30 and it locks to day 15, or to the target if that
                                // is not later than day 15.
                                periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.LOCK_PART);

                                // 当前期间有进行锁定操作
                                actualFilePeriodReportList.add(perAttPeriodReport);

                                // 指定锁定日期不晚于已计算日期时锁定至指定日期,否则锁定至已计算日期
                                if (targetLockEndDate != null && targetLockEndDate.getTime() <= calculatedDate.getTime()) {
                                    settleValidateResult.setRealEndDate(targetLockEndDate);
                                } else {
                                    settleValidateResult.setRealEndDate(calculatedDate);
                                }
                            }
                        }
                    }
                }

                // Counts each period from the earliest not-stored one on, locked or not, so the
                // gap check applies from the next period.
                findContinuity ++;
            }
        }


        // Only periods that actually got a lock are checked for a total base; any missing one
        // fails the whole file.
        if (WTCCollections.isNotEmpty(actualFilePeriodReportList) && checkIfEnyPerAttPeriodReportHaveNoAttTotalBase(actualFilePeriodReportList, totalBaseBooleanMap)) {
            settleValidateResult.setErrMsg(AttSettleKDString.getLockDateRangeHaveNoAttTotalBaseErrorTips());
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            clearResult(settleValidateResult);
            return settleValidateResult;
        }

        // Runs after the total-base check, so a failure there never reaches the final status
        // logic.
        parseSettleValidateResult(filePeriodReportList, calculatedDate, originLockDate, targetLockEndDate, continuousMinEndDate, settleValidateResult, targetDateLockTipsVo);
        return settleValidateResult;
    }

    /**
     * Order of cases: a gap in target mode fails with the missing range; no end date set means
     * nothing was locked; target mode succeeds when the lock reached the target or stopped at the
     * file end; full and cut modes succeed when the lock reached continuousMinEndDate. Without a
     * gap that date stays at the first period's end. Example: periods day 1 to 30 and 31 to 60,
     * calculated to day 45, locked end day 45, which is not before day 30, so the lock succeeds.
     */
    private void parseSettleValidateResult(List<PerAttPeriodReport> filePeriodReportList, Date calculatedDate, Date originLockDate, Date targetLockEndDate, Date continuousMinEndDate, SettleValidateResult settleValidateResult, TargetDateLockTipsVo targetDateLockTipsVo) {
        // 判断人员期间如果是完成的,则为执行成功,其他的判断结果视范围判断
        PerAttPeriodReport lastPerAttPeriodReport = filePeriodReportList.get(filePeriodReportList.size() - 1);
        // Used only by checkIfAfterFileEndDate in the target-mode case.
        Date fileEndDate = lastPerAttPeriodReport.getFileEndDate();

        // Set by processLock; null when no period in the walk received a lock.
        Date actualEndDate = settleValidateResult.getRealEndDate();
        // 执行失败
        if (targetDateLockTipsVo != null) {
            // 从 startDate 到 endDate 的期间不存在
            clearResultWithTargetDate(settleValidateResult);
            settleValidateResult.setErrMsg(AttSettleKDString.getPeriodNotExistErrorTips(targetDateLockTipsVo.getStartDate(), targetDateLockTipsVo.getEndDate()));
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
        } else if (actualEndDate == null) {
            clearResult(settleValidateResult);
            // 执行失败，锁定日期不能落在已计算日期之后
            if (originLockDate == null) {
                // Nothing locked and no existing lock is a failure; with an existing lock it is
                // reported as needing no new lock and left UNEXECUTED.
                settleValidateResult.setErrMsg(AttSettleKDString.getLockErrTips());
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            } else {
                String dateStr = HRDateTimeUtils.format(originLockDate, "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockAgain(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            }
        } else if (targetLockEndDate != null){
            // 指定日期锁定
            if (actualEndDate.getTime() != targetLockEndDate.getTime() && !checkIfAfterFileEndDate(lastPerAttPeriodReport, targetLockEndDate, actualEndDate, fileEndDate)) {
                // 执行失败
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);

                // The locked end fell short of the target, and the message shows the calculated-to
                // date as the limit.
                String dateStr = HRDateTimeUtils.format(calculatedDate, "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getLockPartErrorTips(dateStr));
            } else {
                // 执行成功
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
            }
        } else {
            // 全部锁定
            if (continuousMinEndDate.getTime() > actualEndDate.getTime()) {
                // 执行失败
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);

                String dateStr = HRDateTimeUtils.format(calculatedDate, "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getLockPartErrorTips(dateStr));
            } else {
                // 执行成功
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
            }
        }
    }

    /**
     * True when the last period ends on the file end date, the lock reached that date, and the
     * target lies beyond it. Example: file and last period end day 50, locked to day 50, target
     * day 60, so this counts as success.
     */
    private boolean checkIfAfterFileEndDate(PerAttPeriodReport lastPerAttPeriodReport, Date targetLockEndDate, Date actualEndDate, Date fileEndDate) {
        return lastPerAttPeriodReport.getPerAttEndDate().getTime() == fileEndDate.getTime() && fileEndDate.getTime() == actualEndDate.getTime() && targetLockEndDate.getTime() > actualEndDate.getTime();
    }

    /**
     * 初始化计算日期
     *
     * @param settleCheckEntity 基础数据
     * @param currentFilePeriodReportList 当前人员所有期间
     * @param calculatedDate 已计算至
     * @param attFileEarliestNotStoragePeriod 最早未入库期间
     * @param originLockDate 已锁定至
     * @param targetLockEndDate 指定锁定期间时的范围期间
     * @return 计算日期
     */
    private Date[] initDate(SettleCheckEntity settleCheckEntity,
                            List<PerAttPeriodReport> currentFilePeriodReportList,
                            PerAttPeriodReport attFileEarliestNotStoragePeriod,
                            Date calculatedDate,
                            Date originLockDate,
                            Date targetLockEndDate) {
        // Reads the first and last elements, so the list must already be sorted by begin date.
        Date lastPeriodEndDate = currentFilePeriodReportList.get(currentFilePeriodReportList.size() - 1).getPerAttEndDate();
        Date firstPeriodBeginDate = currentFilePeriodReportList.get(0).getPerAttBeginDate();
        Date realStartDate;
        Date realEndDate;
        // Target mode: start is the later of the lock plus one day and the first period begin, end
        // the earlier of the calculated date and the target. Example: first begin day 1, locked to
        // day 10, calculated to day 40, target day 25, so day 11 to day 25.
        if (targetLockEndDate != null) {
            if (originLockDate == null) {
                realStartDate = firstPeriodBeginDate;
            } else {
                realStartDate = WTCDateUtils.getMaxDate(WTCDateUtils.addDays(originLockDate, 1), firstPeriodBeginDate);
            }
            realEndDate = WTCDateUtils.getMinDate(calculatedDate, targetLockEndDate);
        } else if (settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            if (originLockDate == null) {
                // Cut mode bounds the range by the earliest not-stored period's own begin and end.
                realStartDate = attFileEarliestNotStoragePeriod.getPerAttBeginDate();
            } else {
                realStartDate = WTCDateUtils.getMaxDate(WTCDateUtils.addDays(originLockDate, 1), attFileEarliestNotStoragePeriod.getPerAttBeginDate());
            }
            realEndDate = WTCDateUtils.getMinDate(attFileEarliestNotStoragePeriod.getPerAttEndDate(), calculatedDate);
        } else {
            if (originLockDate == null) {
                realStartDate = firstPeriodBeginDate;
            } else {
                realStartDate = WTCDateUtils.getMaxDate(WTCDateUtils.addDays(originLockDate, 1), firstPeriodBeginDate);
            }
            // Full mode runs from the first period begin to the earlier of the last period end and
            // the calculated date.
            realEndDate = WTCDateUtils.getMinDate(lastPeriodEndDate, calculatedDate);
        }
        // Start may exceed end; validate checks this and reports it through accessErrTips.
        return new Date[] {realStartDate, realEndDate};
    }
}
