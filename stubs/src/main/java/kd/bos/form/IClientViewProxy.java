// Stand-in for the host platform's proxy of a form's client state.
package kd.bos.form;

public interface IClientViewProxy {

    EntryState getEntryState(String entryKey);

    /** What the client holds of an entry grid. */
    interface EntryState {

        int[] getSelectedRows();
    }
}
