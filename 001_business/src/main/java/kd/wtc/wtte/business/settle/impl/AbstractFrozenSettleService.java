/*
 * Runs the checks shared by the freeze-type settlements for one task detail, in a fixed order, and
 * stops at the first failure. Each check from AbstractSettleService returns an error text, which
 * checkErrorMsgIsEmpty receives together with the status a failure at that step carries; a true
 * result ends validation. A detail that passes every check comes back with no status, which
 * subclasses test before running their own checks. The method also fills the protected fields for
 * the current file and its periods and creates an empty period status map, which subclasses read
 * afterwards, so each instance holds per-call state and validate must run before that state is
 * used.
 */
package kd.wtc.wtte.business.settle.impl;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * description: 冻结类结算(冻结、解冻)的通用校验, 校验通过时结果状态为空, 子类在此基础上继续校验
 */
public abstract class AbstractFrozenSettleService extends AbstractSettleService {

    /**
     * 当前校验的错误信息
     */
    protected String errorMsg;
    /**
     * 当前档案boId
     */
    protected long attFileBoId;
    /**
     * 档案和期间映射关系
     */
    protected Map<Long, List<PerAttPeriodReport>> perAttPeriodMap;
    /**
     * 当前档案的期间
     */
    protected List<PerAttPeriodReport> currentFilePeriodReportList;
    /**
     * 期间id和结算状态
     */
    protected Map<String, Object> periodReportObjectMap;

    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        SettleValidateResult settleValidateResult = new SettleValidateResult();
        SettleTaskReqVo settleTaskReqVo = settleCheckEntity.getSettleTaskReqVo();
        attFileBoId = settleTaskDetail.getAttFileBoId();
        perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        // Null when the map has no entry for this file; the later checks receive it as is.
        currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);
        // A fresh map on every call, so statuses from the previous detail do not carry over.
        periodReportObjectMap = Maps.newHashMapWithExpectedSize(16);

        // 任务是否处于执行状态
        errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
        // A file already running in another task fails settlement, and this check runs before all
        // others.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // 是否失效
        errorMsg = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
        // A discarded file, and a file outside the selected periods, are left unexecuted rather
        // than failed.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // 所选人员在所选期间内范围内
        errorMsg = checkAttFileAndPeriodMatch(attFileBoId, perAttPeriodMap);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // 最早未入库期间
        PerAttPeriodReport earliestNoStoragePeriod = settleCheckEntity.getEarliestNoStoragePeriodMap().get(attFileBoId);
        errorMsg = getAttFileIfHasEarliestNotStoragePeriod(earliestNoStoragePeriod);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // Both branches only set errorMsg, and the check after them reports either failure as
        // unexecuted; only a wrong period in cut mode is reported as failed.
        if (settleTaskReqVo.isBeSettleCut()) {
            // 所选期间须为最早未入库期间, 且有其权限
            errorMsg = checkSelectedPeriodIfEarliestNotStoragePeriod(currentFilePeriodReportList, earliestNoStoragePeriod,
                    settleTaskReqVo.getSettleTypeEnum());
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
                return settleValidateResult;
            }
            errorMsg = checkAttFileIfHasEarliestNotStoragePeriodAuth(currentFilePeriodReportList, settleCheckEntity.getHasPerFileId());
        } else {
            // 至少有一个期间的权限
            errorMsg = checkIfAtLeastHasOnePeriodAuth(currentFilePeriodReportList, settleCheckEntity.getHasPerFileId());
        }
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // 管理组织匹配和期间匹配
        errorMsg = checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId, currentFilePeriodReportList, settleTaskReqVo, false);
        // The last check's outcome is returned either way: a failure leaves its status on the
        // result, a pass leaves the status empty.
        checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED);
        return settleValidateResult;
    }
}
