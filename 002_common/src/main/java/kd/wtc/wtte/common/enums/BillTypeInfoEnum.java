/*
 * Maps four bill kinds to a platform bill type id, a short tag, and the form ids for a
 * self-service application and an application made on behalf of others. Callers find a constant by
 * tag or by type id and then read the form they need.
 */
package kd.wtc.wtte.common.enums;

import kd.wtc.wtbs.common.enums.BillTypeConstants;

/**
 * 非平台预置单据类型枚举
 */
public enum BillTypeInfoEnum {

    VACATIONBILL(BillTypeConstants.VOCATION_ID, "va","wtabm_vaapplyself", "wtabm_vaapply"),
    EVECTIONBILL(BillTypeConstants.TRAVEL_ID, "tp", "wtam_busitripselfbill", "wtam_busitripbill"),
    OVERTIMEBILL(BillTypeConstants.OVERTIME_ID, "ot","wtom_otbillself", "wtom_overtimeapplybill"),
    SUPPLEMENTBILL(BillTypeConstants.SUPPLY_SIGN_ID, "ad","wtpm_supsignself", "wtpm_supsignpc");

    /**
     * 平台预置类型id
     */
    private long billTypeId;
    /**
     * 非平台预置类型唯一标识
     */
    private String billTypeTag;

    /**
     * 自助申请单据的表单标识
     */
    private String selfForm;

    /**
     * 代他人申请单据的表单标识
     */
    private String otherForm;




    private BillTypeInfoEnum(long billTypeId, String billTypeTag, String selfForm, String otherForm) {
        this.billTypeId = billTypeId;
        this.billTypeTag = billTypeTag;
        this.selfForm = selfForm;
        this.otherForm = otherForm;
    }

    /**
     * Scans all constants and compares each tag with equals, so "ot" gives OVERTIMEBILL, while a
     * null or unknown tag such as "xx" gives null rather than throwing.
     */
    public static BillTypeInfoEnum getByTag(String tag) {
        for (BillTypeInfoEnum value :
                BillTypeInfoEnum.values()) {
            if (value.getBillTypeTag().equals(tag)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Compares ids with ==, returning the first constant whose id matches, or null when none does.
     */
    public static BillTypeInfoEnum getByTypeId(long billTypeId) {
        for (BillTypeInfoEnum value :
                BillTypeInfoEnum.values()) {
            if (value.getBillTypeId() == billTypeId) {
                return value;
            }
        }
        return null;
    }

    public long getBillTypeId() {
        return billTypeId;
    }

    public String getBillTypeTag() {
        return billTypeTag;
    }

    public String getSelfForm() {
        return selfForm;
    }

    public String getOtherForm() {
        return otherForm;
    }

}
