// Stand-in for the host platform's field layout metadata: it builds the field control of its key.
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.Style;

public class FieldAp {

    private String key;
    private LocaleString name;
    private CheckBoxField field;
    private int zIndex;
    private Style style;
    private boolean fireUpdEvt;
    private LocaleString width;
    private LocaleString height;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setField(CheckBoxField field) {
        this.field = field;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("type", "fieldap");
        control.put("name", name == null ? null : name.toString());
        control.put("field", field == null ? null : field.getKey());
        return control;
    }

    public FieldEdit buildRuntimeControl() {
        FieldEdit edit = new FieldEdit();
        edit.setKey(key);
        return edit;
    }
}
