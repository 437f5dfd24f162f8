/*
 * Collects the keys shared by the attendance revision pages. These are page identifiers, operation
 * and action keys, field keys of the revision entry and its result page, cache keys, layout
 * container keys and ready-made query field lists. Some values appear under two names, such as
 * KEY_ATTITEM and KEY_ATTITEMINFO, or KEY_REVISIONSTARTDATE and REVISIONSTARTDATE. Renaming the
 * value of one leaves the other pointing at the old key.
 */
package kd.wtc.wtte.common.constants;

/**
 * 考勤修订:定义公共常量
 */
public interface RevisionCommonConstants {
    String PAGE_WTTE_REATTFILEBASEQUERY = "wtte_reattfilebasequery"; //考勤档案标准查询页面
    String PAGE_WTTE_REATTFILEBAQUERYLIST = "wtte_reattfilebaquerylist";
    /**
     * Holds the same "addbatch" string as RevisionConstants.BAR_ADDBATCH.
     */
    String OP_ADDBATCH = "addbatch";   //[批量生成]按钮
    String ACTIONID_TRIMBATCH = "trimbatch";  //修正操作的actionID

    String KEY_REVISIONSTARTDATE = "revisionstartdate";        //修订起始日期
    String KEY_REVISIONENDDATE = "revisionenddate";        //修订结束日期
    String KEY_ATTFILEBASE = "attfilebase";        //考勤档案标准
    /**
     * Dotted path from the attfilebase reference to its affiliateadminorg field; the other
     * attfilebase. paths below follow the same pattern.
     */
    String KEY_ATTFILEBASE_AFFORG = "attfilebase.affiliateadminorg";        //考勤档案标准.任职人事组织ID
    String CUSTOM_PARENT_F7_PROP = "custom_parent_f7_prop";        //标准F7
    String KEY_ATTITEM = "attitem";        //日考勤项目
    String KEY_ATTITEMTO = "attitemto";        //目标日考勤项目
    String KEY_VALUE = "value";        //数值

    String KEY_ITEMUNIT = "itemunit";        //单位
    /**
     * Reaches unit through the fbasedataid reference, while KEY_UNIT and KEY_ITEMUNIT name unit
     * fields directly.
     */
    String KEY_FBASEDATAID_UNIT = "fbasedataid.unit";        //单位
    String KEY_UNIT = "unit";        //单位
    String KEY_STARTDATE = "startdate";        //开始日期
    String KEY_ENDDATE = "enddate";        //结束日期
    String KEY_ATTITEMINFO = "attitem";        //日考勤项目
    String KEY_ATTFILEINFO = "attfile";    //考勤档案
    String  TOOLBAR_AP="toolbarap";
    String FLEX_BATCHFLEX="batchflex";
    String FLEX_SUBFLEX="subflex";
    String FLEX_BUTTONAP="buttonap";
    String  KEY_TARGETCONDITIONAP="targetconditionap";
    String FLEX_PERSON="personflex";
    /**
     * The four CACHE_ values are distinct keys; two equal keys in one cache map would overwrite
     * each other.
     */
    String CACHE_PERSON_PAGEID = "personpageid";
    String ADD = "add";
    String DELETE = "delete";
    String CACHE_ID = "person_id";
    String CACHE_PERSONMAP = "personMap";
    String CACHE_CHOOSE_PERSON = "chooseperson";

    String PAGE_WTTE_REVISIONRESULT = "wtte_revisionresult";  //修订结果页面
    String KEY_SUMNUM = "sumnum";  //操作总条数
    String KEY_FAILNUM = "failnum";  //生成失败条数
    String KEY_FAILDATA = "faildata";  //生成失败数据
    String KEY_PAGE = "page";  //提示信息
    String KEY_DATERANGE = "daterange";  //日期
    String KEY_ITEMNAME = "itemname";  //项目名称
    String KEY_FAILREASON = "failreason";  //失败原因
    String KEY_MOVEITEMNAME = "moveitemname";//被迁移项目
    String KEY_MOVEITEMTONAME = "moveitemtoname";//迁移到项目
    String KEY_MOVEVALUE = "movevalue";//迁移值
    String KEY_RESETVALUE = "resetvalue";//重置值

    String PAGE_WTTE_BATCHPERIODTRIM = "wtte_batchperiodtrim";//批量周期修正
    String PAGE_WTTE_BATCHPERIODMOVE = "wtte_batchperiodmove";//批量周期迁移
    String PAGE_WTTE_BATCHPERIODRESET = "wtte_batchperiodreset";//周期重置
    String PAGE_WTTE_PERIODTRIMITEMINFO = "wtte_periodtrimiteminfo";//周期修正项目信息
    String PAGE_WTTE_PERIODRESETITEMINFO = "wtte_periodresetiteminfo";//周期重置项目信息
    String PAGE_WTTE_PERIODMOVEITEMINFO = "wtte_periodmoveiteminfo";//周期迁移项目信息

    String  REVISIONENTRYID="revisionentryid";  //修订记录ID
    String  KEY_REVISIONTYPE="revisiontype";  //修订来源
    String  KEY_ADJUSTTYPE="adjusttype";  //调整类型
    /**
     * Equal to KEY_REVISIONSTARTDATE above, and REVISIONENDDATE and FAILREASON likewise repeat
     * KEY_REVISIONENDDATE and KEY_FAILREASON.
     */
    String  REVISIONSTARTDATE="revisionstartdate";  //修订开始日期
    String  REVISIONENDDATE="revisionenddate";  //修订结束日期
    String  FAILREASON="failreason";  //失败原因

    /**
     * These two paths are repeated with identical strings by KEY_ENTRYENTITY_STARTDATE and
     * KEY_ENTRYENTITY_ENDDATE further down.
     */
    String  ENTRYENTITY_STARTDATE="entryentity.startdate";  //考勤标准开始日期
    String  ENTRYENTITY_ENDDATE="entryentity.enddate";  //考勤标准结束日期

    String  KEY_ATTFILEBASE_BOID = "attfilebase.boid";//档案标准BOID
    String  KEY_ATTFILEBASE_NAME = "attfilebase.name";//档案标准名称
    String  KEY_ENTRYENTITY_ATTFILEBASE = "entryentity.attfilebase";//关联档案标准
    String  KEY_ATTFILEBASE_PERSON_ID = "attfilebase.attperson.id";//档案标准-人员ID
    /**
     * A comma-separated list with no spaces, naming three fields (startdate, enddate and boid) as
     * one selection string. A field is added by appending a comma and its name.
     */
    String  ATTFILE_QUERY_PROP = "startdate,enddate,boid" ;//考勤档案查询字段
    String  KEY_ATTITEM_BOID = "attitem.boid" ;//日考勤项目BOID
    String  KEY_ATTITEMTO_BOID = "attitemto.boid" ;//目标日考勤项目BOID
    String  KEY_ADJUST_DETAIL = "adjustdetail";//调整详情
    String  KEY_ENTRYENTITY_ID = "entryentity.id";//当前分录ID
    /**
     * Seven comma-separated field names, with id first, held as one selection string.
     */
    String  QUERY_ATTITEM = "id,unit,number,itemtype,isorginattitem,issave,enable";//考勤项目对象查询属性
    String  KEY_ATTFILEBASE_NUMBER = "attfilebase.number";//档案工号
    String  KEY_ORG_NUMBER = "org.number";//组织编码
    String  KEY_MANAGINGSCOPE = "managingscope";//任职经历
    String  KEY_JOB = "job";//岗位
    String  KEY_EMPGROUP = "empgroup";//人员业务组
    String  KEY_DEPENDENCY = "dependency";//所属关系
    String  KEY_DEPENDENCYTYPE = "dependencytype";//关系类型
    String  KEY_AGREEDLOCATION = "agreedlocation";//约定地点
    String  KEY_WORKPLACE = "workplace";//工作地点
    String  KEY_POSITION = "position";//人员岗位
    String  KEY_DATEFIELD = "datefield";//日期字段

    String  KEY_ENTRYENTITY_ATTFILEBASE_BOID = "entryentity.attfilebase.boid";//修订记录const-考勤档案标准boid
    /**
     * Walks from the entry entity through attitem and fbasedataid to boid, one dot per step.
     */
    String  KEY_ENTRYENTITY_ATTITEM_FBASEDATAID_BOID = "entryentity.attitem.fbasedataid.boid";//修订记录const-日考勤项目boid
    String  KEY_ENTRYENTITY_STARTDATE = "entryentity.startdate";//修订记录const-开始日期
    String  KEY_ENTRYENTITY_ENDDATE = "entryentity.enddate";//修订记录const-结束日期
}
