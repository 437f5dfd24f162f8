// Stand-in for the wtbs app's plans an attendance file is given (schedule rows name the plan under its entity number).
package kd.wtc.wtbs.common.enums;

public enum AttFilePlanEnum {
    QT("QT", "wtp_qtscheme");

    private final String sign;
    private final String entityId;

    AttFilePlanEnum(String sign, String entityId) {
        this.sign = sign;
        this.entityId = entityId;
    }

    public String getSign() {
        return sign;
    }

    public String getEntityId() {
        return entityId;
    }
}
