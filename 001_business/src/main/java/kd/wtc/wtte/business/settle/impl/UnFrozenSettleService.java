/*
 * Validates one settlement task detail for an unfreeze settlement. It first runs the parent's
 * common validation and returns that result as is when a status is already set. In cut mode, the
 * period flagged "1" as earliest not stored must not have frozen status "2". Otherwise, not every
 * period may have status "2". Periods with frozen status "1" or "3" are then marked FALSE in the
 * period status map, and the real dates come from them in begin-date order.
 */
package kd.wtc.wtte.business.settle.impl;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * <h1>解封结算服务</h1>
 *
 */
public class UnFrozenSettleService extends AbstractFrozenSettleService{
    /**
     * <h2>解封结算校验</h2>
     *
     * @param settleTaskDetail 结算任务明细BO
     * @param settleCheckEntity 校验信息实体
     * @return 解封结算检验结果
     */
    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        // 三、解封结算校验
        // 通用校验
        SettleValidateResult settleValidateResult = super.validate(settleTaskDetail, settleCheckEntity);
        // A non-null status means a common check already decided the outcome, so the unfreeze
        // checks are skipped.
        if (settleValidateResult.getDetailStatusEnum() != null) {
            return settleValidateResult;
        }
        if (settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            // 校验最早未入档期间是否已冻结，存在未冻结的则不允许解封
            errorMsg = checkEarliestNotStoragePeriodIsNotFrozen(currentFilePeriodReportList);
            // Both branch checks use UNEXECUTED, so a file with nothing frozen is left unexecuted
            // rather than failed.
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
        } else {
            // 校验是否全部期间均未冻结
            errorMsg = checkAllPerPeriodIsNotFrozen(perAttPeriodMap.get(attFileBoId));
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
        }
        // 将期间集合缩减，只要已冻结（含部分冻结）的期间
        List<PerAttPeriodReport> periodReports = currentFilePeriodReportList.stream()
            .filter(currentFilePeriodReport -> "1".equals(currentFilePeriodReport.getFrozenStatus()) ||
                "3".equals(currentFilePeriodReport.getFrozenStatus()))
            .collect(Collectors.toList());
        // Each frozen or partly frozen period id maps to FALSE.
        for (PerAttPeriodReport periodReport : periodReports) {
            periodReportObjectMap.put(periodReport.getId(), Boolean.FALSE);
        }
        // 按开始日期排序
        List<PerAttPeriodReport> periodReportList = periodReports.stream().sorted(Comparator.comparing(PerAttPeriod::getPerAttBeginDate))
                .collect(Collectors.toList());
        // The real end date is the end of the period that begins last, which is not always the
        // latest end. With no frozen periods, both real dates stay unset.
        if (!periodReportList.isEmpty()) {
            // 实际开始日期
            settleValidateResult.setRealStartDate(periodReportList.get(0).getPerAttBeginDate());
            // 实际结束日期
            settleValidateResult.setRealEndDate(periodReportList.get(periodReportList.size()-1).getPerAttEndDate());
        }
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
        return settleValidateResult;
    }

    /**
     * <h2>校验最早未入档期间是否已冻结</h2>
     *
     * @param currentFilePeriodReportList 人员期间信息
     * @return errorMsg 错误信息
     */
    private String checkEarliestNotStoragePeriodIsNotFrozen(List<PerAttPeriodReport> currentFilePeriodReportList) {
        boolean match = currentFilePeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod()))
                .noneMatch(earliestNotStoragePeriod -> "2".equals(earliestNotStoragePeriod.getFrozenStatus()));
        // noneMatch is true on an empty stream, so when no period is flagged as earliest, the
        // check passes.
        return match ? "" : AttSettleKDString.getAllPerperiodIsNotFrozenErrorTips();
    }


    /**
     * <h2>判断是否全部期间未冻结</h2>
     *
     * @param perAttPeriodReports 人员期间信息
     * @return errorMsg 结算失败信息
     */
    private String checkAllPerPeriodIsNotFrozen(List<PerAttPeriodReport> perAttPeriodReports) {
        // allMatch is true on an empty list, so a file with no periods also gets the not-frozen
        // error text.
        boolean allMatch = perAttPeriodReports.stream().allMatch(perAttPeriodReport -> "2".equals(perAttPeriodReport.getFrozenStatus()));
        return allMatch ? AttSettleKDString.getAllPerperiodIsNotFrozenErrorTips() : "";
    }
}
