// Stand-in for the host platform's image control metadata: createControl gives the control's metadata map.
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

public class ImageAp {

    private String key;
    private String imageKey;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("imageKey", imageKey);
        return control;
    }
}
