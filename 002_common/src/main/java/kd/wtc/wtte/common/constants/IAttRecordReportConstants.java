package kd.wtc.wtte.common.constants;

/**
 * 考勤记录报表常量
 */
public interface IAttRecordReportConstants {
}
