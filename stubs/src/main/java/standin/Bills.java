// Stand-in driver machinery for the suite's bill apps: the effective (audited) bills and cards of a file in a range.
package standin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;

public final class Bills {

    private Bills() {
    }

    /** Audited bills (billstatus C) of an entity whose file (attfile) has that bo id, overlapping start..end. */
    public static List<EffectiveEntityVo> effective(String entity, Long attFileBoId, java.util.Date start, java.util.Date end) {
        QFilter filter = new QFilter("attfile.boid", "=", attFileBoId).and(new QFilter("billstatus", "=", "C"))
                .and(new QFilter("startdate", "<=", end)).and(new QFilter("enddate", ">=", start));
        return Store.query(entity, filter).stream().map(row -> new EffectiveEntityVo(row.getLong("id"),
                row.getString("billno"), row.getString("formid"), row.getLong("childtype.id"), row.getDate("startdate"),
                row.getDate("enddate"), row.getBigDecimal("applytime"), row.getString("unit"))).collect(Collectors.toList());
    }

    /** Effective cards (wtpm_effectivecard rows) of a file by bo id whose shift day is in start..end. */
    public static List<EffectiveCardVo> cards(Long attFileBoId, java.util.Date start, java.util.Date end) {
        QFilter filter = new QFilter("attfile.boid", "=", attFileBoId).and(new QFilter("shiftdate", ">=", start))
                .and(new QFilter("shiftdate", "<=", end));
        List<DynamicObject> rows = Store.query("wtpm_effectivecard", filter);
        rows.sort(java.util.Comparator.comparing(row -> row.getDate("carddate")));
        return rows.stream().map(row -> new EffectiveCardVo(row.getString("cardtype"), row.getString("attcard"),
                row.getDate("shiftdate"), row.getDate("carddate"), row.getDate("mustpoint"), row.getString("mustpointdesc"),
                row.getLong("source.id"))).collect(Collectors.toList());
    }
}
