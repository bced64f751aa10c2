// Stand-in for the host platform: hands SQL on to one in-memory H2 database per route key, inside the open TX if any.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TXHandle;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() * 1000);

    public static Connection getConnection(DBRoute route) {
        return TXHandle.join(CONNECTIONS.computeIfAbsent(route.getRouteKey().toLowerCase(), key -> {
            try {
                return DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    /** Whether the table can be read; a missing table is false, any other failure is thrown. */
    public static boolean exitsTable(DBRoute route, String table) {
        try (Statement st = getConnection(route).createStatement()) {
            st.executeQuery("select 1 from " + table + " where 1 = 0").close();
            return true;
        } catch (SQLException e) {
            if (e.getErrorCode() == 42102 || e.getErrorCode() == 42104) {
                return false;
            }
            throw new IllegalStateException(e);
        }
    }

    public static void execute(DBRoute route, String sql) {
        try (Statement st = getConnection(route).createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement ps = getConnection(route).prepareStatement(sql)) {
            for (Object[] row : params) {
                for (int i = 0; i < row.length; i++) {
                    ps.setObject(i + 1, row[i]);
                }
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement st = getConnection(route).createStatement(); ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= n; i++) {
                    row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return dataSet(rows);
    }

    private static DataSet dataSet(List<Map<String, Object>> rows) {
        return new DataSet() {
            private int next;

            public boolean isEmpty() {
                return rows.isEmpty();
            }

            public DataSet copy() {
                return dataSet(rows.subList(next, rows.size()));
            }

            public int count(String field, boolean distinct) {
                java.util.stream.Stream<Object> values = rows.stream().skip(next).map(r -> r.get(field.toUpperCase()));
                return (int) (distinct ? values.distinct() : values).count();
            }

            public boolean hasNext() {
                return next < rows.size();
            }

            public Row next() {
                Map<String, Object> row = rows.get(next++);
                return field -> {
                    Object v = row.get(field.toUpperCase());
                    return v == null ? null : ((Number) v).longValue();
                };
            }

            public void close() {
            }
        };
    }

    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = SEQUENCE.incrementAndGet();
        }
        return ids;
    }
}
