// Stand-in for the host platform's transaction handle (in-process: nothing is held back or undone).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void commit() {
    }

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
