// Stand-in for the wtp app's preset calculation steps (ids of its preset wtp_accountsteps rows).
package kd.wtc.wtbs.common.predata.wtp;

public class PreDataAccountSteps {

    /** The preset quota step 1140 (carry-over). */
    public static final Long QU_1140_S = 1140L;
}
