// Stand-in for the host platform's field control.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;

    public String getFieldKey() {
        return key;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Its property: the field of the same key. */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        String fieldKey = key;
        return () -> fieldKey;
    }
}
