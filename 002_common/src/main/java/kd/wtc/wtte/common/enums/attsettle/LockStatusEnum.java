/*
 * Lists the lock states: locked, unlocked and partly locked. Each pairs a code ("1", "2", "3")
 * with a multilingual label. Unlike most enums here, it also exposes setters for both fields.
 */
package kd.wtc.wtte.common.enums.attsettle;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 锁定状态枚举
 */
public enum LockStatusEnum {

    LOCKED("1", new MultiLangEnumBridge("已锁定", "LockStatusEnum_0", "wtc-wtte-common")),
    UNLOCK("2", new MultiLangEnumBridge("未锁定", "LockStatusEnum_1", "wtc-wtte-common")),
    LOCK_PART("3", new MultiLangEnumBridge("部分锁定", "LockStatusEnum_2", "wtc-wtte-common"));

    String lockStatusCode;
    MultiLangEnumBridge msg;

    LockStatusEnum(String lockStatusCode, MultiLangEnumBridge msg) {
        this.lockStatusCode = lockStatusCode;
        this.msg = msg;
    }

    public String getLockStatusCode() {
        return lockStatusCode;
    }

    /**
     * Enum constants are single shared instances, so this call changes the code every user of that
     * constant sees from then on. It also leaves any stored data written with the old code
     * unmatched.
     */
    public void setLockStatusCode(String lockStatusCode) {
        this.lockStatusCode = lockStatusCode;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }

    public void setMsg(MultiLangEnumBridge msg) {
        this.msg = msg;
    }
}
