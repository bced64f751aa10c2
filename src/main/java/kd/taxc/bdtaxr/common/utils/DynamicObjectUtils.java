/*
 * Compares two data rows on one field; valueOf normalizes each value before the comparison.
 */
package kd.taxc.bdtaxr.common.utils;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据比较工具
 */
public class DynamicObjectUtils {
    /**
     * 两行在该字段上的值相同：基础资料按id比较，两个空值视为相同
     */
    public static boolean matchFiled(DynamicObject a, DynamicObject b, String fieldKey) {
        return Objects.equals(valueOf(a.get(fieldKey)), valueOf(b.get(fieldKey)));
    }

    private static Object valueOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get("id");
        }
        // Mapping the empty string to null makes an empty string equal to a missing value, so ''
        // and null match.
        return "".equals(value) ? null : value;
    }
}
