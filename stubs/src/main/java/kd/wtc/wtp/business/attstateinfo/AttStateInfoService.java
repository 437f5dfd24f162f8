// Stand-in for the wtp app's attendance state info service: wtp_attstateinfo rows by file bo id in the store.
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;
import standin.Store;

public class AttStateInfoService {

    private static final String ENTITY = "wtp_attstateinfo";
    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoIds) {
        List<AttStateInfoBO> out = new ArrayList<>();
        for (DynamicObject row : Store.query(ENTITY, new QFilter("fileboid", "in", fileBoIds))) {
            AttStateInfoBO bo = new AttStateInfoBO();
            bo.setId(row.getLong("id"));
            bo.setFileBoid(row.getLong("fileboid"));
            bo.setAllowReaccountTime(row.getDate("allowreaccounttime"));
            bo.setAccountTo(row.getDate("accountto"));
            bo.setLockTo(row.getDate("lockto"));
            bo.setStorageTo(row.getDate("storageto"));
            bo.setFrozenStartDate(row.getDate("frozenstartdate"));
            bo.setFronzenEnDate(row.getDate("frozenenddate"));
            out.add(bo);
        }
        return out;
    }

    /** The state dates of files by bo id, as the wtp app's IAttStateInfoService answers other apps. */
    public Map<Long, Map<String, Object>> queryAttStateInfoByFileBoId(List<Long> fileBoIds) {
        Map<Long, Map<String, Object>> out = new java.util.HashMap<>();
        for (DynamicObject row : Store.query(ENTITY, new QFilter("fileboid", "in", fileBoIds))) {
            Map<String, Object> state = new java.util.HashMap<>();
            for (String key : new String[]{"frozenstartdate", "frozenenddate", "lockto", "storageto"}) {
                state.put(key, row.getDate(key));
            }
            out.put(row.getLong("fileboid"), state);
        }
        return out;
    }

    public void lockTo(Map<Long, Date> dates) {
        setDates(dates, "lockto");
    }

    public void unlockTo(Map<Long, Date> dates) {
        setDates(dates, "lockto");
    }

    public void storageTo(Map<Long, Date> dates) {
        setDates(dates, "storageto");
    }

    public void unstorageTo(Map<Long, Date> dates) {
        setDates(dates, "storageto");
    }

    public void frozen(List<FrozenBO> ranges) {
        for (FrozenBO range : ranges) {
            for (DynamicObject row : rows(range.getFileBoid())) {
                row.set("frozenstartdate", range.getStart());
                row.set("frozenenddate", range.getEnd());
                Store.save(row);
            }
        }
    }

    public void unfrozen(List<FrozenBO> ranges) {
        frozen(ranges);
    }

    private void setDates(Map<Long, Date> dates, String field) {
        dates.forEach((fileBoId, date) -> {
            for (DynamicObject row : rows(fileBoId)) {
                row.set(field, date);
                Store.save(row);
            }
        });
    }

    private static List<DynamicObject> rows(long fileBoId) {
        return Store.query(ENTITY, new QFilter("fileboid", "=", fileBoId));
    }

    /** File bo id -> its freeze range, for the files that have one. */
    public Map<Long, FrozenBO> queryFrozenRange(List<Long> fileBoIds) {
        Map<Long, FrozenBO> out = new java.util.HashMap<>();
        for (AttStateInfoBO state : queryAttStateInfoByBoid(fileBoIds)) {
            if (state.getFrozenStartDate() != null || state.getFronzenEnDate() != null) {
                out.put(state.getFileBoid(), new FrozenBO(state.getFileBoid(), state.getFrozenStartDate(), state.getFronzenEnDate()));
            }
        }
        return out;
    }

    /** Whether some attendance file is frozen now (a freeze range reaching today or later). */
    public boolean hasAnyOneFrozen() {
        java.util.Date today = kd.wtc.wtbs.common.util.WTCDateUtils.getZeroDate(new java.util.Date());
        for (DynamicObject row : Store.query(ENTITY)) {
            java.util.Date end = row.getDate("frozenenddate");
            if (row.getDate("frozenstartdate") != null && (end == null || !end.before(today))) {
                return true;
            }
        }
        return false;
    }
}
