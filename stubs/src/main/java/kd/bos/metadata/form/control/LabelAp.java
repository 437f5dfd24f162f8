// Stand-in for the host platform's label control metadata: createControl gives the control's metadata map.
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

public class LabelAp {

    private String key;
    private String name;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("text", name);
        return control;
    }
}
