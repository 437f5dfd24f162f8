// Stand-in for the wtp app's quota calculation checks.
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;

public class CheckUtils {

    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }
}
