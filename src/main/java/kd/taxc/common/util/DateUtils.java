/*
 * Provides date helpers built on the default Calendar: range containment, month and day bounds,
 * year and month parts, and yyyy-MM-dd parsing. The month and day bounds first truncate the date
 * to midnight through getDayFirst.
 */
package kd.taxc.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * 判断[start, end]是否在[outerStart, outerEnd]范围内，为空的一端视为不限
     */
    public static boolean isDateRangeWithin(Date start, Date end, Date outerStart, Date outerEnd) {
        // When outerStart is set, a null inner start fails, but a start equal to outerStart
        // passes.
        if (outerStart != null && (start == null || start.before(outerStart))) {
            return false;
        }
        // An end equal to outerEnd is inside. A null end is inside only when outerEnd is also
        // null.
        return outerEnd == null || (end != null && !end.after(outerEnd));
    }

    public static Date getFirstDateOfMonth(Date date) {
        Calendar c = calendar(getDayFirst(date));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date getLastDateOfMonth(Date date) {
        // getActualMaximum gives 28 or 29 for February, so the result is midnight of the last day,
        // not the end of that day.
        Calendar c = calendar(getDayFirst(date));
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static Date getDayFirst(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getDayLast(Date date) {
        Calendar c = calendar(getDayFirst(date));
        // The next midnight minus one millisecond gives 23:59:59.999 of the same day.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    public static int getYearOfDate(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /**
     * 月份，从1开始
     */
    public static int getMonthOfDate(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static Date stringToDate(String text) {
        try {
            // Each call makes a new formatter. A parse failure is rethrown unchecked, with the
            // input text as its message.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
