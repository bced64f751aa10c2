// Stand-in for the host platform: an open transaction; closing it commits, or rolls back once marked.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();
    private final Set<Connection> connections = new LinkedHashSet<>();
    private boolean rollback;

    TXHandle() {
        CURRENT.set(this);
    }

    /** Takes a connection into the open transaction of this thread, if there is one. */
    public static Connection join(Connection connection) {
        TXHandle tx = CURRENT.get();
        if (tx != null && tx.connections.add(connection)) {
            try {
                connection.setAutoCommit(false);
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return connection;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        CURRENT.remove();
        try {
            for (Connection connection : connections) {
                if (rollback) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
