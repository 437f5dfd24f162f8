/*
 * Lists entity numbers and field keys for editing leave details. Entity numbers with wtte_ and
 * wtp_ prefixes come first, followed by field names and dotted paths into the leave type and
 * attendance file references. Several keys repeat under two names. Some constants share a name
 * with a constant of a different value in IQuotaDetailConstants.
 */
package kd.wtc.wtte.common.constants;

/**
 * 假期明细修改常量类
 */
public interface QTDetatilConstants {
    /**
     * 假期明细修改
     */
    String QTDETAIL_MDFY ="wtte_quotadetailmdfy";
    /**
     * 假期档案调整单明细
     */
    String WTP_QTLINEDETAIL ="wtp_qtlinedetail";
    /**
     * 假期明细扩展
     */
    String QTDETAIL_EXTENSION ="wtte_qtdetailextension";
    /**
     * 假期明细结转记录
     * 试用期假期
     */
    String WTTE_QTDETAILCARRYAJ ="wtte_qtdetailcarryaj";
    /**
     * 考勤档案 标准
     */
    String WTP_ATTFILEBASE ="wtp_attfilebase";
    String QTDETAILID_ID = "qtdetailid.id";
    String QTDETAILID = "qtdetailid";
    String QTDETAILID_VIEW = "qtdetailidview";
    /**
     * The qttype and qttypeid paths reach the same subfields, gentype and name, through two
     * different reference fields.
     */
    String QTTYPE_GENTYPE = "qttype.gentype";
    String QTTYPE_NAME = "qttype.name";
    String QTTYPEID_GENTYPE = "qttypeid.gentype";
    String QTTYPEID_UNIT = "qttypeid.unit";
    String QTTYPEID_NAME = "qttypeid.name";
    String DETAILNUM = "detailnum";
    // 假期类型ID
    String QTTYPEID = "qttypeid";
    String QTTYPEID_ID = "qttypeid.id";
    String QTTYPE = "qttype";
    String QTTYPE_ID = "qttype.id";
    // 考勤档案
    String ATTFILEID = "attfileid";
    /**
     * KEY_ATTFILE_ID below holds the same "attfileid.id" string.
     */
    String ATTFILEID_ID = "attfileid.id";
    String ATTFILEID_BOID = "attfileid.boid";
    String ATTFILEID_NUM = "attfileid.number";
    String CROSSDAY= "crossday";
    String DETAILNAME = "detailname";
    // 续延年
    String QUERYYEAR = "queryyear";
    // 续延月
    String QUERYMONTH = "querymonth";
    // 生效日期
    String GENSTARTDATE = "genstartdate";
    // 失效日期
    String GENENDDATE = "genenddate";
    // 开始日期
    String USESTARTDATE = "usestartdate";
    // 结束日期
    String USEENDDATE = "useenddate";
    /**
     * KEY_PERIODCIRCLE_ID and KEY_CROSS_END_DATE below differ in value from the constants of the
     * same names in IQuotaDetailConstants ("periodcircleid" and "crossenddate"). Which interface
     * is imported therefore decides the key.
     */
    String SOURCE = "source";
    // 假期生成周期ID
    String KEY_PERIODCIRCLE_ID = "periodcircleid.id";
    // 假期生成周期
    String KEY_PERIODCIRCLE = "periodcircleid";
    // 周期时长
    String KEY_PERIODNUM = "periodnum";
    // 考勤档案ID
    String KEY_ATTFILE_ID = "attfileid.id";
    // 跨年结束时间 标识
    String KEY_CROSS_END_DATE = "genvalueid.crossenddate";
    String DELAYUSEDATE = "delayusedate";
    String DELAYMETHOD = "delaymethod";

    String QTDETAILSCOPE = "qtdetailscope";

    String NUMBER = "number";
    String NAME = "name";
    /**
     * The lowercase pastvalue and cdedvalue below hold the same strings as PAST_VALUE and
     * CDED_VALUE in IQTReportConstants.
     */
    String ORG = "org";

    // 修改值
    String MDFYVALUE = "mdfyvalue";
    //剩余值
    String pastvalue = "pastvalue";
    /**
     * 新增值
     */
    String cdedvalue="cdedvalue";

    /**
     * 按生效日期搜索
     */
    String GENGDATE_RADIO = "gengdate";
    /**
     * 按失效日期搜索
     */
    String USEDATE_RADIO = "usedate";

    /**
     * 单位
     */
    String UNIT_TITLE = "unit";

    /**
     * 结余值
     */
    String SETTLEMENT_VALUE = "settlementvalue";
}
