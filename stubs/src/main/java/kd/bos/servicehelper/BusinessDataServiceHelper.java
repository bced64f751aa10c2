// Stand-in for the host platform: the in-memory store (entity number to rows); load returns copies with references re-read.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

/**
 * Rows live only in a static map for the life of the JVM, and each load copies the whole table,
 * then filters, sorts and limits it in memory rather than asking a database.
 */
public class BusinessDataServiceHelper {
    /** Entity number to its stored rows by id. */
    public static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static Map<Long, DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public static DynamicObject newDynamicObject(String entity) {
        DynamicObject row = new DynamicObject(entity);
        EntityMetadataCache.getDataEntityType(entity).getEntries().keySet()
                .forEach(e -> row.set(e, new DynamicObjectCollection()));
        return row;
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = pk == null ? null : table(entity).get(Long.valueOf(pk.toString()));
        return row == null ? null : resolve(row.copy(), 3);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] rows = load(entity, fields, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject[] load(Object[] pks, EntityType type) {
        return Arrays.stream(pks).distinct().map(pk -> loadSingle(pk, type.getName())).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return load(entity, fields, filters, orderBy, -1);
    }

    /**
     * The fields argument is never read here, so every property of the stored row comes back; the
     * platform's load fills only the properties listed in it.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = find(entity, filters == null ? null : Arrays.asList(filters), orderBy);
        return rows.stream().limit(top < 0 ? Long.MAX_VALUE : top).toArray(DynamicObject[]::new);
    }

    /** The copies of the rows that match every filter (null filters are skipped), in the given order. */
    public static List<DynamicObject> find(String entity, List<QFilter> filters, String orderBy) {
        List<DynamicObject> rows;
        synchronized (table(entity)) {
            rows = table(entity).values().stream().map(r -> resolve(r.copy(), 3)).collect(Collectors.toList());
        }
        if (filters != null) {
            rows.removeIf(r -> filters.stream().anyMatch(f -> f != null && !f.test(r)));
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] p = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(p[0]), b.get(p[0]));
                c = p.length > 1 && "desc".equalsIgnoreCase(p[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            rows.sort(order);
        }
        return new ArrayList<>(rows);
    }

    private static DynamicObject resolve(DynamicObject row, int depth) {
        if (depth == 0) {
            return row;
        }
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject && ((DynamicObject) v).get("id") != null) {
                DynamicObject ref = (DynamicObject) v;
                DynamicObject stored = table(ref.getEntityName()).get(ref.getLong("id"));
                if (stored != null) {
                    e.setValue(resolve(stored.copy(), depth - 1));
                }
            } else if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(r -> resolve(r, depth));
            }
        }
        return row;
    }
}
