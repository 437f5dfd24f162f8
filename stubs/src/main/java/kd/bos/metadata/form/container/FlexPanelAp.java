// Stand-in for the host platform's flex panel metadata: createControl gives the control's metadata map.
package kd.bos.metadata.form.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.form.Style;

public class FlexPanelAp {

    private String key;
    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("type", "flexpanel");
        if (style != null) {
            control.put("style", style);
        }
        return control;
    }
}
