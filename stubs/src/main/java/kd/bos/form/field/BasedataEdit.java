// Stand-in for the host platform's basedata (F7) field control.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public List<AfterF7SelectListener> getAfterF7SelectListeners() {
        return afterF7SelectListeners;
    }

    /** Opens the field's F7 list, as a click on its button does (the pick itself is the view's pickF7). */
    public void click() {
        ((kd.bos.form.AbstractFormView) view).openF7(key);
    }

    private final List<java.util.function.Consumer<kd.bos.form.field.events.BeforeF7ViewDetailEvent>> viewDetailListeners = new ArrayList<>();

    public void addBeforeF7ViewDetailListener(java.util.function.Consumer<kd.bos.form.field.events.BeforeF7ViewDetailEvent> listener) {
        viewDetailListeners.add(listener);
    }

    /** Opens the detail of the field's value, as a click on it does: listeners may do it their way (cancel). */
    public void viewDetail() {
        kd.bos.form.field.events.BeforeF7ViewDetailEvent event = new kd.bos.form.field.events.BeforeF7ViewDetailEvent(this);
        // This stub opens no detail afterwards, even uncancelled; the host opens it unless a
        // listener cancels.
        viewDetailListeners.forEach(listener -> listener.accept(event));
    }
}
