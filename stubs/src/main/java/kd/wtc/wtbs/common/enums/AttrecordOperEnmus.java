// Stand-in for the wtbs app's attendance record filter options.
package kd.wtc.wtbs.common.enums;

public enum AttrecordOperEnmus {
    ALL("all");

    private final String number;

    AttrecordOperEnmus(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
