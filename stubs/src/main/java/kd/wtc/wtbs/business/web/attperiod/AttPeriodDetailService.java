// Stand-in for the wtbs app's attendance period service: the periods (wtp_attperiod) an organisation uses.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class AttPeriodDetailService {

    private static final AttPeriodDetailService INSTANCE = new AttPeriodDetailService();

    public static AttPeriodDetailService getInstance() {
        return INSTANCE;
    }

    public List<Long> getAttPeriodIdsByOrgId(Long orgId) {
        return Store.query("wtp_attperiod", new QFilter("org", "=", orgId)).stream()
                .map(p -> Store.toLong(p.getPkValue())).collect(Collectors.toList());
    }
}
