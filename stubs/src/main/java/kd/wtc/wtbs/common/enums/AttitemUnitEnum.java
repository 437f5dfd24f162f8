// Stand-in for the wtbs app's units of attendance items.
package kd.wtc.wtbs.common.enums;

public enum AttitemUnitEnum {
    SECOND("second"), MINUTE("minute"), HOUR("hour"), DAY("day"), TIME("time");

    private final String unit;

    AttitemUnitEnum(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }
}
