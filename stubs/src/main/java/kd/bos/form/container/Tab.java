// Stand-in for the host platform's tab container: the active page and its listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private String currentTab;
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public void activeTab(String tabKey) {
        this.currentTab = tabKey;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** Its pages: the controls of its form registered as TabPage, in order. */
    public List<Control> getItems() {
        List<Control> pages = new ArrayList<>();
        for (String page : standin.Host.controlsOfKind(((kd.bos.form.AbstractFormView) view).getFormNumber(), "TabPage")) {
            pages.add(view.getControl(page));
        }
        return pages;
    }
}
