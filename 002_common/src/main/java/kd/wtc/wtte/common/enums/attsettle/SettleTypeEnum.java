/*
 * Describes the six settlement operations: freeze, unfreeze, seal, unseal, lock and unlock. For
 * each it records a code, a UI button key, an operation key, the fully qualified service class
 * name as a string, and a multilingual label. The three static lookups turn a code, an operation
 * key or a button key back into a constant, returning null when nothing matches.
 */
package kd.wtc.wtte.common.enums.attsettle;

import java.util.Arrays;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 结算类型
 */
public enum SettleTypeEnum {

    /**
     * Each operation comes with its reverse as the next constant, and codes run "1" to "6" in
     * declaration order. For example, FROZEN is "1" and UNFROZEN is "2".
     */
    FROZEN("1", "button_frozen", "frozen", "kd.wtc.wtte.business.settle.impl.FrozenSettleService",
            new MultiLangEnumBridge("冻结", "SettleTypeEnum_0", Constants.WTC_WTTE_COMMON)),

    UNFROZEN("2", "button_unfrozen", "unfrozen","kd.wtc.wtte.business.settle.impl.UnFrozenSettleService",
            new MultiLangEnumBridge("解冻", "SettleTypeEnum_1", Constants.WTC_WTTE_COMMON)),

    STORAGE("3", "button_storage", "storage", "kd.wtc.wtte.business.settle.impl.SealSettleService",
            new MultiLangEnumBridge("封存", "SettleTypeEnum_2", Constants.WTC_WTTE_COMMON)),

    UNSTORAGE("4", "button_unstorage", "unstorage","kd.wtc.wtte.business.settle.impl.UnsealSettleService",
            new MultiLangEnumBridge("解封", "SettleTypeEnum_3", Constants.WTC_WTTE_COMMON)),

    LOCK("5", "button_lock", "lock","kd.wtc.wtte.business.settle.impl.LockSettleService",
            new MultiLangEnumBridge("锁定", "SettleTypeEnum_4", Constants.WTC_WTTE_COMMON)),

    UNLOCK("6", "button_unlock", "unlock","kd.wtc.wtte.business.settle.impl.UnLockSettleService",
            new MultiLangEnumBridge("解锁", "SettleTypeEnum_5", Constants.WTC_WTTE_COMMON));

    private String settleType;
    private String buttonKey;
    private String opKey;
    /**
     * Kept only as a string, so a renamed or moved service class is not caught at compile time. It
     * fails only where the name is resolved.
     */
    private String className;
    private MultiLangEnumBridge msg;

    SettleTypeEnum(String settleType, String buttonKey, String opKey, String className, MultiLangEnumBridge msg) {
        this.settleType = settleType;
        this.buttonKey = buttonKey;
        this.opKey = opKey;
        this.className = className;
        this.msg = msg;
    }

    /**
     * Returns the first constant whose code equals settleType, e.g. "5" gives LOCK. equals is
     * called on the constant's code, so an unknown code or null input yields null rather than an
     * exception.
     */
    public static SettleTypeEnum getSettleTypeEnumBySettleType(String settleType) {
        return Arrays.stream(values())
                .filter(settleTypeEnum -> settleTypeEnum.getSettleType().equals(settleType))
                .findFirst()
                .orElse(null);
    }

    /**
     * Matches on the operation key, e.g. "unfrozen" gives UNFROZEN, and returns null when nothing
     * matches. equals is called on the argument, so a null opKey throws NullPointerException.
     */
    public static SettleTypeEnum getSettleTypeByOpKey(String opKey) {
        return Arrays.stream(values())
                .filter(settleTypeEnum -> opKey.equals(settleTypeEnum.getOpKey()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Same scan by button key, e.g. "button_storage" gives STORAGE. A null buttonKey throws
     * NullPointerException, and an unknown one returns null.
     */
    public static SettleTypeEnum getEnumByButtonKey(String buttonKey) {
        return Arrays.stream(values())
                .filter(settleTypeEnum -> buttonKey.equals(settleTypeEnum.getButtonKey()))
                .findFirst()
                .orElse(null);
    }


    public String getSettleType() {
        return settleType;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }

    public String getButtonKey() {
        return buttonKey;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Holds the system type string shared by all six labels, so they resolve against the same
     * resources.
     */
    private static class Constants {
        private static final String WTC_WTTE_COMMON = "wtc-wtte-common";
    }


}
