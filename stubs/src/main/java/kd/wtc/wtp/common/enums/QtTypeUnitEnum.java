// Stand-in for the wtp app's units of a quota type: its code, the attendance item unit it matches, its caption.
package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum QtTypeUnitEnum {
    DAY("A", "day", "天"),
    HOUR("B", "hour", "小时");

    private final String code;
    private final String attItemUnit;
    private final String desc;

    QtTypeUnitEnum(String code, String attItemUnit, String desc) {
        this.code = code;
        this.attItemUnit = attItemUnit;
        this.desc = desc;
    }

    private static QtTypeUnitEnum of(String code) {
        for (QtTypeUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit;
            }
        }
        return null;
    }

    /** The unit's caption, e.g. "天" for days; empty for an unknown code. */
    public static String getRetDesc(String code) {
        QtTypeUnitEnum unit = of(code);
        return unit == null ? "" : ResManager.loadKDString(unit.desc, "QtTypeUnitEnum_" + unit.code, "wtc-wtp-common");
    }

    /** The attendance item unit (day, hour) a quota type of that unit counts in. */
    public static String getAttItemUnit(String code) {
        QtTypeUnitEnum unit = of(code);
        return unit == null ? null : unit.attItemUnit;
    }
}
