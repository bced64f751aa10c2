/*
 * Formats a date with a pattern, giving an empty string for null.
 */
package kd.taxc.bdtaxr.common.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化，空日期为空串
 */
public class DateUtils {
    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}
