package kd.taxc.tctb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Seeds the stand-in's store for a test. */
public final class Seed {
    private Seed() {
    }

    public static void clear() {
        // Each test starts from an empty store.
        BusinessDataServiceHelper.STORE.clear();
    }

    /** Saves a row of the entity with the given property/value pairs and returns it. */
    public static DynamicObject row(String entity, Object... pairs) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // Pairs alternate property name and value. An odd count throws on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        // Saved at once, so later loads and queries in the test see the row.
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    public static Date date(String yyyyMMdd) {
        try {
            // Parses to local midnight. A bad date fails the test with an unchecked exception.
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
