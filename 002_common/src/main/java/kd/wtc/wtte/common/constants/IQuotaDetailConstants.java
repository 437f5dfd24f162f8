package kd.wtc.wtte.common.constants;

/**
 * 假期明细常量类
 */
public interface IQuotaDetailConstants {
    /**
     * 考勤档案
     */
    String KEY_ATTFILE = "attfileid";

    /**
     * 考勤档案-人员
     */
    String KEY_ATTFILE_ATTPERSON = "attfileid.attperson.id";

    /**
     * 考勤档案-人员名称
     */
    String KEY_ATTFILE_ATTPERSON_NAME = "attfileid.attperson.name";

    /**
     * 考勤档案-id
     */
    String KEY_ATTFILE_ID = "attfileid.id";


    /**
     * 假期类型
     */
    String KEY_QTTYPE = "qttypeid";


    /**
     * 假期类型-id
     */
    String KEY_QTTYPE_ID = "qttypeid.id";


    /**
     * 假期生成周期-id
     */
    String KEY_PERIODCIRCLE_ID = "periodcircleid";

    /**
     * 生成周期次数
     */
    String KEY_PERIODNUM = "periodnum";

    /**
     * 来源
     */
    String KEY_SOURCE = "source";


    /**
     * 业务ID
     */
    String KEY_BOID = "bid";

    /**
     * 明细类型枚举（调整、排班）
     */
    String KEY_TYPE = "type";

    /**
     * 生效开始日期
     */
    String KEY_GENSTARTDATE = "genstartdate";

    /**
     * 生效截止日期
     */
    String KEY_GENENDDATE = "genenddate";

    /**
     * 失效开始日期
     */
    String KEY_USESTARTDATE = "usestartdate";

    /**
     * 失效截止日期
     */
    String KEY_USEENDDATE = "useenddate";

    /**
     * 数值
     */
    String KEY_ATTITEMVALUE = "attitemvalue";

    /**
     * 假期明细版本id
     */
    String KEY_VERSION = "version";


    /**
     * 生成时间
     */
    String KEY_GENTIME = "gentime";


    /**
     * 发放时间
     */
    String KEY_ASSIGNDATE = "assigndate";

    /**
     * 跨年开始日期
     */
    String KEY_CROSS_START_DATE = "crossstartdate";

    /**
     * 跨年结束日期
     */
    String KEY_CROSS_END_DATE = "crossenddate";

    /**
     * 假期项目版本
     */
    String KEY_ATTITEM_VID = "attitemvid";
    /**
     * 考勤档案版本
     */
    String KEY_ATTFILE_VID = "attfilevid";


    /**
     * 存储的原始假期机制id
     */
    String KEY_SOURCE_ATTITEM = "sourceattitemid";

    /**
     * 假期项目版本-id
     */
    String KEY_ATTITEMVID_ID = "attitemvid.id";

    /**
     * 假期项目版本-name
     */
    String KEY_ATTITEMVID_NAME = "attitemvid_name";

    /**
     * 调整明细-单据编号
     */
    String BILL_NUM = "billnum";

    /**
     * 调整明细-单据类型
     */
    String BILL_TYPE = "billtype";


    /**
     * 调整明细-单据生效日期
     */
    String BILL_START_DATE = "billstartdate";

    /**
     * 调整明细-单据失效日期
     */
    String BILL_END_DATE = "billenddate";


    /**
     * 参数-查看步骤
     */
    String QUERY_STEP = "viewstep";

    /**
     * 参数-查看历史
     */
    String QUERY_HIS = "viewhis";

    /**
     * 参数-日历数据row
     */
    String CURRENT_ROW_DATA = "currentRowData";
    /**
     * 历史调整
     */
    String VIEW_HIS = "viewhis";

    /**
     * 查询类型
     */
    String QUERY_TYPE = "querytype";

    /**
     * 导出当前
     */
    String OP_EXPORTENTRY = "exportentry";

    /**
     * 查看历史
     */
    String OP_VIEWHIS = "viewhis";
    /**
     * 查看步骤
     */
    String OP_VIEWSTEP = "viewstep";
}
