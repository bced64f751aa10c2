/*
 * Runs one SQL statement as a batch on the taxc database route.
 */
package kd.taxc.common.util;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * taxc库的批量执行
 */
public class DBUtils {
    public static void executeBatch(String sql, List<Object[]> params) {
        DB.executeBatch(DBRoute.of("taxc"), sql, params);
    }
}
