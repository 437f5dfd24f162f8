/*
 * Scheduled cleanup of the punch-record and attendance-total history tables, each switched on by
 * its own wtte system parameter. execute first purges whole date ranges older than the retention
 * month count (clearHistoryData). It then trims, inside the retained window, each group
 * (attendance file plus own date, or file plus attendance period) down to the newest maxhisversion
 * rows, deleting the oldest by creation time. Ids to delete collect in the instance fields
 * deleteIds and deleteOwnDates and are flushed in batches by deleteAttRecord, which also removes
 * the matching detail rows; a log row with start and end time follows both passes.
 */
package kd.wtc.wtte.business.timedtask;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 打卡记录保留版本数，清除超出部分。
 *
 */
public class RecordCleanTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(RecordCleanTask.class);

    /**
     * Helpers for the record main/detail and total main/detail history entities; the main helpers
     * also supply the DB route key used by every raw SQL query below.
     */
    private static final HRBaseServiceHelper RECORD_MAIN_HELPER = new HRBaseServiceHelper("wtdtd_attrecordbasehis");
    private static final HRBaseServiceHelper RECORD_DETAIL_HELPER = new HRBaseServiceHelper("wtdtd_attrecorddetailhis");
    private static final HRBaseServiceHelper TOTAL_MAIN_HELPER = new HRBaseServiceHelper("wtctd_atttotalbasehis");
    private static final HRBaseServiceHelper TOTAL_DETAIL_HELPER = new HRBaseServiceHelper("wtctd_atttotaldetailhis");
    private static final HRBaseServiceHelper LOG_HELPER = new HRBaseServiceHelper("wtte_recordcleanlog");


    private static final String CHECKDAYS = "CHECKDAYS";
    private static final String MAX_HIS_VERSION = "maxhisversion";
    /**
     * Keys of the two system switches; execute skips all work when neither is set.
     */
    private static final String ATTRECORD_IDENTIFY = "checkboxfield";
    private static final String ATTTOTAL_IDENTIFY = "checkboxfield1";

    /**
     * Number of per-group id DataSets merged by one union before their rows are read in
     * getDataAndDelete.
     */
    private static final int UNION_MAX = 50;
    /**
     * Flush threshold for buffered ids: once 999 are collected they are deleted and the buffers
     * cleared.
     */
    private static final int BATCH_NUM = 999;

    /**
     * Finds each (file, own date) group dated on or after the first parameter that has more rows
     * than the second parameter (the version limit), returning the group size as countNum.
     */
    private static final String DAILY_RECORD_GROUP_SQL =
            "SELECT subquery.fattfileid attfileid, subquery.fowndate owndate, subquery.countNum countNum FROM (" +
                    "  SELECT fattfileid, fowndate,count(*) countNum FROM t_wtdtd_attrecordbasehis  where fowndate >= ? GROUP BY fattfileid,fowndate) AS subquery " +
                    " WHERE subquery.countNum > ?";

    /**
     * Filled per group by String.format with the file id and the own date's string form; ascending
     * creation time puts the oldest versions first, so top() picks them.
     */
    private static final String DAILY_RECORD_QUERYID_SQL_FORMAT =
            "select fid id, fowndate owndate from t_wtdtd_attrecordbasehis  twa where fattfileid = %d " +
                    " and  fowndate = '%s' " +
                    " order by fcreatetime asc";


    /**
     * Same grouping for totals, keyed by attendance period and filtered on the period begin date.
     */
    private static final String TOTAL_RECORD_GROUP_SQL =
            "SELECT subquery.fattfileid attfileid, subquery.fattperattperiodid attperattperiodid, subquery.countNum countNum FROM (" +
                    "  SELECT fattfileid, fattperattperiodid,count(*) countNum FROM t_wtctd_atttotalbasehis where fperperiodbegindate >= ? GROUP BY fattfileid,fattperattperiodid) AS subquery " +
                    " WHERE subquery.countNum > ?";

    private static final String TOTAL_RECORD_QUERYID_SQL_FORMAT =
            "select fid id  from t_wtctd_atttotalbasehis  twa where fattfileid = %d " +
                    " and  fattperattperiodid = '%s' " +
                    " order by fcreatetime asc";

    /**
     * Type codes passed through getDataAndDelete to choose the entity, the group column and the
     * delete path.
     */
    private static final int ATT_RECORD = 1;
    private static final int ATT_TOTAL = 2;


    /**
     * Buffers shared by appendDeleteIds and deleteAttRecord; each getDataAndDelete pass ends with
     * deleteAttRecord, which empties both, so ids of one type are not carried into the next pass.
     */
    private final List<Long> deleteIds = Lists.newArrayListWithExpectedSize(BATCH_NUM);
    private final Set<LocalDate> deleteOwnDates = Sets.newHashSetWithExpectedSize(BATCH_NUM);

    private static final String HIS_RETENTION_MONTH = "hisretentionmonth";
    /**
     * 默认保留1个月
     */
    private static final Integer DEFAULT_HIS_RETENTION_MONTH = 1;

    /**
     * 清除打卡记录历史数据参数
     */
    private static final String TABLE_ATTRECORD_MAIN = "wtdtd_attrecordbasehis";
    private static final String TABLE_ATTRECORD_DETAIL = "wtdtd_attrecorddehis";
    /**
     * Count and earliest own date of rows before the cutoff; {0} takes the table key, so the table
     * read is t_ plus that key.
     */
    private static final String ATTRECORD_QUERY_FIRST_SQL = "select count(fid) countnum,min(fowndate) minowndate from t_{0} where fowndate < ?";
    /**
     * Half-open range, start inclusive and end exclusive, so consecutive ranges neither overlap
     * nor leave gaps.
     */
    private static final String ATTRECORD_DELETE_BY_RANGE_SQL = "delete from t_{0}  where fowndate >= ? and fowndate < ?";

    /**
     * 清除考勤状态历史数据参数
     */
    private static final String TABLE_ATTTOTAL_MAIN = "wtctd_atttotalbasehis";
    /**
     * Ids of totals whose period ended before the cutoff.
     */
    private static final String ATTTOTAL_QUERY_ALL_SQL = "select fid id from t_wtctd_atttotalbasehis where fperperiodenddate < ?";
    /**
     * Per-pass delete sizes from project parameters, defaulting to 30000 record rows per range and
     * 10000 total ids per round.
     */
    private static final Integer ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtte.record.clean.attRecordMaxDeleteNumOnce", 30000);
    private static final Integer ATTTOTAL_CLEAN_MAX_DELETE_NUM_ONCE = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtte.record.clean.attTotalMaxDeleteNumOnce", 10000);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Boolean saveRecord = (Boolean) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", ATTRECORD_IDENTIFY);
        Boolean saveTotal = (Boolean) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", ATTTOTAL_IDENTIFY);

        //都没勾选就不执行
        if (!saveRecord && !saveTotal) {
            return;
        }

        LOG.info("RecordCleanTask start");

        //配置了历史数据保留月，就清除N月前的打卡和考勤数据
        Integer hisRetentionMonth = (Integer) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", HIS_RETENTION_MONTH);
        // A missing retention parameter falls back to one month.
        if (null == hisRetentionMonth) {
            hisRetentionMonth = DEFAULT_HIS_RETENTION_MONTH;
        }
        // The age-based purge runs first, so the version trim below only meets rows inside the
        // retention window.
        clearHistoryData(hisRetentionMonth, saveRecord, saveTotal);

        Date startTime = new Date();
        //取系统参数中设置的打卡保留版本数
        int maxHisVersion = (Integer) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", MAX_HIS_VERSION);

        //拿到配置的查询范围的起始日
        LocalDate localDate = LocalDate.now().minusMonths(hisRetentionMonth);
        // Both passes share one cutoff date: groups are looked up only from that date on.
        try {
            //删除打卡记录表数据
            if (saveRecord) {
                getDataAndDelete(maxHisVersion, DAILY_RECORD_GROUP_SQL, DAILY_RECORD_QUERYID_SQL_FORMAT, ATT_RECORD, localDate);
            }
            //删除考勤状态表数据
            if (saveTotal) {
                getDataAndDelete(maxHisVersion, TOTAL_RECORD_GROUP_SQL, TOTAL_RECORD_QUERYID_SQL_FORMAT, ATT_TOTAL, localDate);
            }
            // The log row is written only when both passes finished without an exception.
            saveLog(startTime, maxHisVersion);
        } catch (Exception ex) {
            LOG.warn("clear record error", ex);
            // Rethrown after logging so the scheduler sees the failure.
            throw ex;
        }

        LOG.info("RecordCleanTask end");
    }

    private void saveLog(Date startTime, int maxHisVersion) {
        DynamicObject dy = LOG_HELPER.generateEmptyDynamicObject();
        dy.set("starttime", startTime);
        dy.set("endtime", new Date());
        dy.set("maxhisversion", maxHisVersion);
        LOG_HELPER.saveOne(dy);
    }

    /**
     * For each over-limit group, queries its ids oldest first and keeps only the countNum -
     * maxHisVersion oldest through getTop; up to 50 of these DataSets are unioned and drained into
     * the delete buffer per round. Example: a group with 5 versions and a limit of 3 contributes
     * its 2 oldest ids.
     */
    private void getDataAndDelete(int maxHisVersion, String groupSqlFormat, String queryIdSqlFormat, int type, LocalDate localDate) {
        IDataEntityType dataEntityType = type == ATT_RECORD ? RECORD_MAIN_HELPER.generateEmptyDynamicObject().getDataEntityType() :
                TOTAL_MAIN_HELPER.generateEmptyDynamicObject().getDataEntityType();
        DataSet rows = DB.queryDataSet(this.getClass().getName() + ".dealDailyAttRecord",
                DBRoute.of(dataEntityType.getDBRouteKey()), groupSqlFormat, new Object[]{toTimestamp(localDate), maxHisVersion});
        Iterator<Row> iterator = rows.iterator();
        DataSet unionDataSet = null;
        //最多存50个datset合在一起
        List<DataSet> dataSets = Lists.newArrayListWithExpectedSize(UNION_MAX);
        // index counts group rows since the last round; when it reaches 49, the 50th row, the
        // union is read.
        int indexMax = UNION_MAX - 1;
        int index = 0;
        while (iterator.hasNext()) {
            Row row = iterator.next();
            Long attFileId = row.getLong("attfileid");
            Object attperattperiodid = null;
            if (type == ATT_RECORD) {
                attperattperiodid = row.get("owndate");
            } else if (type == ATT_TOTAL) {
                attperattperiodid = row.get("attperattperiodid");
            }
            if (null != attperattperiodid) {
                Integer countNum = row.getInteger("countNum");

                String queryIdSql = String.format(queryIdSqlFormat, attFileId, attperattperiodid);
                DataSet idDataSet = getTop(maxHisVersion, dataEntityType, queryIdSql, countNum);
                // The first DataSet of a round becomes the union base; the rest are collected as
                // its union arguments.
                if (unionDataSet == null) {
                    unionDataSet = idDataSet;
                } else {
                    dataSets.add(idDataSet);
                }
                if (index == indexMax) {
                    unionDataSet = unionDataSet.union(dataSets.toArray(new DataSet[0]));
                    appendDeleteIds(unionDataSet, type);
                    // Set to -1 because the increment below brings it back to 0 for the next
                    // round.
                    index = -1;
                    unionDataSet = null;
                    dataSets.clear();
                }

            }
            // Rows with a null key still advance the counter.
            index++;
        }
        // For the last, partial round; a lone base DataSet with nothing to union is passed on as
        // is.
        if (!dataSets.isEmpty() && unionDataSet != null) {
            unionDataSet = unionDataSet.union(dataSets.toArray(new DataSet[0]));
        }

        // appendDeleteIds ignores a null union, and the final deleteAttRecord flushes whatever
        // stays under 999 ids.
        appendDeleteIds(unionDataSet, type);
        //剩余不够50的也要删掉。
        deleteAttRecord(type);
    }

    /**
     * The group query guarantees countNum exceeds maxHisVersion, so top() gets a positive count: 7
     * rows with a limit of 5 return the 2 oldest ids.
     */
    private DataSet getTop(int maxHisVersion, IDataEntityType dataEntityType, String queryIdSql, Integer countNum) {
        return DB.queryDataSet(this.getClass().getName() + ".dealDailyAttRecord2", DBRoute.of(dataEntityType.getDBRouteKey()),
                queryIdSql)
                .top(countNum - maxHisVersion);
    }


    /**
     * Reads every row into the buffers; for punch records the own date is kept too, because the
     * detail delete filters on it. Reaching 999 ids triggers a flush in the middle of the
     * iteration.
     */
    private void appendDeleteIds(DataSet unionDataSet, int type) {
        if (unionDataSet == null) {
            return;
        }
        for (Row next : unionDataSet) {
            deleteIds.add(next.getLong("id"));
            if (type == ATT_RECORD && null != next.getDate("owndate")) {
                deleteOwnDates.add(WTCDateUtils.toLocalDate(next.getDate("owndate")));
            }
            if (deleteIds.size() >= BATCH_NUM) {
                deleteAttRecord(type);
            }
        }
    }

    /**
     * Deletes the buffered main rows by id, then their detail rows by attmain id (punch details
     * further limited to the buffered own dates), and empties both buffers.
     */
    private void deleteAttRecord(int type) {
        if (type == ATT_RECORD) {
            RECORD_MAIN_HELPER.delete(deleteIds.toArray());
            QFilter qfilter = new QFilter("owndate", "in", deleteOwnDates);
            qfilter.and(new QFilter("attmain", "in", deleteIds));
            RECORD_DETAIL_HELPER.deleteByFilter(new QFilter[]{qfilter});
        } else if (type == ATT_TOTAL) {
            TOTAL_MAIN_HELPER.delete(deleteIds.toArray());
            TOTAL_DETAIL_HELPER.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", deleteIds)});
        }
        deleteIds.clear();
        deleteOwnDates.clear();
    }

    // --------------------------------- 清除历史数据 ----------------------------------

    /**
     * 清除历史数据
     * NOTE：清除历史数据（N月之前的数据）
     */
    private void clearHistoryData(Integer hisRetentionMonth, boolean cleanRecord, boolean cleanTotal) {
        // 需要清除的日期界限（ < 此日期）
        LocalDate lastDate = LocalDate.now().minusMonths(hisRetentionMonth);

        // nowTime is reset before each table, so each log line shows that table's own duration.
        long startTime = System.currentTimeMillis(), nowTime = startTime;
        if (cleanRecord) {
            clearAttRecordHistoryData(lastDate, TABLE_ATTRECORD_MAIN);
            LOG.info("clearHistoryData: {} takes {} ms", TABLE_ATTRECORD_MAIN, System.currentTimeMillis() - nowTime);

            nowTime = System.currentTimeMillis();
            // The detail table is purged with the same cutoff as the main table.
            clearAttRecordHistoryData(lastDate, TABLE_ATTRECORD_DETAIL);
            LOG.info("clearHistoryData: {} takes {} ms", TABLE_ATTRECORD_DETAIL, System.currentTimeMillis() - nowTime);
        }

        if (cleanTotal) {
            nowTime = System.currentTimeMillis();
            clearAttTotalHistoryData(lastDate);
            LOG.info("clearHistoryData: {} takes {} ms", TABLE_ATTTOTAL_MAIN, System.currentTimeMillis() - nowTime);
        }

        LOG.info("clearHistoryData: all takes {} ms", System.currentTimeMillis() - startTime);
    }

    /**
     * 清除打卡明细表和打卡表的历史数据
     *
     * @param lastDate 需要清除的日期界限（ < 此日期）
     * @param table    打卡明细表/打卡表
     */
    private void clearAttRecordHistoryData(LocalDate lastDate, String table) {
        // Both the main and the detail table are reached through the route of the main record
        // entity.
        IDataEntityType dataEntityType = RECORD_MAIN_HELPER.generateEmptyDynamicObject().getDataEntityType();
        DBRoute wtcDbRoute = DBRoute.of(dataEntityType.getDBRouteKey());

        // 查询最早日期和总数量
        DataSet countAndFirstRecords = HRDBUtil.queryDataSet(this.getClass().getName() + ".attRecordHistoryData", wtcDbRoute,
                MessageFormat.format(ATTRECORD_QUERY_FIRST_SQL, table), new Object[]{toTimestamp(lastDate)})
                .limit(0, 1);
        // The aggregate returns a single row; no row means there is nothing to purge.
        if (!countAndFirstRecords.hasNext()) return;

        Row countAndFirstRecord = countAndFirstRecords.next();
        int countNum = countAndFirstRecord.getInteger("countnum");
        Date minDate = countAndFirstRecord.getDate("minowndate");
        LOG.info("clearAttRecordHistoryData: countNum={}, minDate={}", countNum, minDate);

        // Nothing older than the cutoff, so nothing to delete.
        if (countNum == 0 || null == minDate) return;

        LocalDate firstDate = WTCDateUtils.toLocalDate(minDate);
        if (firstDate.compareTo(lastDate) >= 0) return;

        // 分成若干步长、完成删除
        List<Object[]> deleteParamList = Lists.newArrayListWithExpectedSize(16);
        // Sizes ranges so each holds about the per-range maximum, assuming rows spread evenly over
        // days. Example: earliest date 60 days before the cutoff gives totalDays 61; with 120000
        // rows and a maximum of 30000, 61 * 30000 / 120000 = 15 days per range by integer
        // division.
        long totalDays = ChronoUnit.DAYS.between(firstDate, lastDate) + 1, daysPerPart = totalDays * ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE / countNum;
        LOG.info("clearAttRecordHistoryData: table={}, countNum={}, maxDeleteNum={}, totalDay={}, daysPerPart={}", table, countNum, ATTRECORD_CLEAN_MAX_DELETE_NUM_ONCE, totalDays, daysPerPart);

        // 如果按时间计算出来小于1天，取最小值1天
        if (daysPerPart <= 1) daysPerPart = 1;
        // Builds consecutive ranges from firstDate; the range that would reach or pass the cutoff
        // is clipped to end at lastDate and ends the loop. With 15-day parts over 60 days this
        // yields four ranges starting at day 0, 15, 30 and 45, the last ending at the cutoff.
        for (LocalDate currentDate = firstDate; currentDate.compareTo(lastDate) < 0; ) {
            LocalDate endDateForPart = currentDate.plusDays(daysPerPart);
            if (endDateForPart.compareTo(lastDate) >= 0) {
                deleteParamList.add(new Object[]{toTimestamp(currentDate), toTimestamp(lastDate)});
                break;
            } else {
                deleteParamList.add(new Object[]{toTimestamp(currentDate), toTimestamp(endDateForPart)});
                currentDate = endDateForPart;
            }
        }

        printDeleteParamList(table, deleteParamList);

        // Each range runs as its own delete statement, so one statement removes about the
        // per-range maximum.
        for (Object[] deleteParam : deleteParamList) {
            HRDBUtil.execute(wtcDbRoute, MessageFormat.format(ATTRECORD_DELETE_BY_RANGE_SQL, table), deleteParam);
        }
    }

    /**
     * 清除考勤总计历史数据
     *
     * @param lastDate 需要清除的日期界限（ < 此日期）
     */
    private void clearAttTotalHistoryData(LocalDate lastDate) {
        IDataEntityType dataEntityType = TOTAL_MAIN_HELPER.generateEmptyDynamicObject().getDataEntityType();
        DBRoute wtcDbRoute = DBRoute.of(dataEntityType.getDBRouteKey());

        // 查询符合条件的id，因为在查询循环中进行删除，所以没有其他条件
        DataSet matchRecords = HRDBUtil.queryDataSet(this.getClass().getName() + ".attTotalHistoryData", wtcDbRoute,
                ATTTOTAL_QUERY_ALL_SQL, new Object[]{toTimestamp(lastDate)})
                .limit(0, ATTTOTAL_CLEAN_MAX_DELETE_NUM_ONCE);
        // No rows left ends the recursion.
        if (!matchRecords.hasNext()) return;

        Set<Long> midList = new HashSet<>(16);
        for (Row row : matchRecords) {
            Long mid = row.getLong("id");
            midList.add(mid);
        }
        LOG.info("clearAttTotalHistoryData: midList.size {}", midList.size());

        // 删除考勤状态表和考勤明细表
        if (WTCCollections.isNotEmpty(midList)) {
            // Deleted rows drop out of the next query, so each recursive call fetches the next
            // batch of up to the per-round limit until none remain; recursion depth grows with the
            // row count divided by that limit.
            TOTAL_MAIN_HELPER.delete(midList.toArray());
            TOTAL_DETAIL_HELPER.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", midList)});
            // 递归
            clearAttTotalHistoryData(lastDate);
        }
    }

    /**
     * LocalDate -> Timestamp
     *
     * @param localDate LocalDate
     * @return Timestamp
     */
    private Timestamp toTimestamp(LocalDate localDate) {
        // Midnight of the date in the system time zone; every date bound in the SQL above goes
        // through this.
        return Timestamp.from(localDate.atStartOfDay().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    /**
     * Logs each range as its start and end timestamps joined by a comma.
     */
    private void printDeleteParamList(String table, List<Object[]> list) {
        List<String> contents = new ArrayList<>(16);

        for (Object[] arr : list) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                sb.append(arr[i]);
                if (i < arr.length - 1) {
                    sb.append(",");
                }
            }
            contents.add(sb.toString());
        }

        LOG.info("clearAttRecordHistoryData: printDeleteParamList,table={}, size={}, deleteParamList={}",
                table, contents.size(), contents);
    }
}
