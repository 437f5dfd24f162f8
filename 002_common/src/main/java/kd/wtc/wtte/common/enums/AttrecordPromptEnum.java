/*
 * Holds the prompt messages for the attendance record page, each a multi-language text looked up
 * by its resource key in the wtc-wtte-common project.
 */
package kd.wtc.wtte.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 考勤记录页面的错误提示
 */
public enum AttrecordPromptEnum {

    DATE_ACROSS_ONE(new MultiLangEnumBridge("查询日期跨度不能超过一个月。", "AttrecordConstants_02", "wtc-wtte-common")),
    ORG_DESC(new MultiLangEnumBridge("请先选择考勤管理组织。", "AttrecordConstants_01", "wtc-wtte-common")),
    NO_EFFECTIVE_CERT(new MultiLangEnumBridge("用户没有有效许可。", "AttrecordConstants_03", "wtc-wtte-common"));

    private MultiLangEnumBridge description;

    AttrecordPromptEnum(MultiLangEnumBridge description) {
        this.description = description;
    }

    /**
     * Loads the localized text on each call; the enum itself stores only the bridge, not the text.
     */
    public String load() {
        return description.loadKDString();
    }

}
