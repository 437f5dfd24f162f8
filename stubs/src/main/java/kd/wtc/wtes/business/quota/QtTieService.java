// Stand-in for the wtes app's quota service IQtTieService: generation parameters of quota lines from the store.
package kd.wtc.wtes.business.quota;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;
import standin.Store;

/**
 * For each file bo, quota type and generation start date: the quota type (wtp_qttype) names its period cycle
 * (periodcircle, a wtbd_cycset whose entryentity rows are periods: periodnum, startdate, enddate) and its own
 * and usable attendance items (ownvalueitem, usablevalueitem). The period holding the start date gives the
 * cycle, period number, generation/use end date and the items; with none, the cycle id and the items stay 0
 * and the cycle's first start and last end are given. A type without a cycle is not generated for that file:
 * error err_qttype.
 */
public class QtTieService {

    public List<QTLineDetailComponent> getQuotaInitParam(List<QTLineDetailComponent> args) {
        for (QTLineDetailComponent com : args) {
            DynamicObject qtType = Store.load("wtp_qttype", com.getQtTypeId());
            DynamicObject cycle = qtType == null ? null : Store.load("wtbd_cycset", qtType.getLong("periodcircle.id"));
            if (cycle == null) {
                com.setErrorCode("err_qttype");
                com.setErrMsg("quota type " + com.getQtTypeName() + " is not generated for " + com.getAttFilebaseNumber());
                continue;
            }
            for (DynamicObject period : cycle.getDynamicObjectCollection("entryentity")) {
                Date start = period.getDate("startdate");
                Date end = period.getDate("enddate");
                if (com.getMinCycStartDate() == null || start.before(com.getMinCycStartDate())) {
                    com.setMinCycStartDate(start);
                }
                if (com.getMaxCycEndDate() == null || end.after(com.getMaxCycEndDate())) {
                    com.setMaxCycEndDate(end);
                }
                Date gen = com.getGenStartDate();
                if (gen != null && !gen.before(start) && !gen.after(end)) {
                    com.setpCycleId(cycle.getLong("id"));
                    com.setPeriodNum(period.getInt("periodnum"));
                    com.setGenEndDate(end);
                    com.setUseEndDate(end);
                    com.setAssignDate(new SimpleDateFormat("yyyy-MM-dd").format(start));
                    com.setOwnValueItemId(qtType.getLong("ownvalueitem.id"));
                    com.setUsableValueItemId(qtType.getLong("usablevalueitem.id"));
                }
            }
        }
        return args;
    }
}
