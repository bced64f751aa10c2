// Stand-in for the host platform: flat query rows keyed by the selected field names, a reference standing as its id.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        List<DynamicObject> rows = BusinessDataServiceHelper.find(entity, filters == null ? null : Arrays.asList(filters), null);
        for (DynamicObject row : rows) {
            DynamicObject flat = new DynamicObject(entity);
            for (String f : fields.split(",")) {
                Object v = row.get(f.trim());
                flat.set(f.trim(), v instanceof DynamicObject ? ((DynamicObject) v).get("id") : v);
            }
            result.add(flat);
        }
        return result;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !BusinessDataServiceHelper.find(entity, Arrays.asList(filters), null).isEmpty();
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
