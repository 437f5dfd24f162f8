// Stand-in for the wtbs app's period parameters of an attendance organisation (a wtp_perattperiodparam row of the org).
package kd.wtc.wtbs.common.model.period;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class PerAttPeriodParam {

    private final String settleType;

    public PerAttPeriodParam(long orgId) {
        List<DynamicObject> rows = Store.query("wtp_perattperiodparam", new QFilter("org", "=", orgId));
        this.settleType = rows.isEmpty() ? "1" : rows.get(0).getString("settletype");
    }

    /** 1: settle every chosen period; 2: settle period by period, the earliest not sealed first. */
    public String getSettleType() {
        return settleType;
    }
}
