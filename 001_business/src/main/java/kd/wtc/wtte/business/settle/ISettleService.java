package kd.wtc.wtte.business.settle;

import java.util.List;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.business.settle.entity.SettleInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleSubTaskDataEntity;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * description: 结算相关服务
 *
 */
public interface ISettleService {

    /**
     * 结算校验
     *
     * @param taskDetail      考勤结算任务明细
     * @param settleCheckEntity 考勤结算数据校验对象
     * @return 结算校验结果
     */
    SettleValidateResult validate(SettleTaskDetail taskDetail, SettleCheckEntity settleCheckEntity);

    /**
     * 执行结算
     *
     * @param subTaskDataEntity 结算子任务数据实体
     */
    void executeSettle(SettleSubTaskDataEntity subTaskDataEntity);

    /**
     * 处理结算数据
     *
     * @param attTaskDetail 考勤结算任务明细
     * @param settleCheckEntity 校验对象
     * @return 考勤结算数据返回对象
     */
    List<SettleInfoEntity> executeSettleDetail(SettleTaskDetail attTaskDetail, SettleCheckEntity settleCheckEntity);

}
