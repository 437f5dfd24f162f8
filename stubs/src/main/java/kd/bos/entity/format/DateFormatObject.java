// Stand-in for the host platform's date format.
package kd.bos.entity.format;

public class DateFormatObject {

    private String dateFormat;

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
