// Stand-in for the host platform's transaction scopes (in-process: statements take effect at once).
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    /**
     * Same as required here, whereas the platform's requiresNew opens a transaction that commits
     * or rolls back apart from the caller's.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
