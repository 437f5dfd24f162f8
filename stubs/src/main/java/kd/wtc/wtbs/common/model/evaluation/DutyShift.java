// Stand-in for the wtbs app's duty shift of a person on a day: its date attribute and date type, roster day, shift and roster type.
package kd.wtc.wtbs.common.model.evaluation;

public class DutyShift {

    private final Named dateAttribute;
    private final Named dateTypeModel;

    public DutyShift(String dateAttribute, String dateType) {
        this.dateAttribute = dateAttribute == null ? null : new Named(dateAttribute);
        this.dateTypeModel = dateType == null ? null : new Named(dateType);
    }

    private java.util.Date rosterDate;
    private long shiftId;
    private Long shiftVid;
    private String rosterType;

    /** A roster row's day, shift (bo id and version id) and roster type. */
    public DutyShift(String dateAttribute, String dateType, java.util.Date rosterDate, long shiftId, Long shiftVid,
                     String rosterType) {
        this(dateAttribute, dateType);
        this.rosterDate = rosterDate;
        this.shiftId = shiftId;
        this.shiftVid = shiftVid;
        this.rosterType = rosterType;
    }

    public java.util.Date getRosterDate() {
        return rosterDate;
    }

    public long getShiftId() {
        return shiftId;
    }

    public Long getShiftVid() {
        return shiftVid;
    }

    public String getRosterType() {
        return rosterType;
    }

    public Named getDateAttribute() {
        return dateAttribute;
    }

    public Named getDateTypeModel() {
        return dateTypeModel;
    }

    public static class Named {

        private final String name;

        Named(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
