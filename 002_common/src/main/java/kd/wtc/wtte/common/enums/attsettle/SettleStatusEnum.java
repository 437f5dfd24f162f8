/*
 * Lists the five settlement states, each with a one-letter code, a word sign and a multilingual
 * label. getBySign maps a sign such as "RUNNING" back to its constant. All labels share one system
 * type string held in a nested class.
 */
package kd.wtc.wtte.common.enums.attsettle;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 结算状态
 */
public enum SettleStatusEnum {

    /**
     * 未执行
     */
    UNEXECUTED("A", "NOTEXECUTE", new MultiLangEnumBridge("未执行",
            "SettleStatusEnum_0", Constants.WTC_WTTE_COMMON)),

    /**
     * 进行中
     */
    INSETTLEMENT("B", "RUNNING", new MultiLangEnumBridge("进行中",
            "SettleStatusEnum_1", Constants.WTC_WTTE_COMMON)),

    /**
     * 成功
     */
    SETTLEMENTSUCCEEDED("C", "SUCCESS", new MultiLangEnumBridge("成功",
            "SettleStatusEnum_2", Constants.WTC_WTTE_COMMON)),

    /**
     * 失败
     */
    SETTLEMENTFAILED("D", "ERROR", new MultiLangEnumBridge("失败",
            "SettleStatusEnum_3", Constants.WTC_WTTE_COMMON)),

    /**
     * 部分成功
     */
    PARTIALLYSUCCESSFUL("E", "HALF", new MultiLangEnumBridge("部分成功",
            "SettleStatusEnum_4", Constants.WTC_WTTE_COMMON));

    private String settleStatus;
    /**
     * A second identifier beside the letter code, e.g. "SUCCESS" beside "C". It is the only field
     * getBySign matches on.
     */
    private String sign;
    private MultiLangEnumBridge msg;

    SettleStatusEnum(String settleStatus, String sign, MultiLangEnumBridge msg) {
        this.settleStatus = settleStatus;
        this.sign = sign;
        this.msg = msg;
    }

    public String getSettleStatus() {
        return settleStatus;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Scans all five constants and compares each sign with equals, so matching is exact and
     * case-sensitive; for example "HALF" gives PARTIALLYSUCCESSFUL. An unknown sign, or null,
     * matches nothing and throws IllegalArgumentException instead of returning null.
     */
    public static SettleStatusEnum getBySign(String sign) {
        for (SettleStatusEnum value : SettleStatusEnum.values()) {
            if (value.getSign().equals(sign)) {
                return value;
            }
        }
        throw new IllegalArgumentException("can not match SettleStatusEnum");
    }

    /**
     * Holds the system type string shared by every constant's label in one place. A change here
     * moves every label's resource lookup together.
     */
    private static class Constants {
        private static final String WTC_WTTE_COMMON = "wtc-wtte-common";
    }
}
