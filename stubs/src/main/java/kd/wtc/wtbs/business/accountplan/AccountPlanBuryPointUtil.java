// Stand-in for the wtbs app's buried-point phase and step of account plans: preset data rows of wtp_accountplan
// (phase entry) and wtp_accountsteps marked buriedpoint.
package kd.wtc.wtbs.business.accountplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AccountPlanBuryPointUtil {

    public static Long getPointPhaseId(boolean attendance) {
        DynamicObject phase = phase();
        return phase == null ? null : phase.getLong("id");
    }

    public static String getPointPhaseName(boolean attendance) {
        DynamicObject phase = phase();
        return phase == null ? null : phase.getString("phasenamelang");
    }

    public static Long getPointStepId(boolean attendance) {
        DynamicObject step = step();
        return step == null ? null : step.getLong("id");
    }

    public static String getPointStepName(boolean attendance) {
        DynamicObject step = step();
        return step == null ? null : step.getString("name");
    }

    private static DynamicObject phase() {
        for (DynamicObject plan : Store.query("wtp_accountplan")) {
            for (DynamicObject phase : plan.getDynamicObjectCollection("entryentity")) {
                if (phase.getBoolean("buriedpoint")) {
                    return phase;
                }
            }
        }
        return null;
    }

    private static DynamicObject step() {
        return Store.query("wtp_accountsteps", new QFilter[]{new QFilter("buriedpoint", "=", Boolean.TRUE)})
                .stream().findFirst().orElse(null);
    }
}
