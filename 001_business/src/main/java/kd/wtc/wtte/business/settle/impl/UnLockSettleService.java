/*
 * Decides whether one attendance file's locked range can be unlocked in a settle task and, if so,
 * from which date, and marks each affected attendance period as unlocked or partly unlocked.
 * validate runs ordered checks on the file and its periods; each early exit writes a message and a
 * detail status into the SettleValidateResult and returns it. When all checks pass, initStartDate
 * works out the start of the unlock range, and the old lock date ends it. processUnLock then walks
 * the periods backwards from the locked one, filling the period status map, and
 * parseSettleValidateResult turns the outcome into a success or failure status. Three modes run
 * through all of this: an explicit target date, the settle-cut flag with no target, and plain
 * unlocking with no target.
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
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;
import kd.wtc.wtte.common.vo.settle.lock.TargetDateLockTipsVo;

/**
 * @description:解锁结算
 */
public class UnLockSettleService extends AbstractSettleService {

    /**
     * Returns at the first failed check, so the order of the checks sets which message the user
     * sees. The file's period list taken from the check entity is sorted in place further down, so
     * later reads of the same map entry see the sorted list.
     */
    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        //获取当前人员档案id
        long attFileBoId = settleTaskDetail.getAttFileBoId();
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        Set<Long> hasPerFileIdSet = settleCheckEntity.getHasPerFileId();
        List<PerAttPeriodReport> currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);
        SettleValidateResult settleValidateResult = new SettleValidateResult();
        String errorMsg;
        //校验人员档案状态异常
        errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
        // The helper is given the status to record, and a true return means a failure was written
        // into the result, so it is returned at once; the same pattern is used for every later
        // helper check.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        //校验人员废弃
        errorMsg = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        //获取当前人员档案对应考勤档案
        AttStateInfoEntity attStateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);
        // The lock date ends the unlock range; the storage date, when set, bounds how far back
        // unlocking may reach.
        Date originLockDate = attStateInfoEntity.getAttStateInfoBO().getLockTo();
        Date originStorageDate = attStateInfoEntity.getAttStateInfoBO().getStorageTo();
        //当前人员原本锁定日期为空，无需解锁
        if (originLockDate == null) {
            settleValidateResult.setErrMsg(AttSettleKDString.getHaveNoLockDate());
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            return settleValidateResult;
        }
        //当前人员没有命中任何考勤期间
        if (WTCCollections.isEmpty(currentFilePeriodReportList)) {
            settleValidateResult.setErrMsg(AttSettleKDString.getSelectedFileWithinSelectedPeriodErrorTips());
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            return settleValidateResult;
        }
        //若设置了锁定日期，则锁定日期大于等于当前考勤档案关联考勤期间的起始日期
        if (originLockDate.getTime() < currentFilePeriodReportList.get(0).getFileStartDate().getTime()) {
            settleValidateResult.setErrMsg(AttSettleKDString.getHaveNoLockDate());
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            return settleValidateResult;
        }
        //获取入参结束日期（语义：结算到当前日期）
        Date targetUnLockDate = settleCheckEntity.getSettleTaskReqVo().getLockEndDate();
        //找到当前件锁定日期属于的考勤期间
        PerAttPeriodReport originLockFilePeriodReport = settleCheckEntity.getLatestLockedPeriodMap().get(attFileBoId);
        //若原本锁定日期在考勤期间内，需获取锁定日期所在考勤期间及之前的考勤期间一共可进行解锁操作的考勤期间
        if (!currentFilePeriodReportList.contains(originLockFilePeriodReport)
                || (targetUnLockDate != null
                && targetUnLockDate.getTime() < originLockFilePeriodReport.getAttPeriodStartDate().getTime())) {
            // Reached when the latest locked period is not one of this file's periods, or when the
            // target date falls before that period's start. Past this block the locked period is
            // known to be in the list, which initStartDate and processUnLock depend on because
            // they dereference it.
            if (originLockFilePeriodReport != null) {
                // Checks whether every period is already settled for this settle type; that result
                // takes priority over the generic earliest-unsealed-period message.
                if (checkErrorMsgIsEmpty(checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList,
                        settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum()),
                        settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
                    return settleValidateResult;
                }
                settleValidateResult.setErrMsg(AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByUnLockedErrorTips(originLockFilePeriodReport.getPerAttPeriodName(), originLockFilePeriodReport.getPeriodName()));
            } else {
                settleValidateResult.setErrMsg(AttSettleKDString.getUnLockErrTips());
            }
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            return settleValidateResult;
        }
        //考勤期间列表按起始日期排序
        Comparator<PerAttPeriodReport> comparator = Comparator.comparing(PerAttPeriod::getPerAttBeginDate);
        // Sorting by period begin date, in ascending order, matters for the lines that follow:
        // index 0 becomes the earliest period and processUnLock reads neighbours by index to find
        // gaps.
        currentFilePeriodReportList.sort(comparator);
        PerAttPeriodReport firstFilePeriodReport = currentFilePeriodReportList.get(0);
        //确定实际解锁开始日期
        Date realStartDate = initStartDate(settleCheckEntity, currentFilePeriodReportList,
                originLockFilePeriodReport, originStorageDate, targetUnLockDate);
        //原本锁定日期
        Date realEndDate = originLockDate;
        //按实际解锁开始日期判断是否需要解锁，若原本锁定日期在实际解锁开始日期之前，则当前需要不进行解锁
        if (realEndDate.before(realStartDate)) {
            accessErrTips(settleValidateResult, settleCheckEntity, targetUnLockDate,
                    originLockDate, realStartDate, firstFilePeriodReport, originLockFilePeriodReport);
            return settleValidateResult;
        }
        //考勤期间列表映射
        Map<String, Object> periodReportObjectMap = Maps.newHashMapWithExpectedSize(currentFilePeriodReportList.size());
        // The same map object is later filled by processUnLock, so the statuses it writes reach
        // the result without being copied.
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        // The status map and end date are set before the remaining checks. Failures after this
        // point also call clearResult, which the earlier returns do not.
        settleValidateResult.setRealEndDate(realEndDate);
        //参与组织与期间匹配校验的考勤期间
        List<PerAttPeriodReport> list;
        //若未指定结束日期，默认结束日期即为原本锁定日期，所有考勤期间可进行解锁的范围等于当前件可进行解锁操作的考勤期间
        if (targetUnLockDate == null) {
            list = currentFilePeriodReportList;
        } else {
            //若指定结束日期，对结算日期范围与考勤期间范围有重合的期间判断是否为解锁部分或未解锁
            list = currentFilePeriodReportList.stream().filter(periodReport ->
                            realStartDate.compareTo(periodReport.getAttPeriodEndDate()) <= 0
                                    && realEndDate.compareTo(periodReport.getAttPeriodStartDate()) >= 0)
                    .collect(Collectors.toList());
        }
        errorMsg = super.checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId,
                list, settleCheckEntity.getSettleTaskReqVo(), false);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        List<PerAttPeriodReport> filePeriodReportList;
        // Settle-cut without a target unlocks only the locked period itself, so permission is
        // needed just for that one period.
        if (targetUnLockDate == null
                && settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            if (checkPeriodAuth(hasPerFileIdSet, originLockFilePeriodReport)) {
                filePeriodReportList = Lists.newArrayListWithExpectedSize(1);
                filePeriodReportList.add(originLockFilePeriodReport);
            } else {
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
                settleValidateResult.setErrMsg(AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips());
                clearResult(settleValidateResult);
                return settleValidateResult;
            }
        } else {
            //针对考勤期间校验权限
            if (targetUnLockDate == null) {
                // With no target, permission on at least one of the file's periods is enough; this
                // reads the same list that was sorted above.
                errorMsg = checkIfAtLeastHasOnePeriodAuth(perAttPeriodMap.get(attFileBoId), hasPerFileIdSet);
                if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                    clearResult(settleValidateResult);
                    return settleValidateResult;
                }
            } else {
                // With a target, the user needs date permission somewhere inside the actual range
                // from start to lock date.
                if (checkIfNoAnyAttFileDateAuth(settleCheckEntity.getHasPerFileDateData().get(attFileBoId),
                        realStartDate, realEndDate)) {
                    settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
                    settleValidateResult.setErrMsg(AttSettleKDString.getUserHaveNoAuthCannotUnLockErrorTips());
                    clearResult(settleValidateResult);
                    return settleValidateResult;
                }
            }
            // Outside settle-cut mode all of the file's sorted periods go forward, and
            // processUnLock skips those that fall outside the range.
            filePeriodReportList = currentFilePeriodReportList;
        }
        //处理解锁标记
        return processUnLock(settleValidateResult, filePeriodReportList, originLockFilePeriodReport,
                originLockDate, originStorageDate, realStartDate, realEndDate, periodReportObjectMap, targetUnLockDate);
    }

    /**
     * 处理无法进行解锁或冻结的错误提示
     */
    private void accessErrTips(SettleValidateResult settleValidateResult,
                               SettleCheckEntity settleCheckEntity,
                               Date targetUnLockDate, Date originLockDate, Date realStartDate,
                               PerAttPeriodReport firstFilePeriodReport,
                               PerAttPeriodReport originLockFilePeriodReport) {
        // Picks the message by mode. The first outcome reports nothing to unlock from the start
        // date and leaves the file unexecuted. The second reports the range as already locked up
        // to the day before the start and fails it. For example, a start of day 15 gives day 14 in
        // the second message.
        if (targetUnLockDate == null && settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            // In settle-cut mode the lock date is compared with the locked period's begin date,
            // since only that period is in scope.
            if (originLockDate.getTime() < originLockFilePeriodReport.getPerAttBeginDate().getTime()) {
                String dateStr = HRDateTimeUtils.format(realStartDate, "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockErrorTips(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            } else {
                String dateStr = HRDateTimeUtils.format(WTCDateUtils.addDays(realStartDate, -1), "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getPeriodToBeFrozenHasBeenLockedErrorTips(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            }
        } else if (targetUnLockDate == null) {
            // In plain mode, with no target, the comparison is against the earliest period's begin
            // date.
            if (originLockDate.getTime() < firstFilePeriodReport.getPerAttBeginDate().getTime()) {
                String dateStr = HRDateTimeUtils.format(realStartDate, "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockErrorTips(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            } else {
                String dateStr = HRDateTimeUtils.format(WTCDateUtils.addDays(realStartDate, -1), "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getPeriodToBeFrozenHasBeenLockedErrorTips(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            }
        } else {
            // With a target, a lock date earlier than the target means the lock never reached the
            // requested date.
            if (originLockDate.getTime() < targetUnLockDate.getTime()) {
                String dateStr = HRDateTimeUtils.format(realStartDate, "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getNoNeedLockErrorTips(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            } else {
                String dateStr = HRDateTimeUtils.format(WTCDateUtils.addDays(realStartDate, -1), "yyyy-MM-dd");
                settleValidateResult.setErrMsg(AttSettleKDString.getPeriodToBeFrozenHasBeenLockedErrorTips(dateStr));
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            }
        }
    }

    /**
     * 初始化开始日期
     */
    private Date initStartDate(SettleCheckEntity settleCheckEntity, List<PerAttPeriodReport> currentFilePeriodReportList,
                               PerAttPeriodReport originLockFilePeriodReport, Date originStorageDate, Date targetUnLockDate) {
        // The start is the latest of the candidate dates, so unlocking never reaches into stored
        // data or before the first period. Example: first period begins day 1, target day 10,
        // storage up to day 14, giving max(1, 10, 15) = 15.
        Date realStartDate;
        //当前考勤档案所命中的首个考勤期间的起始日期
        Date firstPeriodBeginDate = currentFilePeriodReportList.get(0).getPerAttBeginDate();
        //原锁定日期所在考勤期间的起始日期
        Date originLockPeriodBeginDate = originLockFilePeriodReport.getPerAttBeginDate();
        //存储结束日期加一
        Date originStorageDateAddOne = WTCDateUtils.addDays(originStorageDate, 1);
        // The day after the storage date is only used on this branch, where a storage date exists.
        if (originStorageDate != null) {
            if (targetUnLockDate != null) {
                realStartDate = WTCDateUtils.getMaxDate(firstPeriodBeginDate, targetUnLockDate);
                realStartDate = WTCDateUtils.getMaxDate(realStartDate, originStorageDateAddOne);
            } else {
                if(settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
                    // Settle-cut starts no earlier than the locked period's own begin date instead
                    // of the first period's.
                    realStartDate = WTCDateUtils.getMaxDate(originStorageDateAddOne, originLockPeriodBeginDate);
                } else {
                    realStartDate = WTCDateUtils.getMaxDate(originStorageDateAddOne, firstPeriodBeginDate);
                }
            }
        } else {
            if (targetUnLockDate != null) {
                realStartDate = WTCDateUtils.getMaxDate(firstPeriodBeginDate, targetUnLockDate);
            } else {
                if(settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
                    realStartDate = originLockPeriodBeginDate;
                } else {
                    realStartDate = firstPeriodBeginDate;
                }
            }
        }
        return realStartDate;
    }

    /**
     * 处理解锁标记位
     */
    private SettleValidateResult processUnLock(SettleValidateResult settleValidateResult, List<PerAttPeriodReport> filePeriodReportList,
                                               PerAttPeriodReport originLockFilePeriodReport, Date originLockDate,
                                               Date originStorageDate, Date realStartDate, Date realEndDate,
                                               Map<String, Object> periodReportObjectMap, Date targetUnLockDate) {
        // Stays false until the backwards walk reaches the locked period, so periods after it are
        // neither marked nor counted.
        boolean lockDateInPeriodReport = false;
        int size = filePeriodReportList.size();
        // Counts the periods handled from the locked one backwards; a value above zero means a
        // later neighbour at i+1 exists for the gap check.
        int find = 0;
        TargetDateLockTipsVo targetDateLockTipsVo = null;
        //最大连续起始日期，用于标记
        Date continuousMaxStartDate = filePeriodReportList.get(size - 1).getPerAttBeginDate();
        // The walk goes from the latest period to the earliest, so each write of the real start
        // date overwrites the previous one, and the earliest marked period's value is the one left
        // in the result.
        for (int i = size - 1; i >= 0; i--) {
            PerAttPeriodReport perAttPeriodReport = filePeriodReportList.get(i);
            if (originLockFilePeriodReport.equals(perAttPeriodReport)) {
                lockDateInPeriodReport = true;
            }
            if (lockDateInPeriodReport && find > 0) {
                PerAttPeriodReport afterPerAttPeriodReport = filePeriodReportList.get(i+1);
                Date preEndDayAddOne = WTCDateUtils.addDays(perAttPeriodReport.getPerAttEndDate(), 1);
                // Periods are contiguous when this one ends the day before the next begins. For
                // example, an end of day 20 followed by a begin of day 21 passes, while a begin of
                // day 22 is a gap and stops the walk.
                if(preEndDayAddOne.getTime() != afterPerAttPeriodReport.getPerAttBeginDate().getTime()) {
                    continuousMaxStartDate = afterPerAttPeriodReport.getPerAttBeginDate();
                    // The gap is reported only when a target was given; it runs from the day after
                    // this period ends to the day before the next period begins.
                    if (targetUnLockDate != null) {
                        targetDateLockTipsVo = new TargetDateLockTipsVo();
                        // 起始为当前期间结束时间+1
                        targetDateLockTipsVo.setStartDate(HRDateTimeUtils.format(preEndDayAddOne, "yyyy-MM-dd"));
                        // 结束时间为下一期间开始时间-1
                        targetDateLockTipsVo.setEndDate(HRDateTimeUtils.format(WTCDateUtils.addDays(afterPerAttPeriodReport.getPerAttBeginDate(), -1), "yyyy-MM-dd"));
                    }
                    // Stops at the first gap, so periods before it are left unmarked.
                    break;
                }
            }
            // Only periods overlapping the range from real start to lock date are marked, but
            // every period from the locked one backwards is still counted.
            if (lockDateInPeriodReport) {
                //仅处理与解锁范围有重合的考勤期间
                if (!realStartDate.after(perAttPeriodReport.getPerAttEndDate())
                        && !realEndDate.before(perAttPeriodReport.getPerAttBeginDate())) {
                    //若输入解锁日期有历史存储记录
                    if (originStorageDate != null
                            && perAttPeriodReport.getPerAttBeginDate().getTime() <= originStorageDate.getTime()) {
                        //若存储记录位于考勤期间中间，将考勤期间标记为已部分解锁
                        if (perAttPeriodReport.getPerAttEndDate().getTime() > originStorageDate.getTime()
                                && originLockDate.getTime() > originStorageDate.getTime()) {
                            // The period begins at or before the storage date but extends past it,
                            // so only the days after storage are unlocked and the start becomes
                            // the storage date plus one. A period lying entirely inside storage
                            // gets no mark.
                            periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.LOCK_PART);
                            settleValidateResult.setRealStartDate(WTCDateUtils.addDays(originStorageDate, 1));
                        }
                        //若原锁定日期不早于考勤期间起始日期
                    } else if (originLockDate.getTime() >= perAttPeriodReport.getPerAttBeginDate().getTime()) {
                        // A target that falls after the period's begin date splits the period. For
                        // example, a period running from day 11 to day 20 with a target of day 15
                        // is marked as partly unlocked from day 15.
                        if (targetUnLockDate != null && targetUnLockDate.getTime()
                                > perAttPeriodReport.getPerAttBeginDate().getTime()) {
                            //输入日期位于考勤期间内，本次操作为部分解锁
                            periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.LOCK_PART);
                            settleValidateResult.setRealStartDate(targetUnLockDate);
                        } else {
                            //本次为整期间解锁，标记为已解锁
                            periodReportObjectMap.put(perAttPeriodReport.getId(), LockStatusEnum.UNLOCK);
                            // Otherwise the whole period is unlocked and the start moves back to
                            // the period's begin date.
                            settleValidateResult.setRealStartDate(perAttPeriodReport.getPerAttBeginDate());
                        }
                    }
                }
                // Incremented only after the locked period has been seen, so the gap check runs
                // from the next earlier period onwards.
                find++;
            }
        }
        //处理错误校验结果标记
        parseSettleValidateResult(filePeriodReportList, originStorageDate, realStartDate, targetUnLockDate, continuousMaxStartDate, settleValidateResult, targetDateLockTipsVo);
        return settleValidateResult;
    }

    /**
     * 处理校验结果标记位
     */
    private void parseSettleValidateResult(List<PerAttPeriodReport> filePeriodReportList, Date originStorageDate,
                                           Date realStartDate, Date targetUnlockEndDate, Date continuousMaxStartDate,
                                           SettleValidateResult settleValidateResult, TargetDateLockTipsVo targetDateLockTipsVo) {
        // The list is sorted ascending, so entry 0 is the earliest period and supplies the file
        // start date.
        PerAttPeriodReport firstPerAttPeriodReport = filePeriodReportList.get(0);
        //档案起始时间
        Date fileStartDate = firstPerAttPeriodReport.getFileStartDate();
        //实际解锁起始日期
        Date actualStartDate = settleValidateResult.getRealStartDate();
        //指定解锁日期范围内存在考勤期间空档
        if (targetDateLockTipsVo != null) {
            // A gap inside the target range fails the whole file and reports the missing stretch
            // of dates.
            clearResultWithTargetDate(settleValidateResult);
            settleValidateResult.setErrMsg(AttSettleKDString.getPeriodNotExistErrorTips(targetDateLockTipsVo.getStartDate(), targetDateLockTipsVo.getEndDate()));
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
        } else if (actualStartDate == null) {
            settleValidateResult.setErrMsg(AttSettleKDString.getUnLockErrTips());
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
            clearResult(settleValidateResult);
        } else {
            if (targetUnlockEndDate != null) {
                //输入结束日期不等于实际解锁起始日期(存在数据空档)
                if (targetUnlockEndDate.getTime() != actualStartDate.getTime()) {
                    //指定解锁日期比档案起始日期小，且截取到的档案起始时间和考勤期间起始时间和一致，表示解锁至档案起始无异常
                    if (!checkIfBeforeFileStartDate(firstPerAttPeriodReport, targetUnlockEndDate, actualStartDate, fileStartDate)) {
                        // The partial-unlock message cites the storage date as the limit that was
                        // reached.
                        String dateStr = HRDateTimeUtils.format(originStorageDate, "yyyy-MM-dd");
                        settleValidateResult.setErrMsg(AttSettleKDString.getUnLockPartErrorTips(dateStr));
                        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
                    } else {
                        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
                    }
                } else {
                    settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
                }
            } else {
                //根据排序后的实际起始日期不为空，且存在数据空档的情况，说明存在解锁失败数据
                if (actualStartDate.getTime() > continuousMaxStartDate.getTime()) {
                    String dateStr = HRDateTimeUtils.format(originStorageDate, "yyyy-MM-dd");
                    settleValidateResult.setErrMsg(AttSettleKDString.getUnLockPartErrorTips(dateStr));
                    settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
                } else {
                    settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
                }
            }
        }
    }

    /**
     * 检查档案范围限制
     */
    private boolean checkIfBeforeFileStartDate(PerAttPeriodReport firstPerAttPeriodReport,
                                               Date targetUnlockEndDate, Date actualStartDate, Date fileStartDate) {
        // True when unlocking reached the file start and the target lies before it, so stopping at
        // the file start is not a shortfall. For example, a file and its first period that both
        // start on day 5, with a target of day 1 and an actual start of day 5, count as a success.
        return firstPerAttPeriodReport.getPerAttBeginDate().getTime() == fileStartDate.getTime()
                && actualStartDate.getTime() == fileStartDate.getTime()
                && targetUnlockEndDate.getTime() < fileStartDate.getTime();
    }

}
