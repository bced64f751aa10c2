// Stand-in for the host platform: removes the rows that match from the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        int[] count = {0};
        BusinessDataServiceHelper.find(entity, Arrays.asList(filters), null).forEach(r -> {
            BusinessDataServiceHelper.table(entity).remove(r.getLong("id"));
            count[0]++;
        });
        return count[0];
    }
}
