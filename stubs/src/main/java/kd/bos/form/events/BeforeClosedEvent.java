// Stand-in for the host platform's before-closed event.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;
    private boolean skipNoField;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** Whether the close skips the check of fields without a value. */
    public void setSkipNoField(boolean skipNoField) {
        this.skipNoField = skipNoField;
    }
}
