// Stand-in for the wtbs app's account plans (wtp_accountplan rows): the default plan of a type (A attendance, C quota).
package kd.wtc.wtbs.business.util.accountplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AccountPlanUtil {

    private static final HRBaseServiceHelper PLAN = new HRBaseServiceHelper("wtp_accountplan");

    public static long queryDefaultPlanId() {
        return defaultOf("A");
    }

    public static long queryQuotaDefaultPlanId() {
        return defaultOf("C");
    }

    /** The default quota plan of the deduct chain (account mode B). */
    public static long queryQuotaDefaultDeductPlanId() {
        return defaultOf("C", new QFilter("accountmode", "=", "B"));
    }

    private static long defaultOf(String accountType, QFilter... more) {
        QFilter filter = new QFilter("accounttype", "=", accountType).and("isdefault", "=", Boolean.TRUE);
        for (QFilter f : more) {
            filter.and(f);
        }
        DynamicObject plan = PLAN.queryOne("id", new QFilter[]{filter});
        return plan == null ? 0L : plan.getLong("id");
    }
}
