/*
 * Lists the states of a single settlement task detail: not executed, succeeded and failed. Each
 * has a letter code and a multilingual label.
 */
package kd.wtc.wtte.common.enums.attsettle;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 结算状态
 */
public enum SettleTaskDetailStatusEnum {

    /**
     * 未执行
     */
    UNEXECUTED("A", new MultiLangEnumBridge("未执行",
            "SettleTaskDetailStatusEnum_0", "wtc-wtte-common")),

    /**
     * 结算成功
     */
    SETTLEMENTSUCCEEDED("B", new MultiLangEnumBridge("结算成功",
            "SettleTaskDetailStatusEnum_1", "wtc-wtte-common")),

    /**
     * 结算失败
     */
    SETTLEMENTFAILED("C", new MultiLangEnumBridge("结算失败",
            "SettleTaskDetailStatusEnum_2", "wtc-wtte-common"));

    /**
     * Codes run "A", "B", "C". "B" here means succeeded, while in SettleStatusEnum "B" means in
     * progress, so codes from the two enums must not be compared across.
     */
    private String settleStatus;
    private MultiLangEnumBridge msg;

    SettleTaskDetailStatusEnum(String settleStatus, MultiLangEnumBridge msg) {
        this.settleStatus = settleStatus;
        this.msg = msg;
    }

    public String getSettleStatus() {
        return settleStatus;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }

}
