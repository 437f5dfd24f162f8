package kd.wtc.wtte.common.vo.viewcalsteps;

/**
 * 考勤计算相关常量
 */
public interface CalAttendanceConstants {

    /**
     * 考勤计算实体编码
     */
    String WTTE_COMPUTETIME = "wtte_computetime";

    /**
     * 原始考勤项目编码字段
     */
    String TIME_ORGINATTITEMCODE = "orginattitemcode";

    /**
     * 计算考勤项目编码字段
     */
    String TIME_CALATTITEMCODE = "calattitemcode";

}
