// Stand-in for the wtbs app's punctuation of the current language (Chinese).
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {

    public static String getSemicolonSymbol() {
        return "；";
    }
}
