/* Stand-in for the platform's SWCDateTimeUtils: date formats and date ranges (ends inclusive, a blank end open). */
package kd.swc.hsbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SWCDateTimeUtils {

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static boolean isCover(Date date, Date start, Date end) {
        return date != null && !date.before(start) && (end == null || !date.after(end));
    }

    public static boolean isDateRangeOverlap(Date start1, Date end1, Date start2, Date end2) {
        return (end2 == null || !start1.after(end2)) && (end1 == null || !start2.after(end1));
    }
}
