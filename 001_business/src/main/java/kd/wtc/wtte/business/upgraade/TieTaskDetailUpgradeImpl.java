/*
 * Copies accounting-state dates and attendance-file start and end dates onto every row of
 * T_WTTE_TIETASKDETAIL, all inside one new transaction. process reads every detail row, and
 * processTaskDetailData maps each detail id to its file boid. That map is empty when any row
 * already has fattfilestartdate set, and then nothing is written. The entries are split into
 * batches of batchSize. For each batch, processAndSaveData queries state info and current file
 * versions on the wtc route, turns the results into boid-keyed maps through dateSetToMap, and
 * batch-updates the detail rows on the wtc.wtte route. The commit happens only after every batch.
 */
package kd.wtc.wtte.business.upgraade;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.WTCCollections;

public class TieTaskDetailUpgradeImpl extends AbstractWtcTaskUpgrade {

    private static final Log LOGGER = LogFactory.getLog(TieTaskDetailUpgradeImpl.class);

    /**
     * Reads every detail row; a non-null fattfilestartdate on any row marks the data as already
     * upgraded.
     */
    private static final String SELECT_TASK_DETAIL_SQL = "select fid,fattfilestartdate,fattfileboid from T_WTTE_TIETASKDETAIL ;";

    /**
     * Columns copied out of each state-info row; ffileboid is also the key column that
     * dateSetToMap uses.
     */
    private static final List<String> ATT_STATE_SELECT_FILE = Arrays
            .asList("ffileboid", "faccountto", "flockto", "fallowreaccounttime", "ffileboid");
    /**
     * The IN list is appended at run time, with one placeholder per boid.
     */
    private static final String SELECT_ATT_STATE_INFO_SQL =
            "select " + String.join(",", ATT_STATE_SELECT_FILE) +
            " from T_WTP_ATTSTATEINFO where ffileboid in  ";

    private static final List<String> ATT_FILE_SELECT_FILE = Arrays.asList("fboid", "fstartdate", "fenddate");

    /**
     * The first placeholder binds fiscurrentversion, so it comes before the placeholders of the IN
     * list.
     */
    private static final String SELECT_ATT_FILE_SQL =
            "select " + String.join(",", ATT_FILE_SELECT_FILE) +
            " from T_WTP_ATTFILEBASE where fiscurrentversion = ? and  fboid in ";

    /**
     * Placeholder order must match the array built in processAndSaveData: accountTo, lockTo,
     * startDate, endDate, allowReAccountTime, id.
     */
    private static final String UPDATE_SQL =
            "update T_WTTE_TIETASKDETAIL set faccountto = ? , flockto = ?, fattfilestartdate = ?, fattfileenddate = ?, fallowreaccounttime = ? where fid = ? ;";


    /**
     * Route for the state-info and file tables, which are read only.
     */
    private final DBRoute wtcRoute = new DBRoute("wtc");

    /**
     * Route for the detail table, which is both read and updated.
     */
    private final DBRoute wtteRoute = new DBRoute("wtc.wtte");

    /**
     * Largest number of detail entries handled per batch, and so the largest IN list per lookup
     * query.
     */
    private final static int batchSize = 40000;

    @Override
    protected String getJobId() {
        return "3F/==7TSR38C";
    }

    @Override
    protected String getScheduleId() {
        return "3E36NUJH20OE";
    }

    @Override
    public boolean process() {
        LOGGER.info("TieTaskDetailUpgradeImpl.begin");
        // A requires-new transaction commits or rolls back apart from any caller's transaction;
        // the detail DataSet closes along with it.
        try (TXHandle txHandle = TX.requiresNew(); DataSet detailDataSet = HRDBUtil.queryDataSet("TieTaskDetailUpgradeImpl.SELECT_TASK_DETAIL", wtteRoute, SELECT_TASK_DETAIL_SQL, new Object[0])) {
            try {
                // 如果有找到一条数据已经处理过了，则不再处理
                Map<Long, Long> idAndBoIdMap = processTaskDetailData(detailDataSet);
                // An empty map means either no detail rows or an earlier completed run, and both
                // count as success.
                if (WTCCollections.isEmpty(idAndBoIdMap)) {
                    return true;
                }
                Set<Map.Entry<Long, Long>> entries = idAndBoIdMap.entrySet();
                List<Map.Entry<Long, Long>> entryList = new ArrayList<>(entries);
                int totalSize = entryList.size();
                // Ceiling division, for example 90000 entries give (90000+39999)/40000 = 3
                // batches, the last covering indices 80000 to 90000.
                int batchCount = (totalSize + batchSize - 1) / batchSize;
                for (int i = 0; i < batchCount; i++) {
                    int startIndex = i * batchSize;
                    int endIndex = Math.min(startIndex + batchSize, totalSize);
                    List<Map.Entry<Long, Long>> subEntryList = WTCCollections.subList(entryList, startIndex, endIndex);
                    processAndSaveData(subEntryList);
                }
                // Committing only here means a failure in any batch also undoes the updates of
                // earlier batches.
                txHandle.commit();
                LOGGER.info("TieTaskDetailUpgradeImpl.end");
            } catch (Exception e) {
                LOGGER.warn("TieTaskDetailUpgradeImpl.upgradeAction error", e);
                txHandle.markRollback();
                throw new KDBizException(e, new ErrorCode("TieTaskDetailUpgradeImpl.process",e.getMessage()));
            }
        } catch (Exception e) {
            // Also wraps the exception rethrown by the inner catch, and any failure while opening
            // the transaction or the query.
            throw new KDBizException(e, new ErrorCode("TieTaskDetailUpgradeImpl.process",e.getMessage()));
        }
        return true;
    }

    private void executeUpdate(List<Object[]> paramList) {
        HRDBUtil.executeBatch(wtteRoute, UPDATE_SQL, paramList);
    }

    private void processAndSaveData(List<Map.Entry<Long, Long>> idAndBoIdList) {
        // Collecting into a set binds each boid only once when several details share a file.
        Set<Long> boIds = idAndBoIdList.stream().map(Map.Entry::getValue).collect(Collectors.toSet());
        Map<Long, Map<String, Object>> attSetMap = queryAttSetInfo(boIds, ATT_STATE_SELECT_FILE);
        Map<Long, Map<String, Object>> attFileMap = queryAttFileInfo(boIds, ATT_FILE_SELECT_FILE);
        List<Object[]> paramList = new ArrayList<>(idAndBoIdList.size());
        for (Map.Entry<Long, Long> entry : idAndBoIdList) {
            Long id = entry.getKey();
            Long attFileBoId = entry.getValue();
            // A boid with no match leaves its fields null, so the update writes null into those
            // columns.
            Map<String, Object> attSetInfo = attSetMap.get(attFileBoId);
            Map<String, Object> attFileInfo = attFileMap.get(attFileBoId);
            Date accountTo = null, lockTo = null, allowReAccountTime = null, startDate = null, endDate = null;
            if (null != attSetInfo) {
                accountTo = null == attSetInfo.get("faccountto") ? null : (Date) attSetInfo.get("faccountto");
                lockTo = null == attSetInfo.get("flockto") ? null : (Date) attSetInfo.get("flockto");
                allowReAccountTime = null == attSetInfo.get("fallowreaccounttime") ? null : (Date) attSetInfo.get("fallowreaccounttime");
            }

            if (null != attFileInfo) {
                startDate = null == attFileInfo.get("fstartdate") ? null : (Date) attFileInfo.get("fstartdate");
                endDate = null == attFileInfo.get("fenddate") ? null : (Date) attFileInfo.get("fenddate");
            }
            // The element order has to follow the placeholders of UPDATE_SQL, with the detail id
            // last for the where clause.
            paramList.add(new Object[] {accountTo, lockTo, startDate, endDate, allowReAccountTime, id});
        }
        executeUpdate(paramList);
    }

    private Map<Long, Map<String, Object>> queryAttSetInfo(Set<Long> attFileBoIds, List<String> files) {
        List<String> strList = new ArrayList<>(attFileBoIds.size());
        attFileBoIds.forEach(ruleId -> strList.add("?"));
        // Builds "(?,?,...)" with one marker per boid; for example, 3 boids give "(?,?,?);".
        String inStr = "(" + String.join(",", strList) + ");";
        try (DataSet attSetInfoDataSet = HRDBUtil.queryDataSet("TieTaskDetailUpgradeImpl.SELECT_ATT_STATE", wtcRoute, SELECT_ATT_STATE_INFO_SQL + inStr, attFileBoIds.toArray())) {
            return dateSetToMap(attSetInfoDataSet, "ffileboid", files);
        }
    }

    private Map<Long, Map<String, Object>> queryAttFileInfo(Set<Long> attFileBoIds, List<String> files) {
        List<String> strList = new ArrayList<>(attFileBoIds.size());
        attFileBoIds.forEach(ruleId -> strList.add("?"));
        String inStr = "(" + String.join(",", strList) + ");";

        List<Object> param = new ArrayList<>(attFileBoIds.size());
        // Goes first because the fiscurrentversion placeholder comes before the IN list in the
        // SQL.
        param.add("1");
        param.addAll(attFileBoIds);

        try (DataSet attFileDataSet = HRDBUtil.queryDataSet("TieTaskDetailUpgradeImpl.SELECT_ATT_FILE", wtcRoute, SELECT_ATT_FILE_SQL + inStr, param.toArray())) {
            return dateSetToMap(attFileDataSet, "fboid", files);
        }
    }

    private Map<Long, Long> processTaskDetailData(DataSet detailDataSet) {
        Map<Long, Long> idAndBoIdMap = Maps.newHashMapWithExpectedSize(16);
        if (detailDataSet.isEmpty()) {
            return idAndBoIdMap;
        }
        // Rows collected before a marked row is met are discarded along with the rest.
        while (detailDataSet.hasNext()) {
            Row row = detailDataSet.next();
            // 找到一条数据，已经升级过了，就不升级了，直接返回。
            if (null != row.getDate("fattfilestartdate")) {
                // Stops on the first marked row, so the upgrade runs all or nothing across the
                // table.
                return Collections.emptyMap();
            }
            // A repeated fid would overwrite its earlier entry.
            idAndBoIdMap.put(row.getLong("fid"), row.getLong("fattfileboid"));
        }
        return idAndBoIdMap;
    }

    /**
     * Keys each row by the long value of the given key column and copies the listed columns under
     * their own names; when two rows share a key, the later row replaces the earlier.
     */
    private Map<Long, Map<String, Object>> dateSetToMap(DataSet detailDataSet, String fileBoId, List<String> files) {
        Map<Long, Map<String, Object>> boIdAndRowMap = Maps.newHashMapWithExpectedSize(16);
        while (detailDataSet.hasNext()) {
            Row row = detailDataSet.next();
            Map<String, Object> info = new HashMap<>(files.size());
            for (String file : files) {
                info.put(file, row.get(file));
            }
            boIdAndRowMap.put(row.getLong(fileBoId), info);
        }
        return boIdAndRowMap;
    }
}
