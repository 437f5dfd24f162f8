package kd.wtc.wtte.business.settle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;

/**
 * description: 考勤结算校验
 *
 *
 */
public interface ISettleValidateService {

    /**
     * 当前考勤档案和期间是否匹配
     *
     * @param attFileId       考勤档案id
     * @param perAttPeriodMap 考勤档案和期间映射关系
     * @return 校验不通过提示
     */
    String checkAttFileAndPeriodMatch(long attFileId, Map<Long, List<PerAttPeriodReport>> perAttPeriodMap);

    /**
     * 选中的考勤档案最早未入库期间是否在当前期间前
     *
     * @param earliestNoStoragePeriod 当前档案最早未入库期间
     * @return 校验不通过提示
     */
    String getAttFileIfHasEarliestNotStoragePeriod(PerAttPeriodReport earliestNoStoragePeriod);

    /**
     * 选中的考勤档案最近已入库期间是否在当前期间后
     *
     * @param latestStoragedPeriod 当前档案最近已入库期间
     * @param isContinuousPeriod   是否连续期间
     * @return 校验不通过提示
     */
    String getAttFileIfHaslatestStoragedPeriod(PerAttPeriodReport latestStoragedPeriod, boolean isContinuousPeriod);

    /**
     * 当前期间是否为考勤档案最早未入库期间
     *
     * @param periodList     期间列表
     * @param earliestPeriod 最早未入库期间
     * @return 校验不通过提示
     */
    String checkSelectedPeriodIfEarliestNotStoragePeriod(List<PerAttPeriodReport> periodList, PerAttPeriodReport earliestPeriod);

    /**
     * 当前期间是否为考勤档案最近已入库期间是否在当前期间后
     *
     * @param periodList  期间列表
     * @param lastedPeriod 最近已入库期间
     * @param isContinuousPeriod 是否连续期间
     * @return 校验不通过提示
     */
    String getSelectedPeriodIsLatestStoredPeriod(List<PerAttPeriodReport> periodList, PerAttPeriodReport lastedPeriod, boolean isContinuousPeriod);

    /**
     * 档案期间权限校验
     *
     * @param periodList  期间列表
     * @param authAttFileIds 权限档案id集合
     * @return 校验不通过提示
     */
    String checkIfAtLeastHasOnePeriodAuth(List<PerAttPeriodReport> periodList, Set<Long> authAttFileIds);

    /**
     * 第一个未入库期间是否有权限
     *
     * @param periodList  期间列表
     * @param authAttFileIds 档案id集合
     * @return 校验不通过提示
     */
    String checkAttFileIfHasEarliestNotStoragePeriodAuth(List<PerAttPeriodReport> periodList, Set<Long> authAttFileIds);

    /**
     * 档案组是否存在最近已入库期间
     *
     * @param periodList  期间列表
     * @param authAttFileIds 档案id集合
     * @return 校验不通过提示
     */
    String checkAttFileIfHasLatestStoragePeriodAuth(List<PerAttPeriodReport> periodList, Set<Long> authAttFileIds);

    /**
     * 考勤档案是否是停用的
     *
     * @param attBoId 考勤档案bo id
     * @param discardFileBoIds 已停用档案上的boid
     * @return 校验不通过提示
     */
    String checkAttFileIsDiscard(long attBoId, Set<Long> discardFileBoIds);
}
