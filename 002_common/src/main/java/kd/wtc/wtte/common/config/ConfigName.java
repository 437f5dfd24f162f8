package kd.wtc.wtte.common.config;

/**
 * description: 配置项名称
 */
public class ConfigName {

    /**
     * 异常推送单次推送记录数量
     */
    public static final String EX_PUSH_BATCH_SIZE = "kd.wtc.wtte.ex.exPushBatchSize";

    /**
     * 在表达式where中的单次最大的IN size
     */
    public static final String MAX_IN_SIZE = "kd.wtc.wtte.attreport.maxInSize";
    /**
     * 达到此阈值使用临时表批量提交数据
     */
    public static final String TEMP_TABLE_THRESHOLD = "kd.wtc.wtte.attreport.tempTableThreshold";
    /**
     * 资质组
     */
    public static final String CERT_GROUP = "kd.wtc.wtte.attreport.certGroup";
    /**
     * 考勤任务单据中关联出的考勤档案数量上限
     */
    public static final String SELECT_ATTFILE_MAX_SIZE = "kd.wtc.wtte.revision.selectAttfileMaxSize";
    /**
     * 假勤报表计算批处裂大小
     */
    public static final String QT_REPORT_BATCH_SIZE = "kd.wtc.wtte.attreport.qtReportBatchSize";
    /**
     * 汇总报表计算批处裂大小
     */
    public static final String TOTAL_REPORT_BATCH_SIZE = "kd.wtc.wtte.attreport.totalReportBatchSize";
    /**
     * 考勤记录报表计算批处裂大小
     */
    public static final String RECORD_REPORT_BATCH_SIZE = "kd.wtc.wtte.attreport.recordReportBatchSize";
    /**
     * 汇总表批处裂大小
     */
    public static final String DETAIL_TOTAL_REPORT_BATCH_SIZE = "kd.wtc.wtte.attreport.detailTotalReportBatchSize";
    /**
     * 考勤记录表批处裂大小
     */
    public static final String DETAIL_RECORD_REPORT_BATCH_SIZE = "kd.wtc.wtte.attreport.detailRecordReportBatchSize";
    /**
     * 假期额度异动追加任务，单个任务中关联出的考勤档案数量上限
     */
    public static final String SELECT_QUOTA_DETAIL_ADD_ATTFILE_MAX_SIZE = "kd.wtc.wtte.quota.detail.add.selectAttfileMaxSize";

    /**
     * 考勤报表查询范围月数控制
     */
    public static final String ATTREPORT_QUERY_RANGE_MONTH = "kd.wtc.wtte.attreport.queryRangeMonth";

    /**
     * 考勤记录单次最大删除数量
     */
    public static final String ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE = "kd.wtc.wtte.record.clean.attRecordMaxDeleteNumOnce";

    /**
     * 考勤汇总单次最大删除数量
     */
    public static final String ATTTOTAL_CLEAN_MAX_DELETE_NUM_ONCE = "kd.wtc.wtte.record.clean.attTotalMaxDeleteNumOnce";
}
