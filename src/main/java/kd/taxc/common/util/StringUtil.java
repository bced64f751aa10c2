/*
 * Tests for a non-null string of at least one character.
 */
package kd.taxc.common.util;

/**
 * 字符串工具
 */
public class StringUtil {
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
