// Stand-in for the host platform: a data row, an ordered map of property to value that knows its entity number.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /** Reads a property; "a.b" walks through the referenced row held in "a". */
    public Object get(String path) {
        if (values.containsKey(path) || !path.contains(".")) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        Object ref = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(rest);
        }
        return ref != null && !(ref instanceof DynamicObjectCollection) && "id".equals(rest) ? ref : null;
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).get("id")) : String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).get("id");
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A deep copy: entry rows and referenced rows are copied too. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(entityName);
        values.forEach((k, v) -> c.values.put(k, copyValue(v)));
        return c;
    }

    static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection c = new DynamicObjectCollection();
            ((DynamicObjectCollection) v).forEach(r -> c.add(r.copy()));
            return c;
        }
        return v;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
