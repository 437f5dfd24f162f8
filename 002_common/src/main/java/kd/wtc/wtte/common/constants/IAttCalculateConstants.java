package kd.wtc.wtte.common.constants;

/**
 * 考勤核算常量：核算任务、核算结果与核算明细页面共用。
 * 实现者取用的参数名均以字面量写在各自页面中，此处不再重复声明。
 */
public interface IAttCalculateConstants {
}
