/*
 * Holds entity names and keys for exception urging: templates, the urging user, the send
 * operation, failure text, callback ids and result counts.
 */
package kd.wtc.wtte.common.constants;

/**
 * description: 异常催办常量类
 */
public interface ExUrgingConstants {

    /**
     * Four entity names share the wtte_exurging prefix and differ only in their suffix.
     */
    String WTTE_EXURGING = "wtte_exurging";
    String WTTE_EXURGINGRESULT = "wtte_exurgingresult";
    String WTTE_EXURGINGTEMRECORD = "wtte_exurgingtemrecord";
    String WTTE_EXURGINGRECORD = "wtte_exurgingrecord";
    /**模板场景*/
    String TPLSCENE = "tplscene";
    /**消息模板*/
    String MSGTEMPLATE = "msgtemplate";
    /**催办人id*/
    String URGINGUSERID = "urginguserid";
    /**传回任务实体数据的标识参数*/
    String CUSTOM_ID_LIST = "exrecord_to_urge_id";
    /**发送*/
    String OP_SEND = "send";
    /**查询条件考勤档案*/
    String ATTFILEBOID="attfileboid";
    /**失败原因*/
    String FAILREASON = "failreason";
    /**提示框*/
    String TIPS = "tips";
    /**异常催办关闭回调标识*/
    String URGING_ACTIONID = "op_urging_close_back";

    /**
     * Result keys for the sum, failures, successes and the full data set; they are plain names,
     * and nothing here relates the three counts.
     */
    String KEY_SUMNUM = "sumnum";
    String KEY_FAILNUM = "failnum";
    String KEY_SUCCESSNUM = "successnum";
    String KEY_ALLDATA = "alldata";

    /**
     * 异常类别
     */
    String EXTYPEID = "extypeid";
    /**
     * 异常日期
     */
    String EXDATE = "exdate";
    /**
     * 异常类别名称
     */
    String EXTYPENAME = "extypename";
}
