// Stand-in for the host platform: opens a transaction over the database connections used on this thread.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
