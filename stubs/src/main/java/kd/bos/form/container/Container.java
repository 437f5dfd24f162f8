// Stand-in for the host platform's container control: it keeps the keys of the controls placed in it, in order.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<String> children = new ArrayList<>();

    private final List<Control> items = new ArrayList<>();

    /** The runtime controls placed in the container. */
    public List<Control> getItems() {
        return items;
    }

    public void deleteControls(String[] keys) {
        children.removeAll(Arrays.asList(keys));
    }

    public void insertControls(int index, List<Map<String, Object>> controls) {
        int at = Math.min(Math.max(index, 0), children.size());
        for (Map<String, Object> control : controls) {
            children.add(at++, (String) control.get("key"));
        }
    }

    public List<String> getChildren() {
        return children;
    }

    private boolean collapse;

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
