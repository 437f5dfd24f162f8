// Stand-in for the host platform's date range field control: its start and end date fields.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class DateRangeEdit extends Control {

    public String getStartDateFieldKey() {
        return "startdate";
    }

    public String getEndDateFieldKey() {
        return "enddate";
    }
}
