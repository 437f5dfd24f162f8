/*
 * Maps the text codes list, form and billForm to three display types, each with a multilingual
 * label.
 */
package kd.wtc.wtte.common.abnormal;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum ExShowTypeEnum {

    LIST("list", new MultiLangEnumBridge("列表", "ExShowTypeEnum_0",
            "wtc-wtte-common")),
    FORM("form", new MultiLangEnumBridge("表单", "ExShowTypeEnum_1",
            "wtc-wtte-common")),
    OUT_SYS("billForm", new MultiLangEnumBridge("系统外链接", "ExShowTypeEnum_2",
            "wtc-wtte-common"));

    ExShowTypeEnum(String type, MultiLangEnumBridge description) {
        this.type = type;
        this.description = description;
    }

    /**
     * Scans every constant and returns the one whose code matches the argument by case-sensitive
     * equals; a null or unknown code, such as "List", throws KDBizException instead of returning
     * null.
     */
    public static ExShowTypeEnum of(String type) {
        ExShowTypeEnum[] values = ExShowTypeEnum.values();
        for (ExShowTypeEnum value : values) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        throw new KDBizException("Argument:code can not be " + type);
    }

    String type;
    MultiLangEnumBridge description;

    public String getType() {
        return type;
    }

    /**
     * Changes the code on the shared constant, which alters what of matches for every caller.
     */
    public void setType(String type) {
        this.type = type;
    }

    public MultiLangEnumBridge getDescription() {
        return description;
    }

    public void setDescription(MultiLangEnumBridge description) {
        this.description = description;
    }
}
