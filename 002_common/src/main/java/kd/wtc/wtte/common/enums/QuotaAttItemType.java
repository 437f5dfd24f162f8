/*
 * Lists the quota item types, each tied to an "LB-" code, and resolves a code back to its type.
 */
package kd.wtc.wtte.common.enums;

import kd.bos.exception.KDBizException;

/**
 * 额度项目类型
 *
 */
public enum QuotaAttItemType {

    /**
     * Codes do not follow declaration order; for example, EXCEEDING holds LB-007 but is declared
     * ahead of USING with LB-005.
     */
    STANDARD("LB-000"),

    DURATION_ENJOYMENT("LB-001"),

    ENJOY_OVERDRAFT("LB-002"),

    AVAILABLE( "LB-003"),

    EXCEEDING( "LB-007"),

    USING( "LB-005"),

    OVERDRAWN( "LB-006"),

    EXPIRE("LB-008"),

    FREEZE( "LB-004"),

    OVERDRAW_AVAILABLE( "LB-009"),

    OVERDRAW_STANDARD("LB-010"),

    CARRYDOWN_EXPIRE("LB-011"),

    CARRYDOWN_DURATION("LB-012"),

    IN_CONVERSION( "LB-013"),

    QUIT_CONVERSION("LB-014");

    public final String code;

    QuotaAttItemType(String code) {
        this.code = code;
    }

    /**
     * Scans all constants. Any unmatched code, null included, throws KDBizException naming the
     * code, so "LB-003" gives AVAILABLE while "LB-099" fails.
     */
    public static QuotaAttItemType of(String code) {
        QuotaAttItemType[] values = values();
        for (QuotaAttItemType value : values) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        throw new KDBizException("Argument:code can not be " + code);
    }
}
