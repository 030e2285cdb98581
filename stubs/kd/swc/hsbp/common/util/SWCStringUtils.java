/* Stand-in for the platform's SWCStringUtils (null-safe). */
package kd.swc.hsbp.common.util;

import java.util.Objects;

public class SWCStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String str1, String str2) {
        return Objects.equals(str1, str2);
    }
}
