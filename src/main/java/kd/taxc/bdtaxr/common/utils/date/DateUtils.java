/*
 * Computes the overlap of two date ranges in which the end may be open.
 */
package kd.taxc.bdtaxr.common.utils.date;

import java.util.Date;

/**
 * 日期范围工具
 */
public class DateUtils {
    /**
     * 两个日期范围的交集[起, 止]，不相交时为null；止为空表示不限
     */
    public static Date[] getIntersectionDate(Date s1, Date e1, Date s2, Date e2) {
        // The later start wins, so both starts must be non-null. For example, ranges 1–6 and
        // 4–open give 4–6.
        Date start = s1.after(s2) ? s1 : s2;
        Date end = e1 == null ? e2 : e2 == null ? e1 : e1.before(e2) ? e1 : e2;
        if (end != null && start.after(end)) {
            return null;
        }
        return new Date[]{start, end};
    }
}
