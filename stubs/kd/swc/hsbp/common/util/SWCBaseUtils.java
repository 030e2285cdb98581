/* Stand-in for the platform's SWCBaseUtils: the bounds of effective dates. */
package kd.swc.hsbp.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class SWCBaseUtils {

    public static Date getMaxLoseEffectDate() {
        return day(2999, 12, 31);
    }

    public static Date getMinEffectDate() {
        return day(1900, 1, 1);
    }

    private static Date day(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
