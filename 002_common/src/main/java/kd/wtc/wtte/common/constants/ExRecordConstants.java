/*
 * Lists entity names and field keys for exception records, their history and confirmation, related
 * application bills, shifts and exception processes, plus a few boxed index numbers.
 */
package kd.wtc.wtte.common.constants;

/**
 * description: 异常记录的常量
 */
public interface ExRecordConstants {

    // 异常记录实体
    String WTTE_EXRECORD = "wtte_exrecord";
    // 异常记录-历史
    String WTTE_EXRECORDHIS = "wtte_exrecordhis";
    // 异常记录确认
    String WTTE_EXRECORDCONFIRM = "wtte_exrecordconfirm";
    // 异常确认
    String EX_CONFIRM = "exconfirm";
    // 人员
    String PERSON_ID = "personid";
    // 请假申请单实体
    String LEAVE_APPLY = "wtabm_vaapply";
    // 加班申请单实体
    String OVERTIME_APPLY = "wtom_overtimeapplybill";
    // 出差申请单实体
    String BUS_TRIP = "wtam_busitripbill";
    // 补卡申请单实体
    String SUPPLE_APPLY = "wtpm_supsignpc";
    // 确认状态
    String CONFIRM_STATUS = "confirmstatus";
    //班次
    String WTBD_SHIFT = "wtbd_shift";
    // 异常流程
    String WTP_EXPROCESS = "wtp_exprocess";
    // 异常流程分录
    String EX_ENTITY= "entryentity";
    //动作
    String ACTION = "action";
    //异常流程单据ID
    String EX_PROCESS_PKID = "exprocessid_id";
    //班次名称
    String SHIFT_VID_NAME = "shiftvid_name";
    //班次ID
    String SHIFT_VID = "shiftvid_id";
    //操作
    String OPERATION = "operation";
    //第一个寻找的操作
    String OPERATION_ONE = "operationone";
    //第二个寻找的操作
    String OPERATION_TWO = "operationtwo";
    //第三个寻找的操作
    String OPERATION_THREE = "operationthree";
    //第四个寻找的操作
    String OPERATION_FOUR = "operationfour";
    //是否当前版本
    String CURRENT_VERSION = "iscurrentversion";
    // BOID
    String BOID = "boid";
    //考勤项目
    String ATT_ITEM = "attitem";
    //考勤项目ID
    String ATT_ITEM_ID = "attitemid.id";
    //添加异常类型
    String EX_ATTRIBUTE = "exattribute";
    /**
     * The bare key sits beside the dotted paths exattributeid.id and exattributeid.number below;
     * each is a different string, so they are not interchangeable.
     */
    String EX_ATTRIBUTEID = "exattributeid";
    //异常类型ID
    String EX_ATTRIBUTE_ID = "exattributeid.id";
    //异常类型编码
    String EX_ATTRIBUTE_NUMBER = "exattributeid.number";

    //基础资料ID
    String BASE_DATA_ID = "fbasedataid_id";
    /**
     * The underscore form BASE_DATA_ID above and this bare key are distinct strings, as are
     * personid.id and personid_name below.
     */
    String BASE_DATA_DYN = "fbasedataid";
    //人员字段
    String PERSON_NAME="personid.name";
    String PERSONID_ID="personid.id";
    String PERSONID_NAME="personid_name";
    String PERSON_NUMBER="personid.number";

    String PUNCHCARDPAIR="punchcardpair";
    //考勤日期
    String RECORDDATE="recorddate";
    /**
     * Id and version keys for the attendance item, distinct from the dotted ATT_ITEM_ID path
     * attitemid.id above.
     */
    String ATTITEMID="attitemid";
    String ATTITEMVID="attitemvid";
    //催办次数
    String URGINGCOUNT="urgingcount";
    //确认人
    String CONFIRMPEOPLE="confirmpeople";
    //确认时间
    String CONFIRMTIME="confirmtime";
    //确认状态
    String CONFIRMSTATUS="confirmstatus";
    //打卡点
    String PUNCHCARDPOINT="punchcardpoint";
    //计算版本
    String CALVERSION="calversion";

    String ATTITEMVALUE="attitemvalue";

    String EXRECORDCONFIRMID="exrecordconfirmid";

    /**
     * Declared as Integer, not int, so these are not compile-time constants: they are boxed when
     * the interface is initialised and are not inlined. Autoboxed values from -128 to 127 come
     * from the Integer cache, so == happens to work for 0 to 4, but equals is the reliable test.
     */
    Integer NUMBER_OF_INITSIZE_FOUR = 4;
    Integer NUMBER_OF_INDEX_ONE = 1;
    Integer NUMBER_OF_INDEX_TWO = 2;
    Integer NUMBER_OF_INDEX_THREE = 3;
    Integer NUMBER_OF_INDEX_ZERO = 0;
    //异常处理流程
    String EXPROCESSID="exprocessid";
    //班次ID/号
    String SHIFTID="shiftid";
    //考勤项目单位
    String TIME_UNIT="timeunit";
    //源考勤项目
    String ORIGINITEM_VID = "originitemvid" ;
    //转数据类型
    String DATA_TYPE="datatype";
    //班次
    String DATA_TYPE_1 = "1";
    //分钟
    String DATA_TYPE_2 = "2";
    //加班
    String OT = "ot";
    //请假
    String VA = "va";
    //出差
    String TP = "tp";
    //补卡
    String AD = "ad";
    //催办
    String URGING = "urging";

    /**
     * Built from two String constants with +, so it is itself a compile-time constant with the
     * value exprocessid.boid.
     */
    String EXPROCESSID_BOID = EXPROCESSID + "." + BOID;
    //异常处理结果申请单类型
    String EXHANDLEBILLTYPE = "exhandlebilltypeid";
    //排班日期
    String SHIFTDATE = "shiftdate";
    //考勤档案版本id
    String KEY_ATTFILEVID = "attfilevid";
    //考勤档案id
    String KEY_ATTFILEID = "attfileid";
    String KEY_EXURGINGRECORD = "exurgingrecord";
}
