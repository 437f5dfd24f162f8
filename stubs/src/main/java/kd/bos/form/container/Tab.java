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

    /** The page selected, else its first page (current on open). */
    public String getCurrentTab() {
        if (currentTab == null) {
            List<String> pages = standin.Host.tabPages(((kd.bos.form.AbstractFormView) view).getFormNumber(), getKey());
            return pages.isEmpty() ? null : pages.get(0);
        }
        return currentTab;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** Its pages: the controls of its form registered as TabPage after it, in order. */
    public List<Control> getItems() {
        List<Control> pages = new ArrayList<>();
        for (String page : standin.Host.tabPages(((kd.bos.form.AbstractFormView) view).getFormNumber(), getKey())) {
            pages.add(view.getControl(page));
        }
        return pages;
    }
}
