// Stand-in for the wtbs app's duty shift of a person on a day: its date attribute and date type.
package kd.wtc.wtbs.common.model.evaluation;

public class DutyShift {

    private final Named dateAttribute;
    private final Named dateTypeModel;

    public DutyShift(String dateAttribute, String dateType) {
        this.dateAttribute = dateAttribute == null ? null : new Named(dateAttribute);
        this.dateTypeModel = dateType == null ? null : new Named(dateType);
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
