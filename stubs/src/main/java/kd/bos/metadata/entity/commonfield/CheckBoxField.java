// Stand-in for the host platform's check box field metadata.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField {

    private String key;
    private int showStyle;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }
}
