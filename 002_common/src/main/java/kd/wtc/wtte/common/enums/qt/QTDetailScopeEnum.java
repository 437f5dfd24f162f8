/*
 * Names the two scope sections of a quota detail, generation scope ("A") and usage scope ("B").
 * getCode finds a constant by code, and load returns its localized label text.
 */
package kd.wtc.wtte.common.enums.qt;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum QTDetailScopeEnum {

    /**
     * 生成范围
     */
    DETAIL_GENSCOPE(new MultiLangEnumBridge("生成范围：", "QTDetailScopeEnum_0", "wtc-wtte-common"), "A"),

    /**
     * 使用范围
     */
    DETAIL_USESCOPE(new MultiLangEnumBridge("使用范围：", "QTDetailScopeEnum_1", "wtc-wtte-common"), "B");

    private MultiLangEnumBridge description;
    private String code;

    QTDetailScopeEnum(MultiLangEnumBridge multiLangEnumBridge, String code) {
        this.description = multiLangEnumBridge;
        this.code = code;
    }

    /**
     * Linear match on code, e.g. "B" gives DETAIL_USESCOPE. An unknown or null code returns null.
     */
    public static QTDetailScopeEnum getCode(String code) {
        for (QTDetailScopeEnum typeEnum : values()) {
            if(typeEnum.getCode().equals(code)) {
                return typeEnum;
            }
        }
        return null;
    }

    /**
     * The default texts end with a full-width colon, so the loaded label includes the colon and
     * text appended to it needs no separator.
     */
    public String load() {
        return ResManager.loadKDString(description.loadKDString(), description.getResourceID(), description.getSystemType());
    }

    public String getCode() {
        return code;
    }
}
