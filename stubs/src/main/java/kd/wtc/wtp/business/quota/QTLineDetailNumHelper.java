// Stand-in for the wtp app's quota line numbers: "QU-" and the line id in base 36, 13 characters.
package kd.wtc.wtp.business.quota;

public class QTLineDetailNumHelper {

    private static final String PREFIX = "QU-";

    public static String convertNum(Long id) {
        String digits = Long.toString(id == null ? 0L : id, 36).toUpperCase();
        return PREFIX + "0000000000000".substring(digits.length()) + digits;
    }

    public static Long convertId(String num) {
        return Long.parseLong(num.substring(PREFIX.length()), 36);
    }
}
