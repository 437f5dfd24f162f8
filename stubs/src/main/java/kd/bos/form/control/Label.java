// Stand-in for the host platform's label control.
package kd.bos.form.control;

public class Label extends Control implements kd.bos.form.TipsSupport {

    private boolean tipsShown = true;

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void hideTips() {
        tipsShown = false;
    }

    public boolean isTipsShown() {
        return tipsShown;
    }
}
