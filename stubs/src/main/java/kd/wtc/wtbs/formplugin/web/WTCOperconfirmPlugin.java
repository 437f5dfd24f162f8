// Stand-in for the wtbs app's operation confirm page plug-in: its buttons (confirm, more, export) are clicked.
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class WTCOperconfirmPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("confirm", "nmore", "exportexcel");
    }
}
