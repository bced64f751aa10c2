/*
 * Decides whether values of several kinds are empty; isNotEmpty is its negation.
 */
package kd.taxc.common.util;

import java.lang.reflect.Array;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 判空工具：null、空串、长度为0的数组、空集合与没有任何属性值的数据都视为空
 */
public class EmptyCheckUtils {
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        // A data object counts as empty only when its value list is empty.
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getValues().isEmpty();
        }
        // Any other non-null value, such as a number or a non-empty array, is not empty.
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
