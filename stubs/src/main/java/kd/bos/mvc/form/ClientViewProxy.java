// Stand-in for the host platform's client view proxy: what the client holds of the controls (selected rows).
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

public class ClientViewProxy implements IClientViewProxy {

    private final IFormView view;

    public ClientViewProxy(IFormView view) {
        this.view = view;
    }

    @Override
    public EntryState getEntryState(String entryKey) {
        return () -> ((EntryGrid) view.getControl(entryKey)).getSelectRows();
    }

    /** A control's client state: "selRows", the rows selected in it. */
    public Object getViewState(String key) {
        Object control = view.getControl(key);
        List<Integer> selRows = new ArrayList<>();
        if (control instanceof EntryGrid) {
            for (int row : ((EntryGrid) control).getSelectRows()) {
                selRows.add(row);
            }
        }
        Map<String, Object> state = new HashMap<>();
        state.put("selRows", selRows);
        return state;
    }

    /** Records the action sent to the client in the view's messages ("action: download <url>"). */
    @Override
    public void addAction(String action, Object param) {
        if (view instanceof kd.bos.form.AbstractFormView) {
            ((kd.bos.form.AbstractFormView) view).getMessages().add("action: " + action + " " + param);
        }
    }
}
