// Stand-in for the host platform's event where plug-ins add control metadata to a form as it loads.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    /** Metadata added: maps of a container id and the items put in it. */
    public List<Map<String, Object>> getItems() {
        return items;
    }
}
