/*
 * Lists the two ways a lock can be applied, by attendance period or by exact date. Each constant
 * pairs a string code with a label that carries default Chinese text, a resource key and the
 * wtc-wtte-common system type.
 */
package kd.wtc.wtte.common.enums.attsettle;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 锁定方式
 */
public enum LockModeEnum {

    /**
     * 按考勤期间
     */
    BYPERIOD("1", new MultiLangEnumBridge("按考勤期间",
            "LockModeEnum_0", "wtc-wtte-common")),

    /**
     * 按具体日期
     */
    BYEXACTDATE("2", new MultiLangEnumBridge("按具体日期",
            "LockModeEnum_1", "wtc-wtte-common"));

    /**
     * Code "1" for BYPERIOD and "2" for BYEXACTDATE. There is no lookup by code, so callers
     * compare against getLockMode themselves.
     */
    private String lockMode;
    private MultiLangEnumBridge msg;

    LockModeEnum(String lockMode, MultiLangEnumBridge msg) {
        this.lockMode = lockMode;
        this.msg = msg;
    }

    public String getLockMode() {
        return lockMode;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }
}
