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

    /** Quota line id -> the bills recorded in wtp_qtdealrecord against it, of the deal type (its dealtype; 0: any). */
    public static Map<Long, List<EffectiveEntityVoExt>> loadBillDeal(java.util.Collection<Long> lineDetailIds, int dealType) {
        Map<Long, List<EffectiveEntityVoExt>> out = new HashMap<>();
        for (DynamicObject row : Store.query("wtp_qtdealrecord", new QFilter("linedetail", "in", lineDetailIds))) {
            if (dealType != 0 && row.containsProperty("dealtype") && row.getInt("dealtype") != dealType) {
                continue;
            }
            EffectiveEntityVoExt deal = new EffectiveEntityVoExt(row.getLong("billid"), row.getString("billno"),
                    row.getLong("childtype"), row.getDate("startdate"), row.getDate("enddate"));
            deal.setValue(row.getBigDecimal("value"));
            out.computeIfAbsent(row.getLong("linedetail.id"), k -> new ArrayList<>()).add(deal);
        }
        return out;
    }
}
