// Stand-in for the host platform's margin of a control's style.
package kd.bos.metadata.form;

public class Margin {

    private String bottom;

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public String getBottom() {
        return bottom;
    }

    private String right;
    private String top;

    public void setRight(String right) {
        this.right = right;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
