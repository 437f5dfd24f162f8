// Stand-in for the host platform's display format.
package kd.bos.entity.format;

public class FormatObject {

    private DateFormatObject dateFormat;

    public void setDateFormat(DateFormatObject dateFormat) {
        this.dateFormat = dateFormat;
    }
}
