package kd.wtc.wtte.common.constants;

/**
 * 核算任务导出常量：考勤核算与定额核算的任务明细导出共用。
 * 实现者取用的列、文件名等均在各自服务中声明，此处不再重复声明。
 */
public interface ExportTaskConstants {
}
