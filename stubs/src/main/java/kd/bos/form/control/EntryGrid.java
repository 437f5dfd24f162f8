// Stand-in for the host platform's entry grid control: shows the rows of the model's entry of the same key.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];
    private final java.util.List<kd.bos.form.events.HyperLinkClickListener> hyperLinkListeners = new java.util.ArrayList<>();

    public void addHyperClickListener(kd.bos.form.events.HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    /** A user clicks the hyperlink of a field in a row: the listeners are told. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        kd.bos.form.events.HyperLinkClickEvent event = new kd.bos.form.events.HyperLinkClickEvent(this, fieldName, rowIndex);
        hyperLinkListeners.forEach(listener -> listener.hyperLinkClick(event));
    }

    public EntryData getEntryData() {
        return new EntryData(view.getModel().getEntryEntity(key).toArray(new DynamicObject[0]));
    }

    /** The rows the user selected, in ascending order. */
    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    public void selectRows(int[] rows, int focusRow) {
        selectRows = java.util.Arrays.stream(rows).sorted().distinct().toArray();
        view.getModel().setEntryCurrentRowIndex(key, focusRow);
    }

    private final java.util.List<kd.bos.form.control.events.RowClickEventListener> rowClickListeners = new java.util.ArrayList<>();
    private final java.util.List<java.util.function.Consumer<kd.bos.entity.datamodel.events.PackageDataEvent>> packageDataListeners = new java.util.ArrayList<>();

    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addPackageDataListener(java.util.function.Consumer<kd.bos.entity.datamodel.events.PackageDataEvent> listener) {
        packageDataListeners.add(listener);
    }

    /** A user clicks a row: the row-click listeners are told. */
    public void rowClick(int row) {
        kd.bos.form.control.events.RowClickEvent event = new kd.bos.form.control.events.RowClickEvent(this, row);
        rowClickListeners.forEach(listener -> listener.entryRowClick(event));
    }

    /** The grid shows its rows: each cell's value is formatted by the package-data listeners. */
    public void packageData() {
        for (DynamicObject row : view.getModel().getEntryEntity(key)) {
            kd.bos.entity.datamodel.events.PackageDataEvent event = new kd.bos.entity.datamodel.events.PackageDataEvent(this, row, null);
            packageDataListeners.forEach(listener -> listener.accept(event));
        }
    }
}
