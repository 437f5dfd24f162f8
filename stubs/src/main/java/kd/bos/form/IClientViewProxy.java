// Stand-in for the host platform's proxy of a form's client state.
package kd.bos.form;

public interface IClientViewProxy {

    EntryState getEntryState(String entryKey);

    /** Sets a client-side property of a control (e.g. the text "v" an F7 field shows); the view records it. */
    default void setEntryProperty(String key, String property, Object[] values) {
    }

    /** Sends the client an action (e.g. "download" of a URL); the view records it. */
    default void addAction(String action, Object param) {
    }

    /** What the client holds of an entry grid. */
    interface EntryState {

        int[] getSelectedRows();
    }
}
