// Stand-in for the wtbs app's string utilities.
package kd.wtc.wtbs.common.util;

public class WTCStringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }

    public static String joinStr(String... parts) {
        return String.join("", parts);
    }

    public static String format(String pattern, Object... args) {
        return String.format(pattern, args);
    }

    public static String joinOnDot(String... parts) {
        return String.join(".", parts);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static String trim(String text) {
        return text == null ? null : text.trim();
    }
}
