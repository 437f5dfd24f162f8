// Stand-in for the host platform's list view: its rows are the store's rows of the list's entity that pass its filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ListView extends FormView implements IListView {

    private List<DynamicObject> rows = new ArrayList<>();

    @Override
    public String getBillFormId() {
        return formShowParameter instanceof ListShowParameter && ((ListShowParameter) formShowParameter).getBillFormId() != null
                ? ((ListShowParameter) formShowParameter).getBillFormId() : entityId;
    }

    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>();
        if (formShowParameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) formShowParameter).getListFilterParameter().getQFilters());
        }
        SetFilterEvent event = new SetFilterEvent(filters);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(event);
            }
        }
        List<QFilter> all = new ArrayList<>(event.getQFilters());
        all.addAll(event.getCustomQFilters());
        rows = Store.query(getBillFormId(), all.toArray(new QFilter[0]));
    }

    /** The rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    private final kd.bos.entity.datamodel.ListSelectedRowCollection selectedRows = new kd.bos.entity.datamodel.ListSelectedRowCollection();

    /** Selects rows of the list by their ids, as a user ticks them; the first is the focused row. */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new kd.bos.entity.datamodel.ListSelectedRow(pk));
        }
    }

    @Override
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }
}
