// Stand-in for the wtctd app's attendance total query service: which personal periods have total rows (wtctd_atttotalbase).
package kd.wtc.wtctd.business;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReportVo;
import standin.Store;

public class AttTotalBaseQueryService {

    /** Personal period id -> whether a total row of that period and file exists. */
    public Map<String, Boolean> queryAttTotalBaseByPerAttPeriodReport(List<PerAttPeriodReportVo> periods) {
        Map<String, Boolean> out = new HashMap<>();
        for (PerAttPeriodReportVo period : periods) {
            out.put(period.getPerAttPeriodId(), !Store.query("wtctd_atttotalbase",
                    new QFilter("perattperiod", "=", period.getPerAttPeriodId())).isEmpty());
        }
        return out;
    }
}
