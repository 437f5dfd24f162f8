/*
 * Lists the two seal states, unsealed and sealed, each with a code and a multilingual label. It
 * has mutable setters like LockStatusEnum.
 */
package kd.wtc.wtte.common.enums.attsettle;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 封存状态
 */
public enum StorageStatusEnum {

    /**
     * Codes start at "0" here, while the lock status codes start at "1".
     */
    UN_STORAGE("0", new MultiLangEnumBridge("未封存", "StorageStatusEnum_0", "wtc-wtte-common")),
    STORAGE("1", new MultiLangEnumBridge("已封存", "StorageStatusEnum_1", "wtc-wtte-common"));

    String storageStatusCode;
    MultiLangEnumBridge msg;

    /**
     * The first argument is the seal status code, stored in storageStatusCode despite the
     * parameter name.
     */
    StorageStatusEnum(String lockStatusCode, MultiLangEnumBridge msg) {
        this.storageStatusCode = lockStatusCode;
        this.msg = msg;
    }

    public String getStorageStatusCode() {
        return storageStatusCode;
    }

    /**
     * Changes the shared enum instance itself, so every later reader of STORAGE or UN_STORAGE sees
     * the new code.
     */
    public void setStorageStatusCode(String storageStatusCode) {
        this.storageStatusCode = storageStatusCode;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }

    public void setMsg(MultiLangEnumBridge msg) {
        this.msg = msg;
    }
}
