// Stand-in for the host platform's string utilities.
package kd.bos.util;

public class StringUtils {

    public static String getEmpty() {
        return "";
    }
}
