// Stand-in for the wtbs app's date attribute of a bucket in the JSON of a calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

public class DateAttributeEntry {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
