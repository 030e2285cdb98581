/* Stand-in for the platform's StringUtils (null-safe). */
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static String delete(String in, String pattern) {
        return isEmpty(in) || isEmpty(pattern) ? in : in.replace(pattern, "");
    }
}
