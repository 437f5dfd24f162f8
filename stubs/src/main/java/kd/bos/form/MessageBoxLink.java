// Stand-in for the host platform's link shown in a message box.
package kd.bos.form;

public class MessageBoxLink {

    private int index;
    private String text;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
