// Stand-in for the wtp app's quota line detail store service over wtp_qtlinedetail.
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTLineDetailDBService {

    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");

    public static QTLineDetail parseFromDyn(DynamicObject dyn) {
        QTLineDetail line = new QTLineDetail();
        line.setId(dyn.getLong("id"));
        line.setOrgId(dyn.getLong("org.id"));
        line.setAttFileBoId(dyn.getLong("attfilebo.id"));
        line.setAttFileVid(dyn.getLong("attfileid.id"));
        line.setQtTypeId(dyn.getLong("qttype.id"));
        line.setpCycleId(dyn.getLong("periodcircleid.id"));
        line.setPeriodNum(dyn.getInt("periodnum"));
        line.setGenStartDate(dyn.getDate("genstartdate"));
        line.setGenEndDate(dyn.getDate("genenddate"));
        line.setUseStartDate(dyn.getDate("usestartdate"));
        line.setUseEndDate(dyn.getDate("useenddate"));
        line.setCrossEnddate(dyn.getDate("genvalueid.crossenddate"));
        line.setSource(dyn.getString("source"));
        line.setBusstatus(dyn.getString("busstatus"));
        line.setInitstatus(dyn.getString("initstatus"));
        line.setGenValue(dyn.getBigDecimal("genvalue"));
        line.setOwnValue(dyn.getBigDecimal("ownvalue"));
        line.setUsableValue(dyn.getBigDecimal("usablevalue"));
        line.setOwnValueId(dyn.getLong("ownvalueid.id"));
        line.setUsableValueId(dyn.getLong("usablevalueid.id"));
        line.setFreezeValueId(dyn.getLong("freezevalueid.id"));
        line.setUsedValueId(dyn.getLong("usedvalueid.id"));
        line.setPastValueId(dyn.getLong("pastvalueid.id"));
        line.setCarryDownedValueId(dyn.getLong("carrydownedvalueid.id"));
        return line;
    }

    /** Writes a line's values onto its data entity (references by id). */
    public static void copyAttr(QTLineDetail line, DynamicObject dyn) {
        dyn.set("id", line.getId());
        dyn.set("org", line.getOrgId());
        dyn.set("attfilebo", line.getAttFileBoId());
        dyn.set("attfileid", line.getAttFileVid());
        dyn.set("qttype", line.getQtTypeId());
        dyn.set("periodcircleid", line.getpCycleId());
        dyn.set("periodnum", line.getPeriodNum());
        dyn.set("genstartdate", line.getGenStartDate());
        dyn.set("genenddate", line.getGenEndDate());
        dyn.set("usestartdate", line.getUseStartDate());
        dyn.set("useenddate", line.getUseEndDate());
        dyn.set("source", line.getSource());
        dyn.set("busstatus", line.getBusstatus());
        dyn.set("initstatus", line.getInitstatus());
        dyn.set("genvalue", line.getGenValue());
        dyn.set("ownvalue", line.getOwnValue());
        dyn.set("usablevalue", line.getUsableValue());
        dyn.set("ownvalueid", line.getOwnValueId());
        dyn.set("usablevalueid", line.getUsableValueId());
        dyn.set("isdpconvert", line.isDpConvert());
    }

    /** Saves a new line as a wtp_qtlinedetail row. */
    public static void saveLineDetail(QTLineDetail line) {
        DynamicObject dyn = lineDetailDao.generateEmptyDynamicObject();
        copyAttr(line, dyn);
        lineDetailDao.saveOne(dyn);
    }

    /** The pools (one per file bo and quota type) of the lines passing the filter. */
    public static List<QTPool> loadPoolBatch(List<Long> attFileBoIds, List<Long> qtTypeIds, QFilter filter) {
        DynamicObject[] rows = lineDetailDao.query("", new QFilter[]{new QFilter("attfilebo", "in", attFileBoIds),
                new QFilter("qttype", "in", qtTypeIds), filter});
        Map<String, QTPool> pools = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            QTPool pool = pools.computeIfAbsent(row.getLong("attfilebo.id") + ":" + row.getLong("qttype.id"), k -> new QTPool());
            pool.getLineDetailList().add(parseFromDyn(row));
        }
        return new ArrayList<>(pools.values());
    }

    /** Line id -> its wtp_qtlinedetail row. */
    public static Map<Long, DynamicObject> loadLineDetailDyn(List<Long> lineIds) {
        Map<Long, DynamicObject> out = new java.util.LinkedHashMap<>();
        for (DynamicObject row : lineDetailDao.query("", new QFilter[]{new QFilter("id", "in", lineIds)})) {
            out.put(row.getLong("id"), row);
        }
        return out;
    }

    /** The lines of a file bo of the quota types whose generation period meets [start, end]. */
    public static List<QTLineDetail> loadLineDetail(Long attFileBoId, List<Long> qtTypeIds, java.util.Date start, java.util.Date end) {
        List<QTLineDetail> lines = new ArrayList<>();
        for (DynamicObject row : lineDetailDao.query("", new QFilter[]{new QFilter("attfilebo", "=", attFileBoId),
                new QFilter("qttype", "in", qtTypeIds), new QFilter("genstartdate", "<=", end), new QFilter("genenddate", ">=", start)})) {
            lines.add(parseFromDyn(row));
        }
        return lines;
    }
}
