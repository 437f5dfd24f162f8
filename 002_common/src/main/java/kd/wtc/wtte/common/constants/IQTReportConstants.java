/*
 * Supplies the keys for leave report pages. CON_ prefixed names are for filter controls, FIELD_
 * prefixed names are for data fields, and the remaining strings are values those filters compare
 * against. A filter and its field often pair by prefix, such as con_org with org and con_adminorg
 * with adminorg.
 */
package kd.wtc.wtte.common.constants;

/**
 * 假期报表通用常量类
 */
public interface IQTReportConstants {
    /**
     * 期间
     */
    String CON_ATTPERIOD = "con_attperiod";
    /**
     * 期间.ID
     */
    String FIELD_ATTPERIODDOTID = "attperiod.id";
    /**
     * 机制名称ID
     */
    String FIELD_ATTITEMNAMEID = "attitemname.id";
    /**
     * 日期
     */
    String FIELD_OWNDATE = "owndate";
    /**
     *组织
     */
    String CON_ORG = "con_org";

    String FIELD_ORG = "org";
    /**
     *人事组织
     */
    String CON_ADMINORG = "con_adminorg";
    String FIELD_ADMINORG = "adminorg";
    /**
     *人员
     */
    String CON_ATTPERSON = "con_attperson";
    String FIELD_PERSONID = "personid";
    String FIELD_PERSONIDDOTID = "personid.id";
    /**
     * 考勤档案
     */
    String FIELD_ATTFILEID = "attfileid";
    /**
     * 假期档案
     */
    String FIELD_ATTFILEBO = "attfilebo";
    /**
     * Joins path parts; for example, FIELD_PERSONID + DOT + "id" gives "personid.id", the same
     * string as FIELD_PERSONIDDOTID.
     */
    char DOT = '.';
    /**
     * Uses an underscore rather than DOT before id, so joining parts with DOT never produces this
     * key.
     */
    String FIELD_ATTFILEVID_ID = "attfilevid_id";
    /**
     * 查看假期报表
     */
    String FIELD_SHOWHISTORY = "showhistory";

    /**
     * 查看假期汇总表
     */
    String FIELD_SHOWSUMHISTORY = "showsumhistory";

    /**
     * 查看假期计算
     */
    String FIELD_SHOWCALCULATE = "showcalculate";
    /**
     * 查看假期详情
     */
    String FIELD_SHOWDETAILS = "showdetails";
    /**
     * 版本信息
     */
    String FIELD_VERSIONID = "versionid";

    /**
     * 开始日期
     */
    String CON_BEGINDATE = "con_begindate";

    /**
     * 结束日期
     */
    String CON_ENDDATE = "con_enddate";

    /**
     * 消耗年份
     */
    String CON_USEYEAR = "con_useyear";
    /**
     * 生成年份
     */
    String CON_GENYEAR = "con_genyear";
    /**
     *假期类型
     */
    String CON_QTTYPE = "con_qttype";
    /**
     *任职人事组织
     */
    String CON_AFFILIATEADMINORG = "con_affiliateadminorg";
    /**
     *人员业务组
     */
    String CON_EMPGROUP = "con_empgroup";
    /**
     *本期增加、本年增加
     */
    String OWN_VALUE = "ownvalue";
    /**
     *生成总量
     */
    String USABLE_VALUE = "usablevalue";
    /**
     *冻结
     */
    String FREEZE_VALUE = "freezevalue";
    /**
     *扣减
     */
    String USED_VALUE = "usedvalue";

    /**
     *撤销冻结
     */
    String USEOD_VALUE = "useodvalue";
    /**
     *领用额度
     */
    String CANBEOD_VALUE = "canbeodvalue";

    /**
     *剩余额度
     */
    String PAST_VALUE = "pastvalue";

    /**
     *折算额度
     */
    String CDED_VALUE = "cdedvalue";
    // 过滤项判断用
    String VALUE_ONE = "1";
    /**
     * VALUE_ONE shares the string "1" with ITEMTYPE_REALITEM, so a raw value alone cannot show
     * which meaning was intended.
     */
    String VALUE_TWO = "2";
    /**
     * Item type codes are the strings "0" and "1" and must be compared with equals.
     */
    String ITEMTYPE_ORGINITEM = "0";
    String ITEMTYPE_REALITEM = "1";
    // 参数-parentIds
    String STR_PARENTIDS = "parentIds";


}
