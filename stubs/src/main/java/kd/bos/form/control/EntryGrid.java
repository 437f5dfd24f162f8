// Stand-in for the host platform's entry grid control: shows the rows of the model's entry of the same key.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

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
}
