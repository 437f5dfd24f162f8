/*
 * Gathers the string keys for daily attendance detail pages. These include plain field names and
 * dotted paths that reach a subfield of a referenced object. Some are prefixes ending in a dot,
 * which callers complete by appending a field name. Nested interfaces hold state codes, column
 * value sources and list filter keys. Several constants share one value, so a switch or map keyed
 * on these strings cannot tell them apart.
 */
package kd.wtc.wtte.common.constants;

/**
 * 每日考勤明细常量类
 */
public interface IDetailsDayConst {

    /**
     * 字段值统一前缀
     */
    String BASE = "attmain.";
    String ATTPERINFID = "personid";//考勤档案人员
    String ATTPERINFNAME = "personid.name";//考勤档案人员姓名
    String ATTPERINFNUMBER = "personid.number";//考勤档案人员工号
    String ATTPERINF_ID = "personid.id";
    String ATTFILEID = "attfileid";//考勤档案
    String FILE_BOID = "attfileid.boid";//考勤档案BOID
    String PERSONID = "personid.personid_id";//人员主键
    String OWNDATE = "owndate";//考勤日期
    String VERSIONID = "versionid";//考勤日明细版本



    String FROZEN = "frozen";//是否冻结
    String FROZENERID = "frozenerid";//冻结人
    String FROZENTIME = "frozentime";//冻结时间
    String LOCK = "lock";//是否锁定
    String LOCKERID = "lockerid";//锁定人
    String LOCKTIME = "locktime";//锁定时间
    String CONFIRM = "confirm";//是否确认
    String CONFIRMERID = "confirmerid";//确认人
    String CONFIRMTIME = "confirmtime";//确认时间
    String STORAGE = "storage";//是否统计
    String STORAGEERID = "storageerid";//统计人
    String STORAGETIME = "storagetime";//统计时间
    String ORGID = "orgid";//主职组织
    String COMPANYID = "company";//主职公司
    String DEPARTMENTID = "department";//主职部门
    String PERATTPERIODID = "perattperiodid";//考勤期间
    String PERIODNAME = "perattperiodid.name";//考勤期间名称
    String PERATBEGINDATE = "perattperiodid.begindate";//考勤期间起始日期
    String PERATENDDATE = "perattperiodid.enddate";//考勤期间截止日期
    String PERPERIODBEGINDATE = "perperiodbegindate";//期间起始天
    String PERPERIODENDDATE = "perperiodenddate";//期间结束天
    String SEQ = "seq";//序号
    /**
     * Shares its value with FieldSourceType.FIELDSOURCETYPE_OPERATION, and SORTTYPE below likewise
     * matches FIELDSOURCETYPE_SORTTYPE.
     */
    String OPERATION = "operation";//操作
    String DAILYRECORD = "dailyrecord";//每日考勤项目明细
    String ROWTYPE = "rowtype";//行类型

    String VIEWRECORDSUM = "viewrecordsum";//是否浏览汇总表记录
    String ATTPERINF = "attperinf";
    String VIEWDETAILS = "viewDetails";
    String COMPANYVID = "companyvid";
    String POSITIONVID = "positionvid";
    String JOBVID = "jobvid";
    String DEPARTMENTVID = "departmentvid";
    String FIELDTYPE = "fieldtype";
    String ISHYPERLINK = "ishyperlink";
    String FREEZE = "freeze";
    String ISHIDE = "isHide";
    String FIELDSOURCETYPE = "fieldSourceType";
    String FIELD_LONGNUMBER = "longnumber";
    String FIELD_SORTVALUE = "sortvalue";
    String CON_SHOWPLAN = "con_showplan";
    String INFO = "info";
    String FIELDVALUE = "fieldvalue";
    String FIELDSOURCE = "fieldsource";
    String DISPLAYNAME = "displayname";
    String FIELDNAME = "fieldname";

    String DISPLAYENTRYENTITY = "displayentryentity";
    String SORTENTRYENTITY = "sortentryentity";

    /**
     * Same value as ATTPERINFNUMBER, so both constants resolve to the one "personid.number" path.
     */
    String PERSON_NUMBER = "personid.number";//人员工号
    String WORKINGYEAR = "servicelen";//工龄
    String ONBOARDYEAR = "entservicelen";//司龄
    String AGREEDLOCATION = "agreedlocation";//指定地点
    String PARENT_NUMBER = "parent.number";
    String SORTTYPE = "sorttype";
    /**
     * Ends in a dot so a field name can be appended directly; for example, this plus "name" gives
     * "personid.depempjob.name".
     */
    String PERSONID_DEPEMPJOB = "personid.depempjob.";//主职人员岗位
    String PERSONID_MANAGINGSCOPE = "personid.managingscope.";//管理业务范围
    //用于创建数据集
    String DOTPERSONID = "personid.";
    String DOTDAILYDETAILS = "dailydetails.";
    String ATTFILEBASE = "attfilebase";
    String ATTFILEVID = "attfilevid";
    String CON_ADMINORG = "con_adminorg";//过滤条件-人事组织
    String CON_AFFILIATEADMINORG = "con_affiliateadminorg"; //过滤条件-任职人事组织
    String CON_EMPGROUP = "con_empgroup";//过滤条件-人员业务组
    String CON_ORG = "con_org";//过滤条件-行政组织
    String DATASOURCE = "datasource";//数据源
    String ATT_PERATT_PERIODID = "attperattperiodid"; //考勤期间
    String ORGID_ID = "orgid.id";
    /**
     * Equals BASE followed by ORGID_ID, that is "attmain." + "orgid.id", so the three constants
     * must change together.
     */
    String ATTMAIN_ORGID_ID = "attmain.orgid.id";

    /**
     * 管理业务范围和实际部门年终关账状态
     */
    interface AttState {
        /**
         * The codes are strings, so compare them with equals; ALL is "0" and the other three run
         * from "1" to "3".
         */
        String ALL = "0"; // 全部
        String YES = "1"; // 已完成
        String NO = "2"; // 未完成
        String PART_YES = "3"; // 部分完成
    }

    /**
     * 考勤列表取值方式
     */
    interface FieldSourceType {
        /**
         * Each value tags where a list column takes its data from. OPERATION and SORTTYPE in the
         * outer interface carry the same strings as the operation and sorttype entries below.
         */
        String FIELDSOURCETYPE_ATTITEM = "attiem";// 日考勤项目
        String FIELDSOURCETYPE_MANAGINGSCOPE = "managingscope";// 任职经历
        String FIELDSOURCETYPE_DEPEMPJOB = "depempjob";// 主职人员岗位信息
        String FIELDSOURCETYPE_WTTEINFO = "wtteinfo";// 考勤档案考勤组信息
        String FIELDSOURCETYPE_NORMAL = "normal";// 普通日考勤字段
        String FIELDSOURCETYPE_SORT = "sort";// 日考勤排序字段
        String FIELDSOURCETYPE_OPERATION = "operation";// 操作列
        String FIELDSOURCETYPE_IGNORE = "ignore";//忽略字段
        String FIELDSOURCETYPE_SORTTYPE = "sorttype";// 单据排序类型
    }

    /**
     * 每日考勤明细列表常量类
     */
    interface IDailyDetailsListConst {
        String KEY_ATTPERIODENTRY = "attperiodentry";// 考勤期间
        /**
         * Same value as the outer ORGID, and KEY_CON_SHOWPLAN below matches CON_SHOWPLAN, so
         * either constant names the same control.
         */
        String KEY_ORGID = "orgid";// 主职组织
        String KEY_COMPANY = "company";// 公司
        String KEY_DEPARTMENT = "department";// 任职部门
        String KEY_OWNDATESTART = "owndatestart";// 考勤起始日期
        String KEY_OWNDATEEND = "owndateend";// 考勤截止日期
        String KEY_CON_SHOWPLAN = "con_showplan";// 查看模版
    }

}
