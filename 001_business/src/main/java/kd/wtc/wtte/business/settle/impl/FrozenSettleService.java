/*
 * Validates a freeze settlement for one task detail and, on success, works out which periods get
 * frozen. After the shared checks from the parent pass, it rejects files whose selected periods
 * are all frozen already, then picks the periods to freeze: in cut mode only the earliest unstored
 * period, otherwise those that are neither frozen nor sealed. processingWithFrozenRange then joins
 * these with the file's existing frozen range when the two connect. The status map it fills
 * becomes the result's period statuses, together with a success status.
 */
package kd.wtc.wtte.business.settle.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * <h1>冻结结算服务</h1>
 *
 */
public class FrozenSettleService extends AbstractFrozenSettleService {
    /**
     * <h2>冻结结算校验</h2>
     *
     * @param settleTaskDetail 结算任务明细BO
     * @param settleCheckEntity 校验信息实体
     * @return 冻结结算检验结果
     */
    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        // 三、冻结结算校验
        // 通用校验
        SettleValidateResult settleValidateResult = super.validate(settleTaskDetail, settleCheckEntity);
        // Any status set by the parent means a shared check failed, so the result is returned
        // untouched.
        if (settleValidateResult.getDetailStatusEnum() != null) {
            return settleValidateResult;
        }
        // 所选期间是否已全部冻结
        errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList, SettleTypeEnum.FROZEN);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        List<PerAttPeriodReport> periodReports;
        if (settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            // 校验最早未入档期间是否已冻结，已冻结则不允许再冻结
            errorMsg = checkEarliestNotStoragePeriodIsFrozen(currentFilePeriodReportList);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
            // 只冻结最早未入档期间
            periodReports = currentFilePeriodReportList.stream()
                    .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod()))
                    .collect(Collectors.toList());
        } else {
            // 将期间集合缩减，只要未冻结且未封存的期间
            periodReports = currentFilePeriodReportList.stream()
                    .filter(perAttPeriodReport -> "2".equals(perAttPeriodReport.getFrozenStatus())
                            && "2".equals(perAttPeriodReport.getStorageStatus()))
                    .collect(Collectors.toList());
            // With no period left, the result carries the sealed-period tip as unexecuted and no
            // range is computed.
            if (periodReports.isEmpty()) {
                checkErrorMsgIsEmpty(AttSettleKDString.getPeriodToBeFrozenHasBeenSealedErrorTips(), settleValidateResult,
                        SettleTaskDetailStatusEnum.UNEXECUTED);
                return settleValidateResult;
            }
        }
        // 从最早期间起连续的期间冻结（含档案已冻结的区间），得到实际冻结的开始、结束日期
        processingWithFrozenRange(periodReports, settleValidateResult, settleCheckEntity.getStateInfoEntityMap().get(attFileBoId));
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        // Success is set after range processing, so it is the status the caller sees.
        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
        return settleValidateResult;
    }

    /**
     * <h2>本次期间与档案已冻结区间相接时，冻结区间为两者合起的连续区间</h2>
     * 已冻结区间作为一个期间与本次期间一起求连续区间，只有本次期间记入结算状态；不相接时只以本次期间求区间
     *
     * @param periodReports 本次冻结的期间
     * @param settleValidateResult 冻结结算检验结果
     * @param stateInfoEntity 档案状态信息
     */
    private void processingWithFrozenRange(List<PerAttPeriodReport> periodReports, SettleValidateResult settleValidateResult,
                                           AttStateInfoEntity stateInfoEntity) {
        // A missing state entity or state BO means no existing frozen range, and only the selected
        // periods are used.
        AttStateInfoBO stateInfoBO = stateInfoEntity == null ? null : stateInfoEntity.getAttStateInfoBO();
        // Both ends of the existing frozen range are required; with either one null the range is
        // ignored.
        if (stateInfoBO != null && stateInfoBO.getFrozenStartDate() != null && stateInfoBO.getFronzenEnDate() != null) {
            // The existing range is wrapped as a period with only begin and end dates, so the
            // shared range logic treats it like any other period.
            PerAttPeriodReport frozenPeriod = new PerAttPeriodReport();
            frozenPeriod.setPerAttBeginDate(stateInfoBO.getFrozenStartDate());
            frozenPeriod.setPerAttEndDate(stateInfoBO.getFronzenEnDate());
            // A new list, so adding the wrapped range leaves the caller's list unchanged.
            List<PerAttPeriodReport> withFrozenPeriod = new ArrayList<>(periodReports);
            withFrozenPeriod.add(frozenPeriod);
            processingResultsAfterSuccessfulCutVerification(withFrozenPeriod, settleValidateResult, periodReportObjectMap, true);
            // 已冻结区间不再记入结算状态
            periodReportObjectMap.remove(frozenPeriod.getId());
            // If nothing but the wrapped range was recorded, the selected periods are taken not to
            // connect with the frozen range, and the range is computed again from them alone.
            if (!periodReportObjectMap.isEmpty()) {
                return;
            }
        }
        // The map is not cleared first; on the fallback path it is already empty, as checked
        // above, and otherwise it is the fresh map from the parent.
        processingResultsAfterSuccessfulCutVerification(periodReports, settleValidateResult, periodReportObjectMap, true);
    }

    /**
     * <h2>校验最早未入档期间是否已冻结</h2>
     *
     * @param currentFilePeriodReportList 人员期间信息
     * @return errorMsg 错误信息
     */
    private String checkEarliestNotStoragePeriodIsFrozen(List<PerAttPeriodReport> currentFilePeriodReportList) {
        // Only periods flagged as earliest unstored are tested, so with no such period the check
        // passes.
        boolean match = currentFilePeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod()))
                .noneMatch(earliestNotStoragePeriod -> "1".equals(earliestNotStoragePeriod.getFrozenStatus()));
        // A pass returns no message text; a frozen earliest period returns the already-frozen tip.
        return match ? "" : AttSettleKDString.getPeriodToBeFrozenHasBeenFrozenErrorTips();
    }
}
