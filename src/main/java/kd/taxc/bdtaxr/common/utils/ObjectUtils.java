/*
 * Parses a list of numeric strings into Longs; any non-number throws NumberFormatException.
 */
package kd.taxc.bdtaxr.common.utils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 对象转换工具
 */
public class ObjectUtils {
    public static List<Long> toLongList(List<String> values) {
        return values.stream().map(Long::valueOf).collect(Collectors.toList());
    }
}
