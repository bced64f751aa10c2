/*
 * Runs one SQL statement as a batch, once per parameter array, on the named database route.
 */
package kd.taxc.bdtaxr.common.util.db;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 指定库的批量执行
 */
public class DBUtils {
    public static void executeBatch(String dbRouteKey, String sql, List<Object[]> params) {
        DB.executeBatch(DBRoute.of(dbRouteKey), sql, params);
    }
}
