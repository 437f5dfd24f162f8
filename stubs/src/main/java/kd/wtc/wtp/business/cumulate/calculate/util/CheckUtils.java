// Stand-in for the wtp app's quota calculation checks.
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;

public class CheckUtils {

    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** The earlier date; a null one is ignored. */
    public static java.util.Date getMinDate(java.util.Date a, java.util.Date b) {
        return a == null ? b : b == null || !b.before(a) ? a : b;
    }

    /** The later date; a null one is ignored. */
    public static java.util.Date getMaxDate(java.util.Date a, java.util.Date b) {
        return a == null ? b : b == null || !b.after(a) ? a : b;
    }
}
