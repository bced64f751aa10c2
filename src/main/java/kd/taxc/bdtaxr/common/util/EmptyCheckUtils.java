/*
 * Treats null and the zero-length string as empty; whitespace alone is not empty.
 */
package kd.taxc.bdtaxr.common.util;

/**
 * 判空工具
 */
public class EmptyCheckUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
