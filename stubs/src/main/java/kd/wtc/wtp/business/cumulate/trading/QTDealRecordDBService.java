// Stand-in for the wtp app's quota deal records: the bills (leave and the like) that used quota lines.
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.cumulate.trading.model.EffectiveEntityVoExt;
import standin.Store;

public class QTDealRecordDBService {

    /** Quota line id -> effective periods of the bills recorded in wtp_qtdealrecord against it (dealType 0: bills). */
    public static Map<Long, List<EffectiveEntityVoExt>> loadBillDeal(Set<Long> lineDetailIds, int dealType) {
        Map<Long, List<EffectiveEntityVoExt>> out = new HashMap<>();
        for (DynamicObject row : Store.query("wtp_qtdealrecord", new QFilter("linedetail", "in", lineDetailIds))) {
            out.computeIfAbsent(row.getLong("linedetail.id"), k -> new ArrayList<>())
                    .add(new EffectiveEntityVoExt(row.getDate("startdate"), row.getDate("enddate")));
        }
        return out;
    }
}
