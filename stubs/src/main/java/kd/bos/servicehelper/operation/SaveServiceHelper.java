// Stand-in for the host platform: writes rows into the in-memory store, giving new rows (and entry rows) ids.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] rows) {
        Object[] ids = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = rows[i];
            giveIds(row);
            BusinessDataServiceHelper.table(row.getEntityName()).put(row.getLong("id"), row.copy());
            ids[i] = row.getLong("id");
        }
        return ids;
    }

    public static void update(DynamicObject[] rows) {
        save(rows);
    }

    private static void giveIds(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", DB.genLongIds(row.getEntityName(), 1)[0]);
        }
        row.getValues().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(v -> ((DynamicObjectCollection) v).forEach(SaveServiceHelper::giveIds));
    }
}
