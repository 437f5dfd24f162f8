/*
 * Holds dotted name paths for organization and group columns, plus the date field key, for one
 * list page.
 */
package kd.wtc.wtte.common.constants;

/**
 * 未评估计划列表页面常量类
 */
public interface NotEvaQueryListConstants {

    String EMPPOSORGREL_ADMINORG_NAME = "empposorgrel.adminorg.name";

    String AFFILIATEADMINORG_NAME = "affiliateadminorg.name";

    String EMPGROUP_NAME = "empgroup.name";

    /**
     * 生效日期
     */
    String DATE_RANGE = "firstbsed";
}
