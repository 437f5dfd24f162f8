// Stand-in for the base app's keys of the time-evaluation app's system parameters.
package kd.wtc.wtbs.common.enums;

public enum WTTESystemParamEnum {
    /** Whether a frozen attendance file refuses adjusting its attendance items. */
    ADJUSTMENT_ATT_ITEM("adjustmentattitem"),
    /** Whether a schedule change (a shift adjustment bill) is taken into the calculation. */
    SCHEDULE("schedule");

    private final String key;

    WTTESystemParamEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
