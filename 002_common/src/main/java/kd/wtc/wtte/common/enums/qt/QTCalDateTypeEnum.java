/*
 * Lists the date ranges a quota calculation can cover: current year, the previous year, the
 * current month or a custom range. Each has a one-letter code. getCode turns a code back into a
 * constant, and load resolves the label into display text.
 */
package kd.wtc.wtte.common.enums.qt;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum QTCalDateTypeEnum {

    /**
     * 当前年
     */
    CUR_YEAR(new MultiLangEnumBridge("当前年", "QTCalDateTypeEnum_0", "wtc-wtte-business"), "A"),

    /**
     * 上年度
     */
    LAST_QUARTER(new MultiLangEnumBridge("上年度", "QTCalDateTypeEnum_1", "wtc-wtte-business"), "B"),

    /**
     * 本月
     */
    CUR_MONTH(new MultiLangEnumBridge("本月", "QTCalDateTypeEnum_2", "wtc-wtte-business"), "C"),

    /**
     * 自选时间
     */
    OPTIONAL_TIME(new MultiLangEnumBridge("自选时间", "QTCalDateTypeEnum_3", "wtc-wtte-business"), "D");

    private MultiLangEnumBridge description;
    private String code;

    QTCalDateTypeEnum(MultiLangEnumBridge multiLangEnumBridge, String code) {
        this.description = multiLangEnumBridge;
        this.code = code;
    }

    /**
     * Compares each constant's code with code, e.g. "C" gives CUR_MONTH. The result depends only
     * on code, and an unknown or null code returns null.
     */
    public static QTCalDateTypeEnum getCode(String key, String code) {
        for (QTCalDateTypeEnum typeEnum : values()) {
            if(typeEnum.getCode().equals(code)) {
                return typeEnum;
            }
        }
        return null;
    }

    /**
     * Passes the label's default text, resource ID and system type to ResManager.loadKDString to
     * get the text for the current language. The lookup runs on every call.
     */
    public String load() {
        return ResManager.loadKDString(description.loadKDString(), description.getResourceID(), description.getSystemType());
    }

    public String getCode() {
        return code;
    }
}
