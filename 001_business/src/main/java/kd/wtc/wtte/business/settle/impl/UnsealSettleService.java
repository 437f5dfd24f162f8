/*
 * Validates one attendance file for an unseal operation by running an ordered chain of checks,
 * each of which yields an error message. After each check, checkErrorMsgIsEmpty records a status
 * on the result, and a true return ends validation at once. The status is either settlement failed
 * or unexecuted, depending on the check. All lookup data comes from the shared SettleCheckEntity:
 * the period reports per file, running, discarded and permitted file ids, and the latest stored
 * period per file. When every check passes, the periods to unseal are each put into a status map
 * keyed by period id with the value false. The result is then marked settlement succeeded.
 */
package kd.wtc.wtte.business.settle.impl;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * description: 解封操作
 *
 */
public class UnsealSettleService extends AbstractSettleService {

    /**
     * Checks run in a fixed order and the first failure wins, so moving a check changes which
     * status a file with several problems ends up with.
     */
    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {

        // 1. 校验流程
        long attFileBoId = settleTaskDetail.getAttFileBoId();
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        Set<Long> hasPerFileBoId = settleCheckEntity.getHasPerFileId();
        // May be null when the map has no entry for this file; it is dereferenced only after the
        // period-match check has let validation continue.
        List<PerAttPeriodReport> currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);
        SettleValidateResult settleValidateResult = new SettleValidateResult();

        // 1.1 校验当前档案是否正在执行中，如果是，返回总状态：结算失败
        String errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
        boolean checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
        if (checkErrorMsgIsEmpty) {
            return settleValidateResult;
        }

        // 1.2. 校验当前档案是否已废弃，如果是，返回总状态：未执行
        String errorMsgTips = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
        checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsgTips, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED);
        if (checkErrorMsgIsEmpty) {
            return settleValidateResult;
        }

        // 1.3. 校验是否找到当前档案的考勤期间，找不到则返回总状态：未执行
        errorMsg = checkAttFileAndPeriodMatch(attFileBoId, perAttPeriodMap);
        checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED);
        if (checkErrorMsgIsEmpty) {
            return settleValidateResult;
        }

        // Filled only with the ids of periods chosen for unsealing, each mapped to Boolean.FALSE,
        // and attached to the result as its period status map on success.
        Map<String, Object> periodReportObjectMap = Maps.newHashMapWithExpectedSize(currentFilePeriodReportList.size());
        // 1.4. 判断当前档案是否存在最早未入库且临时不完整闭环的期间
        boolean hasPartialStorage = currentFilePeriodReportList.stream()
                .anyMatch(periodReport -> "1".equals(periodReport.getEarliestNoStoragePeriod()) && "3".equals(periodReport.getStorageStatus()));


        // 1.5. 获取当前档案的最近一个入库期间并校验，不通过则返回总状态：结算失败
        PerAttPeriodReport latestStoragedPeriod =
                settleCheckEntity.getLatestStoragedPeriodMap().get(attFileBoId);
        // The latest stored period is null when the map has no entry for this file. It is passed
        // along with hasPartialStorage, which is true only when some period is flagged
        // earliest-not-stored "1" and also has storage status "3". The helper decides whether that
        // combination counts as a failure.
        errorMsg = getAttFileIfHaslatestStoragedPeriod(latestStoragedPeriod, hasPartialStorage);
        checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
        if (checkErrorMsgIsEmpty) {
            return settleValidateResult;
        }
        // The settle type from the request is passed to both of the following checks, so their
        // outcome can differ per execution mode.
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
        // 1.5.2. 当前结算任务执行模式下，且当前档案所有期间已完成结算
        errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList, settleTypeEnum);
        checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
        if (checkErrorMsgIsEmpty) {
            return settleValidateResult;
        }

        // 1.5.3. 当前结算任务执行模式下，校验所选期间与最近一个入库期间是否相符
        errorMsg = getSelectedPeriodIsLatestStoredPeriod(currentFilePeriodReportList, latestStoragedPeriod, hasPartialStorage, settleTypeEnum);
        checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
        if (checkErrorMsgIsEmpty) {
            return settleValidateResult;
        }

        // 1.6. 再次校验当前档案的考勤期间是否存在
        errorMsg = checkAttFileAndPeriodMatch(attFileBoId, perAttPeriodMap);
        // Same check as step 1.3, but a failure here ends with SETTLEMENTFAILED rather than
        // UNEXECUTED.
        checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED);
        if (checkErrorMsgIsEmpty) {
            return settleValidateResult;
        }

        // 1.7. 校验任职时，当前登录人员是否分管对应人事范围、档案考勤关联人员分配期间的 “考勤管理员负责组织”和人事范围
        errorMsg = super.checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId, currentFilePeriodReportList, settleCheckEntity.getSettleTaskReqVo(), true);
        // Permission problems end as UNEXECUTED rather than failed, like the discarded and
        // missing-period cases.
        checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED);
        if (checkErrorMsgIsEmpty) {
            return settleValidateResult;
        }

        // Cut mode unseals a single period; otherwise every period with storage status "1" or "3"
        // is unsealed.
        if (settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            // 1.8. 切割结算主键期间的解封执行规则功能开启时
            // 1.8.1 校验档案是否有当前切割结算主键期间的权限
            errorMsg = checkAttFileIfHasLatestStoragePeriodAuth(currentFilePeriodReportList, hasPerFileBoId);
            checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED);
            if (checkErrorMsgIsEmpty) {
                return settleValidateResult;
            }

            // 1.8.2 校验最晚入库期间的入库状态
            errorMsg = checkLatestStoragePeriodHasNotStore(currentFilePeriodReportList);
            checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED);
            if (checkErrorMsgIsEmpty) {
                return settleValidateResult;
            }

            // 1.8.3 取第一个最晚入库期间或临时未闭环期间，作为实际解封期间
            PerAttPeriodReport perAttPeriodReport = currentFilePeriodReportList.stream()
                    .filter(currentFilePeriodReport -> "1".equals(currentFilePeriodReport.getLastStoragePeriod())
                            || "3".equals(currentFilePeriodReport.getStorageStatus()))
                    .findFirst().orElse(null);

            // If no period is flagged last-stored "1" or has status "3", the map stays empty and
            // no real dates are set, yet the result still ends as settlement succeeded below.
            if (perAttPeriodReport != null) {
                periodReportObjectMap.put(perAttPeriodReport.getId(), Boolean.FALSE);

                // The real unseal range is that one period's own begin and end dates.
                settleValidateResult.setRealStartDate(perAttPeriodReport.getPerAttBeginDate());
                settleValidateResult.setRealEndDate(perAttPeriodReport.getPerAttEndDate());
            }
        } else {
            // 2. 切割结算主键期间的解封执行规则功能未开启时
            // 2.1  校验档案是否至少有一个期间的权限
            errorMsg = checkIfAtLeastHasOnePeriodAuth(perAttPeriodMap.get(attFileBoId), hasPerFileBoId);
            checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED);
            if (checkErrorMsgIsEmpty) {
                return settleValidateResult;
            }

            // 2.2 校验是否存在入库状态为1的期间
            errorMsg = checkAllPerPeriodHasBeenNotStorage(currentFilePeriodReportList);
            checkErrorMsgIsEmpty = checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED);
            if (checkErrorMsgIsEmpty) {
                return settleValidateResult;
            }

            // Example: periods with storage status "1", "2", "3" give a list of the first and
            // third. Step 2.2 has already required at least one status "1" period, so the list is
            // never empty here.
            List<PerAttPeriodReport> periodReports = currentFilePeriodReportList.stream()
                    .filter(report -> "1".equals(report.getStorageStatus()) || "3".equals(report.getStorageStatus()))
                    .collect(Collectors.toList());
            for (PerAttPeriodReport periodReport : periodReports) {
                periodReportObjectMap.put(periodReport.getId(), Boolean.FALSE);
            }
            // The selected periods, the result and the status map go to the inherited
            // post-processing, with false as the last argument.
            processingResultsAfterSuccessfulCutVerification(periodReports, settleValidateResult, periodReportObjectMap, false);
        }
        // Reached only when no check ended validation early.
        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        return settleValidateResult;
    }

    /**
     * 最晚入库期间的入库状态为2时返回错误提示，否则返回空串
     */
    private String checkLatestStoragePeriodHasNotStore(List<PerAttPeriodReport> currentFilePeriodReportList) {

        // Example: a period flagged last-stored "1" with storage status "2" lands in this list and
        // produces the error. The same period with status "1" or "3" does not.
        List<PerAttPeriodReport> frozenPeriodList = currentFilePeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod()))
                .filter(earliestNotStoragePeriod -> "2".equals(earliestNotStoragePeriod.getStorageStatus()))
                .collect(Collectors.toList());

        return frozenPeriodList.isEmpty() ? "" : AttSettleKDString.getPeriodToBeUnsealHasBeenSealErrorTips();
    }

    /**
     * Returns an empty string when at least one period has storage status "1"; an empty list, or
     * one holding only other statuses, yields the error tip.
     */
    private String checkAllPerPeriodHasBeenNotStorage(List<PerAttPeriodReport> currentFilePeriodReportList) {

        List<PerAttPeriodReport> storagePeriodList = currentFilePeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getStorageStatus()))
                .collect(Collectors.toList());

        return !storagePeriodList.isEmpty() ? "" : AttSettleKDString.getPeriodToBeFrozenHasBeenSealedErrorTips();
    }

}
