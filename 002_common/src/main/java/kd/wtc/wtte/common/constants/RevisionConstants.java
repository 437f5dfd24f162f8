/*
 * Defines keys for the revision pages: toolbar keys prefixed BAR_, page identifiers, callback
 * keys, and the field keys of the batch entry grids and the flow editing page. Fields prefixed
 * with b, such as bstartdate, benddate, bitem and bvalue, are separate keys from their plain
 * counterparts startdate, enddate, item and value.
 */
package kd.wtc.wtte.common.constants;

/**
 * 考勤修订:定义基础常量
 */
public interface RevisionConstants {

    String BAR_TRIM="trim";
    String BAR_RESET="reset";
    String BAR_MOVE="move";
    String BAR_SHOWHIS="showhis";
    String PAGE_WTTE_REVISIONRESET = "wtte_revisionreset"; //修订页面
    /**
     * Uses hyphens where the page identifiers around it use underscores.
     */
    String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";
    String PAGE_WTTE_REVISIONENTRYHIS = "wtte_revisionentry"; //查询修订记录历史页面
    String PAGE_WTTE_REVISIONRESETBATCH = "wtte_revisionresetbatch";//批量重置
    String PAGE_WTTE_REVISIONTRIM = "wtte_revisiontrim";//修订页面
    String PAGE_WTTE_REVISIONTRIMBATCH = "wtte_revisiontrimbatch"; //批量生成页面
    /**
     * There are two distinct callback keys: "batchGen" here, and REVISION_CALLBACK_KEY, whose
     * value repeats its own name. A handler must compare against the one the caller set.
     */
    String CALLBACK_KEY = "batchGen";  //相应修订回调的Key
    String REVISION_CALLBACK_KEY = "REVISION_CALLBACK_KEY";  //相应修订回调的Key
    String PAGE_WTTE_REVISIONMOVE = "wtte_revisionmove";   //单人迁移页面
    String PAGE_WTTE_REVISIONMOVEBATCH = "wtte_revisionmovebatch";   //批量迁移页面
    /**
     * Same value as RevisionCommonConstants.OP_ADDBATCH.
     */
    String BAR_ADDBATCH = "addbatch";   //[批量生成]按钮
    String BAR_OK = "btnok";

    /** 修订范围批量单据体字段 **/
    String FIELD_ITEMUNIT = "itemunit";    //偏移周期
    String FIELD_ITEM = "item";    //基准项目
    String FIELD_BEMOVEITEM = "bemoveitem";
    /**
     * bbemoveitem puts one more b in front of bemoveitem, giving a separate key.
     */
    String FIELD_BBEMOVEITEM = "bbemoveitem";
    String  FIELD_BTRIMTYPE = "btrimtype";    //修正类型
    String FIELD_UNIT = "unit";

    /** 批量修正范围单据体字段 **/
    String FIELD_ATTPERSON = "attperson";
    String FIELD_PERSON_NUMBER = "personnumber";
    String FIELD_ORG = "org";
    String FIELD_COMPANY = "company";
    String FIELD_STARTDATE = "startdate";
    String FIELD_ENDDATE = "enddate";
    String FIELD_MANAGINGSCOPE = "managingscope";
    String FIELD_POSITION = "position";
    String FIELD_JOB = "job";
    String FIELD_ADMINORG = "adminorg";
    String FIELD_AGREEDLOCATION = "agreedlocation";
    String FIELD_AFFILIATEADMINORG = "affiliateadminorg";
    String FIELD_DEPENDENCY = "dependency";
    String FIELD_WORKPLACE = "workplace";
    String FIELD_EMPGROUP = "empgroup";
    String FIELD_DEPENDENCYTYPE = "dependencytype";
    String OPTION_ADDPERSON = "addperson";

    /** 智能流编辑页面修订相关字段 **/
    String FIELD_ATTFILEAUTH = "attfileauth";    //考勤档案权限
    String FIELD_BSTARTDATE = "bstartdate";    //辅助开始日期
    String FIELD_BENDDATE = "benddate"; //辅助结束日期
    String FIELD_BITEM = "bitem"; //辅助项目
    String FIELD_BVALUE = "bvalue"; //辅助数值
    String MESSAGE = "message";    //提示信息
    String FIELD_VALUE = "value";    //数值
    /**
     * FIELD_ATTFILEIDS is the plural key and is distinct from FIELD_ATTFILE below.
     */
    String FIELD_ATTFILEIDS="attfileids";
    String FIELD_ATTFILE="attfile";
    String FIELD_REVISION="revision";
    /** 批量调整单体相关字段**/
    String  ENTRY_SUBENTRYENTITY="subentryentity";    //单据体
}
