// Stand-in for the wtbs app's bill type ids.
package kd.wtc.wtbs.common.enums;

public interface BillTypeConstants {
    Long VOCATION_ID = 1L;
    Long TRAVEL_ID = 2L;
    Long OVERTIME_ID = 3L;
    Long SUPPLY_SIGN_ID = 4L;
    Long ADJUSTMENT_ID = 5L;
}
