// Stand-in for the host platform's column setting of an entry grid: a field and whether it is hidden.
package kd.bos.entity.operate;

public class GridConfigurationRow {

    private final String fieldKey;
    private boolean hide;

    public GridConfigurationRow(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
