// Stand-in for the host platform: a query condition, evaluated in Java against the rows of the in-memory store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nest = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nest.add(new Object[]{"and", other});
        return this;
    }

    public QFilter or(QFilter other) {
        nest.add(new Object[]{"or", other});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the row matches; a path through an entry matches when any of its rows does. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] n : nest) {
            boolean other = ((QFilter) n[1]).test(row);
            result = "and".equals(n[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        if (property.matches("-?\\d+") && !row.containsProperty(property)) {
            found.add(Long.valueOf(property));
        } else {
            collect(row, property, found);
        }
        if (found.isEmpty()) {
            found.add(null);
        }
        for (Object v : found) {
            if (matches(v)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object node, String path, List<Object> out) {
        if (node instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) node).forEach(r -> collect(r, path, out));
            return;
        }
        if (!(node instanceof DynamicObject)) {
            return;
        }
        DynamicObject row = (DynamicObject) node;
        int dot = path.indexOf('.');
        Object head = row.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            out.add(head);
        } else if (head instanceof DynamicObject || head instanceof DynamicObjectCollection) {
            collect(head, path.substring(dot + 1), out);
        } else {
            out.add(row.get(path));
        }
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return eq(v, value);
            case "!=":
                return !eq(v, value);
            case "in":
                return values().stream().anyMatch(x -> eq(v, x));
            case "not in":
                return values().stream().noneMatch(x -> eq(v, x));
            case "is not null":
                return v != null && !"".equals(v);
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            default:
                // Any compare other than the seven handled above throws here, while the platform's
                // QFilter also accepts operators such as like, > and <=.
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).get("id");
        }
        return v instanceof Number ? new BigDecimal(v.toString()) : v;
    }

    static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return a.equals(b) || String.valueOf(a).equals(String.valueOf(b));
    }

    /** Orders two values of a property: numbers, dates and texts; null first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date || a instanceof BigDecimal) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nest.isEmpty() ? "" : " ...");
    }
}
