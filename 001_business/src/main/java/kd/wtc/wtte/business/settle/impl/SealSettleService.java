/*
 * Validates one settlement task detail for a sealing settlement of one attendance file. Checks run
 * in a fixed order, and the first one that reports a problem ends validation with the status
 * chosen for it. Inputs come from the maps in SettleCheckEntity, keyed by the file id. In cut mode
 * only the period flagged "1" as earliest not stored is handled. Otherwise every period with
 * storage status "2" is handled, and sortPerAttPeriodEffect trims them to an unbroken run for the
 * close-date check. On success the result gets SETTLEMENTSUCCEEDED and the period status map built
 * here; in cut mode it also gets that period's real start and end dates.
 */
package kd.wtc.wtte.business.settle.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * <h1>封存结算</h1>
 *
 */
public class SealSettleService extends AbstractSettleService {

    /**
     * <h2>封存结算服务校验</h2>
     *
     * @param settleTaskDetail 结算任务明细BO
     * @param settleCheckEntity 校验信息实体
     * @return 结算任务明细校验结果
     */
    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        // 三、封存结算校验
        long attFileBoId = settleTaskDetail.getAttFileBoId();
        // 人员档案跟期间信息map
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        // 有人员权限的人员档案
        Set<Long> hasPerFileBoId = settleCheckEntity.getHasPerFileId();
        // 人员档案id跟状态管理信息实体
        Map<Long, AttStateInfoEntity> stateInfoEntityMap = settleCheckEntity.getStateInfoEntityMap();
        // 人员档案的状态信息，即考勤数据关账信息
        AttStateInfoEntity attStateInfoEntity = stateInfoEntityMap.get(attFileBoId);
        // 人员期间报告表
        List<PerAttPeriodReport> currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);
        // 结算明细的校验凭据
        SettleValidateResult settleValidateResult = new SettleValidateResult();
        // 校验是否结算中
        String errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
        // Each step returns early when checkErrorMsgIsEmpty returns true, passing the status to
        // use. A file already in a running settlement, a missing earliest period, unsettled
        // periods, a wrong selected period, a late end date and a missing summary base give
        // SETTLEMENTFAILED. Discard, missing period, org mismatch and permission checks give
        // UNEXECUTED.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // 校验是否废弃中
        String errorMsgTips = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
        if (checkErrorMsgIsEmpty(errorMsgTips, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // 校验是否有人员期间
        errorMsg = checkAttFileAndPeriodMatch(attFileBoId, perAttPeriodMap);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // A file with no entry in the earliest-period map gives null here, which the next check
        // receives.
        PerAttPeriodReport earliestNoStoragePeriod = settleCheckEntity.getEarliestNoStoragePeriodMap().get(attFileBoId);
        // 校验最早未入档期间是否为空
        errorMsg = getAttFileIfHasEarliestNotStoragePeriod(earliestNoStoragePeriod);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // The settle type from the request is shared by the two following checks.
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
        // 判断全部期间是否已入档
        errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList, settleTypeEnum);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // 当前期间是否为最早未入档期间
        errorMsg = checkSelectedPeriodIfEarliestNotStoragePeriod(currentFilePeriodReportList, earliestNoStoragePeriod, settleTypeEnum);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // 期间信息存放的map
        Map<String, Object> periodReportObjectMap = Maps.newHashMapWithExpectedSize(currentFilePeriodReportList.size());
        // 关账日期，人员状态管理表中的数据
        Date accountTo = attStateInfoEntity == null ? null : (attStateInfoEntity.getAttStateInfoBO() == null ? null : attStateInfoEntity.getAttStateInfoBO().getAccountTo());
        // 校验当前期间的隶属管理组织是否与人员档案的隶属管理组织一致
        // 根据考勤数据关账信息，给出标记。若隶属管理组织不一致，但是是由于隶属管理组织变更导致的，则给出警告
        // 若隶属管理组织不一致，且不是由于隶属管理组织变更导致的，则给出提示
        errorMsg = checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId, currentFilePeriodReportList, settleCheckEntity.getSettleTaskReqVo(), false);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // 切片结算，只处理最早未入档期间
        if (settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            // 校验是否有最早未入档期间的权限
            errorMsg = checkAttFileIfHasEarliestNotStoragePeriodAuth(currentFilePeriodReportList, hasPerFileBoId);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
            // 校验最早未入档期间是否已入档，若是已入档，则不允许封存
            errorMsg = checkEarliestNoStoragePeriodHasBeenStorage(currentFilePeriodReportList);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
            // 在结算执行时，再从取查询封存节点下日期范围的期间，判断期间范围内，是否存在 期间考勤汇总基础表 中的期间没有值的
            // 如果存在，则尚未汇总计算成功，因此不允许封存
            PerAttPeriodReport perAttPeriodReport = currentFilePeriodReportList.stream().filter(currentFilePeriodReport ->
                    "1".equals(currentFilePeriodReport.getEarliestNoStoragePeriod())).findFirst().orElse(null);
            // 校验期间结束日期是否晚于关账日期
            errorMsg = checkPeriodEndDateHasBeenLateAcountTo(perAttPeriodReport, accountTo);
            // perAttPeriodReport is the first period flagged "1" as earliest not stored, or null
            // when none is flagged. With null and a close date set, the date check passes, and the
            // summary-base and real-date steps below are skipped.
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
                return settleValidateResult;
            }
            // 期间-是否存在期间考勤汇总基础
            // key:期间ID value:是否存在期间考勤汇总基础
            Map<String, Boolean> totalBaseBooleanMap = settleCheckEntity.getTotalBaseBooleanMap();
            // A missing entry in totalBaseBooleanMap counts the same as FALSE. So an empty map or
            // {id: false} fails with SETTLEMENTFAILED, and only {id: true} passes.
            if (perAttPeriodReport != null && (totalBaseBooleanMap.get(perAttPeriodReport.getId()) == null || !totalBaseBooleanMap.get(perAttPeriodReport.getId()))) {
                settleValidateResult.setErrMsg(AttSettleKDString.getSealDateRangeHaveNoAttTotalBaseErrorTips());
                settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
                return settleValidateResult;
            }
            // Only this one period is marked TRUE in the status map, and its begin and end dates
            // become the real dates of the result.
            if (perAttPeriodReport != null) {
                // 给这个期间打标记
                periodReportObjectMap.put(perAttPeriodReport.getId(), Boolean.TRUE);
                // 实际开始日期
                settleValidateResult.setRealStartDate(perAttPeriodReport.getPerAttBeginDate());
                // 实际结束日期
                settleValidateResult.setRealEndDate(perAttPeriodReport.getPerAttEndDate());
            }
        } else {
            // 非切片结算，处理全部未入档期间
            // 校验是否至少有一个期间的权限
            errorMsg = checkIfAtLeastHasOnePeriodAuth(perAttPeriodMap.get(attFileBoId), hasPerFileBoId);
            // Here the list comes from perAttPeriodMap.get(attFileBoId), the same lookup that gave
            // currentFilePeriodReportList.
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
            // 校验是否存在未入档期间
            errorMsg = checkAllPeriodHasBeenNotStorage(currentFilePeriodReportList);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
            // 拿到结算生效的期间
            List<PerAttPeriodReport> effectList = sortPerAttPeriodEffect(currentFilePeriodReportList);
            // 拿到最后一个期间
            PerAttPeriodReport  perAttPeriodReport = effectList.stream().max(Comparator.comparing(PerAttPeriod::getPerAttEndDate)).orElse(null);
            // 校验期间结束日期是否晚于关账日期
            errorMsg =  checkPeriodEndDateHasBeenLateAcountTo(perAttPeriodReport, accountTo);
            // The close date is compared only with the latest end inside the unbroken run from
            // sortPerAttPeriodEffect, not across all unstored periods. For example, unstored
            // periods covering days 1–31, 32–59 and 91–120 give a run ending on day 59, so day 59
            // is what is compared. An empty run gives null.
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
                return settleValidateResult;
            }
            // 在结算执行时，再从取查询封存节点下日期范围的期间，判断期间范围内，是否存在 期间考勤汇总基础表 中的期间没有值的
            // 如果存在，则尚未汇总计算成功，因此不允许封存
            boolean noAttTotalBase = checkIfEnyPerAttPeriodReportHaveNoAttTotalBase(currentFilePeriodReportList, settleCheckEntity.getTotalBaseBooleanMap());
            // Unlike the cut branch, the summary-base check covers the file's whole period list
            // through the helper. On true it sets the same error text as the cut branch, with
            // SETTLEMENTFAILED.
            if (checkErrorBooleanIsExist(noAttTotalBase, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
                return settleValidateResult;
            }
            // Every period with storage status "2" is passed on here, including any after a gap
            // that the close-date check above left out.
            List<PerAttPeriodReport> noStoreReport =
                currentFilePeriodReportList.stream().filter(report ->
                        HRStringUtils.equals(report.getStorageStatus(), "2")).collect(Collectors.toList());
            processingResultsAfterSuccessfulCutVerification(noStoreReport, settleValidateResult, periodReportObjectMap, true);
        }
        // Reached only when no check returned early, so a success status always comes with the
        // status map set next.
        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
        // 期间ID，期间状态Map
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        return settleValidateResult;
    }

    /**
     * <h2>获取结算生效的期间集合</h2>
     * 取未入档期间按开始日期排序后，从第一个起连续相接的期间
     *
     * @param currentFilePeriodReportList 人员档案期间信息
     * @return 结算生效的期间集合
     */
    private List<PerAttPeriodReport> sortPerAttPeriodEffect(List<PerAttPeriodReport> currentFilePeriodReportList) {
        // Only periods with storage status "2" are kept. They are sorted by begin date so the loop
        // below compares each period with its neighbour.
        List<PerAttPeriodReport> sortedList = currentFilePeriodReportList.stream()
            .filter(currentFilePeriodReport -> {
                String storageStatus = currentFilePeriodReport.getStorageStatus();
                return "2".equals(storageStatus);
            })
            .sorted(Comparator.comparing(PerAttPeriod::getPerAttBeginDate))
            .collect(Collectors.toList());

        List<PerAttPeriodReport> effectList = new ArrayList<>(sortedList.size());
        // endDate holds the end of the run so far. Null means the next period starts the run.
        Date endDate = null;
        for (PerAttPeriodReport perAttPeriodReport : sortedList) {
            if (endDate == null) {
                endDate = perAttPeriodReport.getPerAttEndDate();
            } else {
                // A period joins only when it begins exactly on the day after endDate. For
                // example, a run ending on day 31 accepts a period starting on day 32, but not one
                // starting on day 33 or day 31.
                if (WTCDateUtils.getNextDate(endDate).compareTo(perAttPeriodReport.getPerAttBeginDate()) == 0) {
                    endDate = perAttPeriodReport.getPerAttEndDate();
                } else {
                    // The first gap or overlap ends the scan, so later periods are dropped even if
                    // they would join each other.
                    return effectList;
                }
            }
            effectList.add(perAttPeriodReport);
        }
        return effectList;
    }

    /**
     * <h2>校验是否存在期间考勤汇总基础判断校验</h2>
     *
     * @param ifEnyPerAttPeriodReportHaveNoAttTotalBase 是否存在没有期间考勤汇总基础的期间
     * @param settleValidateResult 结算校验结果
     * @param settlementfailed 错误明细状态
     * @return true:错误,false:正常
     */
    private boolean checkErrorBooleanIsExist(boolean ifEnyPerAttPeriodReportHaveNoAttTotalBase, SettleValidateResult settleValidateResult, SettleTaskDetailStatusEnum settlementfailed) {
        // True sets the summary-base error text and the given status on the result; false leaves
        // the result untouched.
        if (ifEnyPerAttPeriodReportHaveNoAttTotalBase) {
            settleValidateResult.setErrMsg(AttSettleKDString.getSealDateRangeHaveNoAttTotalBaseErrorTips());
            settleValidateResult.setDetailStatusEnum(settlementfailed);
            return true;
        }
        return false;
    }

    /**
     * <h2>校验期间结束日期是否晚于关账日期</h2>
     *
     * @param perAttPeriodReport 期间信息
     * @param accountTo 关账日期
     * @return errorMsg 错误信息
     */
    private String checkPeriodEndDateHasBeenLateAcountTo(PerAttPeriodReport perAttPeriodReport, Date accountTo) {
        // A null close date always gives the error text, built with null, whatever the period.
        if (accountTo == null) {
            return AttSettleKDString.getPeriodRealEndDateHasBeenLateAcountTo(accountTo);
        }
        // With a close date but no period there is nothing to compare, so the check passes.
        if (perAttPeriodReport == null) {
            return "";
        }
        // An end date on the close date passes. With a close date of day 30, an end on day 30
        // passes and an end on day 31 fails.
        return perAttPeriodReport.getPerAttEndDate().compareTo(accountTo) <= 0 ? "" :
                AttSettleKDString.getPeriodRealEndDateHasBeenLateAcountTo(accountTo);
    }

    /**
     * <h2>校验最早未入档期间是否已入档</h2>
     *
     * @param currentFilePeriodReportList 人员期间信息集合
     * @return errorMsg
     */
    private String checkEarliestNoStoragePeriodHasBeenStorage(List<PerAttPeriodReport> currentFilePeriodReportList) {
        // 最早待结算期间
        List<PerAttPeriodReport> unStoragePeriodList = currentFilePeriodReportList.stream()
            .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod())
                    && "1".equals(perAttPeriodReport.getStorageStatus()))
            .collect(Collectors.toList());
        // Fails when any period flagged "1" as earliest also has storage status "1". An empty
        // filter result passes.
        return unStoragePeriodList.isEmpty() ? "" : AttSettleKDString.getPeriodToBeFrozenHasBeenSealedErrorTips();
    }

    /**
     * <h2>判断是否存在未入档期间</h2>
     *
     * @param currentFilePeriodReportList 人员期间信息列表
     * @return errorMsg
     */
    private String checkAllPeriodHasBeenNotStorage(List<PerAttPeriodReport> currentFilePeriodReportList) {
        List<PerAttPeriodReport> notStoragePeriodList = currentFilePeriodReportList.stream()
            .filter(perAttPeriodReport -> "2".equals(perAttPeriodReport.getStorageStatus()))
            .collect(Collectors.toList());
        // Passes when at least one period has storage status "2". An empty list, or one where all
        // periods are stored, gives the sealed error text.
        return !notStoragePeriodList.isEmpty() ? "" : AttSettleKDString.getPeriodToBeFrozenHasBeenSealedErrorTips();
    }
}
