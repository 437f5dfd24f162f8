/*
 * Lists the validation errors raised by the quota accounting tidy-up task. These cover a missing
 * or unmatched organization, generation mode, accounting period, plan IDs, attendance file and
 * quota type. Each pairs a six-digit code with a multilingual message whose default text is
 * Chinese. The fields are public and final and are read directly, since there is no getter or
 * lookup by code.
 */
package kd.wtc.wtte.common.enums.qt;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 *定额核算整理任务，异常信息枚举
 */
public enum QTTaskErrorInfo {

    /**
     * 根据“考勤管理组织BOID”无法找到对应数据。
     */
    ORG_ID_NOT_FOUND("100001", new MultiLangEnumBridge("根据“考勤管理组织BOID”无法找到对应数据。", "QTTaskErrorInfo_0", "wtc-wtte-common")),

    /**
     * 生成方式”未填写，请填写后重试。
     */
    GEN_MODE_LACK("100002", new MultiLangEnumBridge( "“生成方式”未填写，请填写后重试。", "QTTaskErrorInfo_1", "wtc-wtte-common")),

    /**
     * “生成方式”填写不合规，请填写“A”或者“B”。
     */
    GEN_MODE_FORMAT("100003", new MultiLangEnumBridge( "请按要求填写”生成方式”，“A”为固定生成，”B“为动态生成。", "QTTaskErrorInfo_2", "wtc-wtte-common")),

    /**
     * “核算期间”未填写，请填写后重试。
     */
    CAL_PERIOD_LACK("100004", new MultiLangEnumBridge("“核算期间”未填写，请填写后重试。", "QTTaskErrorInfo_3", "wtc-wtte-common")),

    /**
     * “核算期间”填写不合规。固定生成时格式需为”yyyy“，生成方式为动态生成时格式需为”yyyy-MM“
     */
    CAL_PERIOD_FORMAT("100005", new MultiLangEnumBridge( "请按要求填写”核算期间“，生成方式为固定生成时格式需为“yyyy”，生成方式为动态生成时格式需为“yyyy-MM”。", "QTTaskErrorInfo_4", "wtc-wtte-common")),

    /**
     * “定额核算方案BOID”未填写，请填写后重试。
     */
    QT_TIE_PLAN_ID_LACK("100006", new MultiLangEnumBridge( "“定额核算方案BOID”未填写，请填写后重试。", "QTTaskErrorInfo_5", "wtc-wtte-common")),

    /**
     * “考勤核算方案BOID”未填写，请填写后重试。
     */
    TIE_PLAN_ID_LACK("100007", new MultiLangEnumBridge( "“考勤核算方案BOID”未填写，请填写后重试。", "QTTaskErrorInfo_6", "wtc-wtte-common")),

    /**
     * “考勤档案BOID”未填写，请填写后重试。
     */
    ATT_FILE_BO_ID_LACK("100008", new MultiLangEnumBridge( "“考勤档案BOID”未填写，请填写后重试。", "QTTaskErrorInfo_7", "wtc-wtte-common")),

    /**
     * 根据“考勤档案BOID”无法找到任何数据。
     */
    ATT_FILE_BO_ID_NOT_FOUND("100009", new MultiLangEnumBridge("根据“考勤档案BOID”无法找到任何数据。", "QTTaskErrorInfo_8", "wtc-wtte-common")),

    /**
     * “定额类型ID”未填写，请填写后重试。
     */
    QT_TYPE_ID_LACK("100010", new MultiLangEnumBridge("“定额类型ID”未填写，请填写后重试。", "QTTaskErrorInfo_9", "wtc-wtte-common")),

    /**
     * 根据“定额类型ID”无法找到任何数据。
     */
    QT_TYPE_ID_NOT_FOUND("100011", new MultiLangEnumBridge("根据“定额类型ID”无法找到任何数据。", "QTTaskErrorInfo_10", "wtc-wtte-common")),

    /**
     * 生成方式下无匹配的定额类型。
     */
    QT_TYPE_ID_NOT_MATCH("100012", new MultiLangEnumBridge("生成方式下无匹配的定额类型。", "QTTaskErrorInfo_11", "wtc-wtte-common"));



    /**
     * Sequential from "100001" to "100012" in declaration order. A new error should take the next
     * unused code so existing codes keep their meaning.
     */
    public final String errorCode;

    /**
     * Label for the error. The constructor stores its errorMsg argument here under the name desc.
     */
    public final MultiLangEnumBridge desc;

    /**
     * Both fields are final, so unlike the settle status enums these values cannot change after
     * the enum is initialized.
     */
    QTTaskErrorInfo(String errorCode, MultiLangEnumBridge errorMsg) {
        this.errorCode = errorCode;
        this.desc = errorMsg;
    }


}
