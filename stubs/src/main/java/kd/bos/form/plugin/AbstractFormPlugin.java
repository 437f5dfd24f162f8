// Stand-in for the host platform's form plug-in base.
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener, TabSelectListener {

    private IFormView view;

    /** A row imported into the plug-in's bill, before it is saved: the plug-in may fill it or refuse it. */
    public void afterImportData(kd.bos.entity.datamodel.events.ImportDataEventArgs e) {
    }

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            ((Control) view.getControl(key)).addClickListener(this);
        }
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            ((Control) view.getControl(key)).addItemClickListener(this);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
    }
}
