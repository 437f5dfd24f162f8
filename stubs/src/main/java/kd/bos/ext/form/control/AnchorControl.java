// Stand-in for the host platform's anchor control: it keeps the items added.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {

    private boolean highlight;
    private final List<AnchorItems> items = new ArrayList<>();

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void addItems(List<AnchorItems> added) {
        items.addAll(added);
    }

    public List<AnchorItems> getItems() {
        return items;
    }
}
