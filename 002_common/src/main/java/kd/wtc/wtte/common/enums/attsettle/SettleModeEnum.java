/*
 * Lists the two settlement modes, by period ("1") and by person ("2"). Each carries a multilingual
 * label keyed in the wtc-wtte-common resources.
 */
package kd.wtc.wtte.common.enums.attsettle;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 结算方式
 */
public enum SettleModeEnum {

    /**
     * 按期间
     */
    BYPERIOD("1", new MultiLangEnumBridge("按期间",
            "SettleModeEnum_0", "wtc-wtte-common")),

    /**
     * 按人员
     */
    BYPERSON("2", new MultiLangEnumBridge("按人员",
            "SettleModeEnum_1", "wtc-wtte-common"));

    /**
     * The string code for the mode. It is compared as text, so "1" and " 1" are different values.
     */
    private String settleMode;
    private MultiLangEnumBridge msg;

    SettleModeEnum(String settleMode, MultiLangEnumBridge msg) {
        this.settleMode = settleMode;
        this.msg = msg;
    }

    public String getSettleMode() {
        return settleMode;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }
}
