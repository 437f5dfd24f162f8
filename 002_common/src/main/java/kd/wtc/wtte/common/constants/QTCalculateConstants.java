/*
 * Names the pages, fields, operations and codes used by the leave calculation and recalculation
 * screens. Every page identifier carries the wtte_ prefix. The remaining strings are field keys,
 * operation keys and single-letter codes.
 */
package kd.wtc.wtte.common.constants;

/**
 * 假期计算、重算常量类
 */
public interface QTCalculateConstants {
    String PAGE_WTTE_QTCALCULATE = "wtte_qtcalculate";
    String PAGE_WTTE_QTDCCALCULATE = "wtte_qtdccalculate";
    String PAGE_WTTE_QTADDCAL = "wtte_qtaddcal";
    String PAGE_WTTE_QTCALDETAIL = "wtte_qtcaldetail";
    String PAGE_WTTE_QTDCCALDETAIL = "wtte_qtdccaldetail";
    String PAGE_WTTE_QTTIETASK = "wtte_qttietask";
    String PAGE_WTTE_QTTIETASKDETAIL = "wtte_qttietaskdetail";
    String PAGE_WTTE_QTDCTIETASKDETAIL = "wtte_qtdctietaskdetail";
    String PAGE_WTTE_QTEVADETAILS = "wtte_qtevadetails";
    String PAGE_WTTE_QTCALOVERVIEW = "wtte_qtcaloverview";
    String FILE_ATT_FILE = "attfile";
    String FILE_QT_TYPE = "qttype";
    String FILE_DYQT_TYPE = "dyqttype";
    String FILE_GE_TYPE = "gentype";
    String FILE_QT_TYPE_ID = "qttypeid";
    String FILE_SAVE_STEP = "savestep";

    /**
     * CAL_YEAR further down also equals "caldate", so the year key and this field key are the same
     * string.
     */
    String FILE_CALDATE = "caldate";

    String GEN_MODE = "genmode";

    /**
     * The two codes are single uppercase letters, "A" and "B", compared as strings.
     */
    String GEN_MODE_FIX = "A";
    String GEN_MODE_DYN = "B";

    // 计算年
    String CAL_YEAR = "caldate";
    // 计算月
    String CAL_MONTH = "calmonth";

    String QT_TASK_CALL_BACK = "qtTaskCallBack";

    // 选人计划ID
    String FILE_PLAN_ID = "planid";

    // 时间轴计算规则
    String FILE_TIE_PLAN_ID = "tieplanid";
    // 核算主体类型
    String FILE_ACCOUNTTYPE = "accounttype";
    // C人员
    String FILE_ACCOUNTTYPE_C = "C";
    // A人事组织
    String FILE_ACCOUNTTYPE_A = "A";

    String FBASEDATAID_ID = "fbasedataid.id";

    String OP_ADDQTTYP = "addqttype";

    String OP_DYADDQTTYP = "dyaddqttype";

    String OP_NEW_CAL = "newcal";

    String OP_RECAL = "recal";

    String FILE_NOCALBILLENTRY = "nocalbillentry";

    String FILE_QTDETAILSENTRY = "qtdetailsentry";

    String FILE_QTSUMENTRY = "qtsumentry";

    /**
     * Unlike the lowercase keys above, this value is uppercase and equals the constant's own name.
     */
    String QT_TYPE = "QT_TYPE";
}
