// Stand-in for the host platform's flex panel metadata: createControl gives the control's metadata map.
package kd.bos.metadata.form.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.form.Style;

public class FlexPanelAp {

    private String key;
    private String direction;
    private kd.bos.dataentity.entity.LocaleString width;
    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    private final java.util.List<kd.bos.metadata.form.control.FieldAp> items = new java.util.ArrayList<>();

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setWidth(kd.bos.dataentity.entity.LocaleString width) {
        this.width = width;
    }

    public java.util.List<kd.bos.metadata.form.control.FieldAp> getItems() {
        return items;
    }

    /** The runtime container: its items are the controls its field layouts build. */
    public kd.bos.form.container.Container buildRuntimeControl() {
        kd.bos.form.container.Container container = new kd.bos.form.container.Container();
        container.setKey(key);
        items.forEach(item -> container.getItems().add(item.buildRuntimeControl()));
        return container;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("type", "flexpanel");
        java.util.List<Map<String, Object>> children = new java.util.ArrayList<>();
        items.forEach(item -> children.add(item.createControl()));
        control.put("items", children);
        if (style != null) {
            control.put("style", style);
        }
        return control;
    }
}
