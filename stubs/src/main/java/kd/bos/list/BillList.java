// Stand-in for the host platform's bill list control: the selection of the list it sits in.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) view).getSelectedRows();
    }

    /** Reloads the list view it sits in. */
    public void refresh() {
        ((IListView) view).refresh();
    }
}
