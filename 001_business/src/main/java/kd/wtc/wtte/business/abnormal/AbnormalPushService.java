/*
 * Turns attendance exception records into saved push records and messages for the people who
 * should be told about them. getAccordRules and getExRecordFilter build a rule list and a record
 * filter that a caller can pass to pushLogic, and manualPush is a ready-made entry that uses the
 * system preset rules. getRuleSortMap files each record under every rule whose person scope,
 * attendance item and date window it matches, grouped by person. generateExPushRecord resolves
 * recipients: the person's own user, direct superiors and plugin-supplied users. It builds one
 * unsaved push record per recipient with a merged per-day message, and on scheduled runs it
 * withholds rules whose record count reaches a system threshold, writing block records through
 * blockExPush. pushLogic then splits the records into id-stamped batches that a shared thread pool
 * saves, reloads and sends.
 */
package kd.wtc.wtte.business.abnormal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.Assert;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.business.plugin.PluginServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtp.business.abnormalpush.IAbnormalPushDateRange;
import kd.wtc.wtte.common.abnormal.ExRecipientInfo;
import kd.wtc.wtte.common.abnormal.ExRecipientRapidProcess;
import kd.wtc.wtte.common.abnormal.ExRecipientReq;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 考勤异常推送服务类
 */
public class AbnormalPushService {

    private static final Log logger = LogFactory.getLog(AbnormalPushService.class);

    /**
     * Shared pool that runs every save-and-send batch created by pushLogic; it is built once in
     * the static initializer and never shut down here.
     */
    private static final ExecutorService EXECUTOR_SERVICE;

    private static final String WTC_WTTE_EX_PUSH_ENGINE_POOL_NAME = "WTC_WTTE_EX_PUSH_ENGINE_POOL_NAME";

    /**
     * One thread per available processor plus one; for example, 8 processors give 9.
     */
    static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    /**
     * Twice the default size, so 8 processors give a pool of 18 threads.
     */
    static final int ENGINE_POOL_SIZE = DEFAULT_POOL_SIZE * 2;

    /**
     * 获取异常推送服务实例
     *
     * @return AbnormalPushService
     */
    public static AbnormalPushService getInstance() {
        // Holder-class idiom: INSTANCE is created when Instance is first touched, which happens on
        // the first getInstance call, and the JVM's class-initialization lock makes that creation
        // happen once.
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static AbnormalPushService INSTANCE = new AbnormalPushService();
    }

    private final AbnormalPushService COND_SERVICE = AbnormalPushService.getInstance();

    /**
     * Static helpers bound to entity numbers: push rules, exception records, push records and
     * block records; all static methods below read and write through them.
     */
    public static HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("wtp_expushrule");

    public static HRBaseServiceHelper exRecordServiceHelper =
        new HRBaseServiceHelper("wtte_exrecord");

    public static HRBaseServiceHelper exPushRecordServiceHelper =
        new HRBaseServiceHelper("wtte_expushrecord");

    public static HRBaseServiceHelper exPushBlockRecordServiceHelper =
        new HRBaseServiceHelper("wtte_epblockrecord");

    /**
     * Number of push records per batch in pushLogic, read from the project parameter with 50000 as
     * the default; it sets both the record partition and the id partition, so the two stay
     * aligned.
     */
    private final int MAX_NUMBER =
        WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtte.ex.exPushBatchSize", 50000);

    static {
        // A failure to create the pool is rethrown as WTCException, which makes class
        // initialization fail, so no method of this class can run without the pool.
        try {
            EXECUTOR_SERVICE =
                ThreadPools.newExecutorService(WTC_WTTE_EX_PUSH_ENGINE_POOL_NAME, ENGINE_POOL_SIZE);
        } catch (Exception e) {
            throw new WTCException(e, "ExecExPushRecordPool init error...");
        }
    }

    /**
     * Manual entry point: exceptions are loaded by the chosen ids and matched only against system
     * preset rules. The manual flag later makes every date check pass, skips push blocking and
     * records the current user as the creator and sender.
     */
    public void manualPush(List<Long> exRecordIdList) {
        logger.info("AbnormalPushService.manualPush.exRecordIdList:{}", exRecordIdList);
        //1.根据选择的异常数据加载需要处理的异常数据
        QFilter exRecordFilter = new QFilter("id", "in", exRecordIdList);
        DynamicObject[] abnormals = exRecordServiceHelper.loadDynamicObjectArray(exRecordFilter.toArray());
        //2.加载系统预置的推送规则
        QFilter sysPresetRuleFilter = new QFilter("issyspreset", "=", Boolean.TRUE);
        // Only rules flagged issyspreset are used here; custom rules reach pushLogic only through
        // a caller that supplies its own list.
        DynamicObject[] sysPresetRules = ruleServiceHelper.loadDynamicObjectArray(sysPresetRuleFilter.toArray());
        List<DynamicObject> ruleList = new ArrayList<>(10);
        Collections.addAll(ruleList, sysPresetRules);
        // Not a block retry, so no block record and no schedule id are passed.
        pushLogic(abnormals, ruleList, true, false, null, null);
    }

    /**
     * Runs one push cycle. Sorting and record generation happen on the calling thread, while
     * saving and sending happen on the pool, so this method returns before any message is sent and
     * exceptions inside a batch do not reach the caller.
     */
    public void pushLogic(DynamicObject[] abnormals, List<DynamicObject> ruleList, boolean isManualPush,
                          boolean isBlockRetry, DynamicObject blockRecord, Long scheduleId) {
        // A block record is only meaningful for a retry; clearing it otherwise keeps isAccord from
        // reading it on normal runs.
        if (!isBlockRetry) {
            blockRecord = null;
        }
        //3.根据考勤异常以及推送规则过滤条件的人员集合来将考勤异常进行人员分组
        Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap =
            getRuleSortMap(ruleList, abnormals, isManualPush, isBlockRetry, blockRecord);
        //4.生成需要推送的记录
        Map<DynamicObject, ExRecipientRapidProcess> exPushRecordMap =
            generateExPushRecord(ruleSortMap, isManualPush, isBlockRetry, scheduleId);
        // Logs the number of records to push, not the records themselves.
        logger.info("AbnormalPushService.pushLogic exPushRecordList={}", exPushRecordMap.size());
        List<Map.Entry<DynamicObject, ExRecipientRapidProcess>> collect = new ArrayList<>(exPushRecordMap.entrySet());
        // Records and ids are partitioned with the same size, so batch i of records pairs with
        // batch i of ids index for index; for example, 120000 records with a size of 50000 give
        // batches of 50000, 50000 and 20000.
        List<List<Map.Entry<DynamicObject, ExRecipientRapidProcess>>> partition =
            Lists.partition(collect, MAX_NUMBER);
        // All ids are generated up front in one call, so every record has its id before any batch
        // starts, and the ids can key the rapid-process map across threads.
        long[] ids = ID.genLongIds(collect.size());
        List<Long> idList = Lists.newArrayListWithExpectedSize(ids.length);
        for (long id : ids) {
            idList.add(id);
        }
        List<List<Long>> partitionIds = Lists.partition(idList, MAX_NUMBER);
        logger.info("AbnormalPushService.pushLogic batch={}", MAX_NUMBER);
        // Each batch gets its own task; the lists captured by the task are views from
        // Lists.partition over lists that are not changed after this point.
        for (int i = 0; i < partition.size(); i++) {
            List<Map.Entry<DynamicObject, ExRecipientRapidProcess>> subExPushRecordList = partition.get(i);
            List<Long> subIds = partitionIds.get(i);
            // 5.执行任务来分批保存和发送消息
            EXECUTOR_SERVICE.execute(new Runnable() {
                @Override
                public void run() {
                    // Collects the push records of this batch for a single save call, and maps
                    // each record id to the rapid-process link chosen for its recipient.
                    List<DynamicObject> pushRecordDyList =
                        Lists.newArrayListWithExpectedSize(subExPushRecordList.size());
                    // 记录id以及待办跳转信息
                    Map<Long, ExRecipientRapidProcess> idAndRapProcess =
                        Maps.newHashMapWithExpectedSize(subExPushRecordList.size());
                    // Pairs the record at position index with the id at the same position of
                    // subIds; this relies on both partitions having equal sizes.
                    for (int index = 0; index < subExPushRecordList.size(); index++) {
                        Map.Entry<DynamicObject, ExRecipientRapidProcess> dp = subExPushRecordList.get(index);
                        Long id = subIds.get(index);
                        DynamicObject dy = dp.getKey();
                        // The id is set before saving, so the saved row and the idAndRapProcess
                        // key refer to the same record.
                        dy.set("id", id);
                        pushRecordDyList.add(dy);
                        idAndRapProcess.put(id, dp.getValue());
                    }
                    // 6.保存推送记录数据
                    exPushRecordServiceHelper.save(pushRecordDyList.toArray(new DynamicObject[0]));
                    // Reloads the saved rows by id so that sendMessage can read reference fields
                    // such as msgtemplate.msgchannel, receiver.id and receiver.number.
                    DynamicObject[] exPushRecords =
                        exPushRecordServiceHelper.loadDynamicObjectArray(new QFilter("id", "in",
                            idAndRapProcess.keySet()).toArray());
                    // 7.根据推送记录信息的推送渠道进行消息发送
                    sendMessage(exPushRecords, isManualPush, idAndRapProcess);
                }
            });
        }
    }

    /**
     * 处理考勤异常的人员归档到适合的考勤异常推送规则集合中
     *
     * @param ruleList     已加载的规则集合
     * @param abnormals    待推送的异常
     * @param isManualPush 是否手动推送
     * @param isBlockRetry 是否阻断推送再发
     * @param blockRecord  阻断记录，仅阻断推送再发时使用
     * @return 规则 -> 人员 -> 异常记录
     */
    public static Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> getRuleSortMap(
        List<DynamicObject> ruleList, DynamicObject[] abnormals, boolean isManualPush, boolean isBlockRetry,
        DynamicObject blockRecord) {
        // Result nesting is rule, then person object, then that person's matching exception
        // records; a record can appear under several rules.
        Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap = new HashMap<>(16);
        // 收集异常的人员id，用于按规则过滤人员
        Set<Long> personIdSet = new HashSet<>(16);
        // Person ids are gathered once for all rules so that the person filter service is asked
        // only about people who actually have exceptions.
        for (DynamicObject abnormal : abnormals) {
            DynamicObject person = abnormal.getDynamicObject("personid");
            if (person != null) {
                personIdSet.add(person.getLong("id"));
            }
        }
        // Logs the whole id set, which can be long for large runs.
        logger.info("AbnormalPushService.getRuleSortMap.personIdSet:{}", personIdSet);
        // For each rule, the person filter service returns up to three scope constraints: allowed
        // person ids, allowed attendance-file version ids and, per file version, an effective date
        // pair. A missing set means that constraint is not applied.
        for (DynamicObject rule : ruleList) {
            Map<String, Object> infoMap = PersonFilterServiceImpl.getInstance()
                .getFilterInfo(rule.getLong("id"), "wtp_expushrule", personIdSet);
            Set<Long> attPersonIdSet = (Set<Long>)infoMap.get("attperson");
            Set<Long> attFileVIdSet = (Set<Long>)infoMap.get("attfile");
            Map<Long, Pair<Date, Date>> attFileAndDateMap =
                (Map<Long, Pair<Date, Date>>)infoMap.get("attfile_effdate");

            // Every record is checked against every rule, so the cost grows with the rule count
            // times the record count.
            for (DynamicObject abnormal : abnormals) {
                // 跳过确认状态为"1"的异常
                String confirmStatus = abnormal.getString("confirmstatus");
                // Records with confirm status "1" are never pushed, whatever the rule.
                if ("1".equals(confirmStatus)) {
                    continue;
                }
                // 异常没有人员，忽略
                DynamicObject person = abnormal.getDynamicObject("personid");
                if (null == person) {
                    continue;
                }
                // 人员不在规则的 attperson 范围内，忽略
                if (attPersonIdSet != null && !attPersonIdSet.contains(person.getLong("id"))) {
                    // A null person set from the filter service means that the rule does not
                    // restrict persons.
                    continue;
                }
                // 档案版本不在规则的 attfile 范围内，忽略
                DynamicObject attFileV = abnormal.getDynamicObject("attfilevid");
                // A record without a file version is skipped even when the rule has no
                // file-version constraint.
                if (null == attFileV) {
                    continue;
                }
                if (attFileVIdSet != null && !attFileVIdSet.contains(attFileV.getLong("id"))) {
                    continue;
                }

                // 异常发生时间是否在 attfile 的有效期内，若否则忽略
                if (attFileAndDateMap != null && !attFileAndDateMap.isEmpty()) {
                    // When the rule supplies effective dates, a file version missing from that map
                    // is rejected, not passed through.
                    Pair<Date, Date> dateDatePair = attFileAndDateMap.get(attFileV.getLong("id"));
                    // The range check is inclusive on both ends; for example, a record dated on
                    // the pair's right-hand date still passes.
                    Date recordDate = abnormal.getDate("recorddate");
                    // A null record date is rejected only when date pairs are present; otherwise
                    // it goes on to isAccord, whose date checks compare it against window bounds.
                    if (null == dateDatePair || null == recordDate || recordDate.compareTo(dateDatePair.getLeft()) < 0
                        || recordDate.compareTo(dateDatePair.getRight()) > 0) {
                        continue;
                    }
                }

                // The record scope checks above come first, so the item and date rules in isAccord
                // only see records already in the rule's scope.
                if (isAccord(rule, abnormal, isManualPush, isBlockRetry, blockRecord)) {
                    // 规则满足的情况下
                    Map<DynamicObject, List<DynamicObject>> personSortMap = ruleSortMap.get(rule);
                    // The first match for a rule creates its person map; later matches reuse it
                    // and append to the person's list.
                    if (personSortMap == null) {
                        Map<DynamicObject, List<DynamicObject>> newPersonSortMap = new HashMap<>(16);
                        List<DynamicObject> recordList = new ArrayList<>(10);
                        recordList.add(abnormal);
                        newPersonSortMap.put(abnormal.getDynamicObject("personid"), recordList);
                        ruleSortMap.put(rule, newPersonSortMap);
                    } else {
                        // Looks up the person key twice and puts the list back even when it
                        // already exists; the effect is an append to the person's list.
                        List<DynamicObject> recordList =
                            (personSortMap.get(abnormal.getDynamicObject("personid")) == null)
                                ? new ArrayList<>(10)
                                : personSortMap.get(abnormal.getDynamicObject("personid"));
                        recordList.add(abnormal);
                        personSortMap.put(abnormal.getDynamicObject("personid"), recordList);
                        ruleSortMap.put(rule, personSortMap);
                    }
                }
            }
        }
        return ruleSortMap;
    }

    /**
     * 考勤异常是否满足规则条件(满足不同的执行入口对应的数据过滤)
     *
     * @param rule
     * @param abnormal
     * @param isManualPush
     * @param isBlockRetry
     * @param blockRecord
     * @return
     */
    public static boolean isAccord(DynamicObject rule, DynamicObject abnormal, boolean isManualPush,
                                   boolean isBlockRetry, DynamicObject blockRecord) {

        // Both flags start false, so a record passes only when an item match is found and one of
        // the date branches below sets the date flag.
        boolean isAttItemAccord = false;
        boolean isDateAccord = false;

        // The record's attendance item is compared by boid with the items listed in the rule's
        // message entries; this is the same entry list that getExRecordMessage uses for the
        // message text.
        DynamicObject attItem = abnormal.getDynamicObject("attitemid");
        DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");
        for (DynamicObject entry : messageContentEntity) {
            // Keeps looping after a match; the result is simply whether any entry has the same
            // boid.
            if (entry.getLong("attenditem.boid") == attItem.getLong("boid")) {
                isAttItemAccord = true;
            }
        }
        // Manual pushes skip every date window.
        if (isManualPush) {
            isDateAccord = true;
        } else if (isBlockRetry) {
            // Block retries take their date rule from the block record that setBlockExDate filled
            // when the push was blocked, not from the rule's current settings.
            Date recordDate = abnormal.getDate("recorddate");
            String pushDataRange = blockRecord.getString("pushdatarange");
            // For range "C", only the Saturday and Sunday flags stored on the block record are
            // re-applied here; the day window itself is not checked again in this method.
            if ("C".equals(pushDataRange)) {
                boolean includeSat = blockRecord.getBoolean("includesat");
                boolean includeSun = blockRecord.getBoolean("includesun");
                isDateAccord = filterSatAndSunByBlockRange(recordDate, includeSat, includeSun);
            } else if ("D".equals(pushDataRange)) {
                DynamicObject dataRangeDy = blockRecord.getDynamicObject("datarange");
                // For range "D", a block record without a date-range plugin leaves the date flag
                // false, so no record passes.
                if (dataRangeDy != null) {
                    // Loads the person's current attendance file each time, once per record and
                    // rule, for the plugin to compute its date list.
                    DynamicObject attFile = getPersonAttFile(abnormal.getDynamicObject("personid").getLong("id"));
                    isDateAccord = isPluginDateAccord(rule, recordDate, attFile, dataRangeDy.getLong("id"));
                }
            } else {
                // Any other stored range on a retry passes every date.
                isDateAccord = true;
            }
        } else {
            // Scheduled runs choose the window by the rule's range code: "A" month, "B" week, "C"
            // day, "D" plugin; any other code leaves the date flag false.
            String pushDataRange = rule.getString("pushdatarange");
            Date recordDate = abnormal.getDate("recorddate");
            if ("A".equals(pushDataRange)) {
                isDateAccord = isMonthDateAccord(rule, isDateAccord, recordDate);
            } else if ("B".equals(pushDataRange)) {
                isDateAccord = isWeekDateAccord(rule, isDateAccord, recordDate);
            } else if ("C".equals(pushDataRange)) {
                isDateAccord = isDayDateAccord(rule, isDateAccord, recordDate);
            } else if ("D".equals(pushDataRange)) {
                // Plugin windows get the person's current attendance file, not the file version
                // stored on the exception record.
                DynamicObject attFile = getPersonAttFile(abnormal.getDynamicObject("personid").getLong("id"));
                isDateAccord = isPluginDateAccord(rule, recordDate, attFile, null);
            }
        }
        logger.info("AbnormalPushService.isAccord.isAttItemAccord:{},isDateAccord:{}", isAttItemAccord, isDateAccord);
        // Both the item and the date check must pass.
        return isAttItemAccord && isDateAccord;
    }

    /**
     * 判断是否在插件返回的日期范围内
     *
     * @param rule
     * @param recordDate
     * @param attendance
     * @param pluginId
     * @return
     */
    public static boolean isPluginDateAccord(DynamicObject rule, Date recordDate, DynamicObject attendance, Long pluginId) {
        // Null or zero means the caller gave no plugin, so the rule's own date-range plugin id is
        // used; block retries pass the plugin stored on the block record instead.
        if (pluginId == null || pluginId == 0) {
            pluginId = rule.getLong("datarange.id");
        }
        // The plugin is looked up by id as an IAbnormalPushDateRange implementation.
        IAbnormalPushDateRange abnormalPushDateRange =
                PluginServiceHelper.getPluginObject(IAbnormalPushDateRange.class, pluginId);
        // The plugin returns dates as strings, so the match below is exact string equality on the
        // yyyy-MM-dd form.
        List<String> dateList = abnormalPushDateRange.getDateRange(attendance, rule);
        // Time of day is dropped by formatting, so any time on a listed day matches.
        String recordDateStr = HRDateTimeUtils.format(recordDate, "yyyy-MM-dd");
        // A null list from the plugin rejects the record instead of failing.
        return null != dateList && dateList.contains(recordDateStr);
    }

    /**
     * 日的时间过滤条件来判断日期是否满足范围
     *
     * @param rule
     * @param isDateAccord
     * @param recordDate
     * @return
     */
    public static boolean isDayDateAccord(DynamicObject rule, boolean isDateAccord, Date recordDate) {
        // The window is computed from the current time on each call, so the same record can pass
        // today and fail tomorrow.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // stepdays is the number of days to look back; includeday decides whether today counts,
        // and the two weekend flags decide whether Saturdays and Sundays count toward that number.
        int stepDays = rule.getInt("stepdays");
        boolean includeDay = rule.getBoolean("includeday");
        boolean includeSat = rule.getBoolean("includesat");
        boolean includeSun = rule.getBoolean("includesun");

        // The record's weekday is taken in the default time zone, like the window bounds below.
        Calendar recordDateCalendar = Calendar.getInstance();
        recordDateCalendar.setTime(recordDate);
        int recordDayOfWeek = recordDateCalendar.get(Calendar.DAY_OF_WEEK);
        // Any exception in this block is swallowed and the isDateAccord value passed in is
        // returned; callers pass false.
        try {
            // Walks back from today (or yesterday) and adds one to stepDays for every excluded
            // weekend day it meets; since the loop bound grows, the walk continues past those
            // days. For example, stepDays 3 on a Monday with weekends excluded and today included
            // visits Monday, Sunday (4), Saturday (5), Friday and Thursday, so the window covers
            // five days.
            for (int index = 0; index < stepDays; index++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // With today included, day index 0 is today; without it, the walk starts at
                // yesterday.
                if (includeDay) {
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - index);
                } else {
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - index - 1);
                }
                if (!includeSat) {
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SATURDAY) {
                        stepDays++;
                    }
                }
                if (!includeSun) {
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        stepDays++;
                    }
                }
            }
            // Both bounds start from now and are moved by calendar days; Calendar normalizes a
            // negative date into the previous month.
            startCalendar.setTime(new Date());
            endCalendar.setTime(new Date());

            // Today included: the window is the last stepDays days ending today, for example
            // Monday minus 5 plus 1, which is Thursday, through Monday. Otherwise it ends
            // yesterday and starts stepDays days before today.
            if (includeDay) {
                startCalendar.set(Calendar.DATE, startCalendar.get(Calendar.DATE) - stepDays + 1);
                endCalendar.set(Calendar.DATE, endCalendar.get(Calendar.DATE));
            } else {
                startCalendar.set(Calendar.DATE, startCalendar.get(Calendar.DATE) - stepDays);
                endCalendar.set(Calendar.DATE, endCalendar.get(Calendar.DATE) - 1);
            }
            // Both bounds are cut to midnight by formatting as a date and parsing it back, so the
            // end bound is the start of the end day.
            Date startCalendarTime = startCalendar.getTime();
            // Because the end bound is midnight, a record on the last day passes only if its time
            // is exactly midnight; a later time on that day falls after the bound.
            String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.isDayDateAccord.startTime:{}", startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.isDayDateAccord.endTime:{}", endTime);
            // Weekend records are rejected outright when that weekend day is excluded, even if
            // they fall inside the window.
            if (!includeSat && recordDayOfWeek == Calendar.SATURDAY) {
                return isDateAccord;
            } else if (!includeSun && recordDayOfWeek == Calendar.SUNDAY) {
                return isDateAccord;
            } else {
                // Both bounds are inclusive: before() and after() reject only records strictly
                // outside.
                if (recordDate.before(startTime) || recordDate.after(endTime)) {
                    return isDateAccord;
                }
            }
            // Reached only when every check passed.
            isDateAccord = true;
        } catch (Exception e) {
        }
        return isDateAccord;
    }

    /**
     * 按周的时间过滤条件来判断日期是否满足范围
     *
     * @param rule
     * @param isDateAccord
     * @param recordDate
     * @return
     */
    public static boolean isWeekDateAccord(DynamicObject rule, boolean isDateAccord, Date recordDate) {
        // Monday is set as the first day of the week, so week arithmetic below treats Monday to
        // Sunday as one week.
        Calendar startCalendar = Calendar.getInstance();
        // The end calendar is set up the same way, so both bounds use the same week layout.
        startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        // Type "A" shifts a bound to the previous week, any other type keeps the current week;
        // start and end are shifted independently.
        String startWeekType = rule.getString("startweektype");
        String startWeek = rule.getString("startweek");
        String endWeekType = rule.getString("endweektype");
        String endWeek = rule.getString("endweek");

        // Adding 0 weeks leaves the calendar as it is; it only keeps the two branches symmetric.
        if ("A".equals(startWeekType)) {
            startCalendar.add(Calendar.WEEK_OF_MONTH, -1);
        } else {
            startCalendar.add(Calendar.WEEK_OF_MONTH, 0);
        }
        if ("A".equals(endWeekType)) {
            endCalendar.add(Calendar.WEEK_OF_MONTH, -1);
        } else {
            endCalendar.add(Calendar.WEEK_OF_MONTH, 0);
        }
        // The stored weekday is used directly as a Calendar DAY_OF_WEEK value, where 1 is Sunday,
        // 2 is Monday and 7 is Saturday; a non-numeric value throws NumberFormatException here,
        // outside the try block, so it reaches the caller.
        startCalendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(startWeek));
        endCalendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(endWeek));

        // Any exception inside this block is swallowed and the passed-in isDateAccord is returned.
        try {
            Date startCalendarTime = startCalendar.getTime();
            String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.isWeekDateAccord.startTime:{}", startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.isWeekDateAccord.endTime:{}", endTime);
            // Same inclusive comparison as the day window, with both bounds cut to midnight.
            if (recordDate.before(startTime) || recordDate.after(endTime)) {
                return isDateAccord;
            }

            // Reached only when the record lies inside the window.
            isDateAccord = true;
        } catch (Exception e) {
        }
        return isDateAccord;
    }

    /**
     * 按月的时间过滤条件来判断日期是否满足范围
     *
     * @param rule
     * @param isDateAccord
     * @param recordDate
     * @return
     */
    public static boolean isMonthDateAccord(DynamicObject rule, boolean isDateAccord, Date recordDate) {
        // Both bounds start from the current date, so the window moves with the run date.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // startmonth and endmonth pick the previous month for "A" and the current month otherwise;
        // startdays and enddays give the day of that month.
        String startMonth = rule.getString("startmonth");
        String startDays = rule.getString("startdays");
        String endMonth = rule.getString("endmonth");
        String endDays = rule.getString("enddays");
        // Calendar.add clamps the day when the earlier month is shorter, for example the 31st
        // moves to the last day of February, before the day is set below.
        if ("A".equals(startMonth)) {
            startCalendar.add(Calendar.MONTH, -1);
        } else {
            startCalendar.add(Calendar.MONTH, 0);
        }

        // The end bound can use a different month from the start bound.
        if ("A".equals(endMonth)) {
            endCalendar.add(Calendar.MONTH, -1);
        } else {
            endCalendar.add(Calendar.MONTH, 0);
        }

        // Day value "29" means the last day of the chosen month, from getActualMaximum, so it is
        // 28 or 29 in February and 31 in January. For example, startmonth "A" with startdays "1"
        // and endmonth "A" with enddays "29" gives the whole previous month.
        if ("29".equals(startDays)) {
            startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            // Other day values are parsed as numbers outside the try block, so bad values throw to
            // the caller.
            startCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDays));
        }

        if ("29".equals(endDays)) {
            endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            endCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDays));
        }

        // Exceptions in this block are swallowed and the passed-in isDateAccord is returned.
        try {
            Date startCalendarTime = startCalendar.getTime();
            String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.isMonthDateAccord.startTime:{}", startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.isMonthDateAccord.endTime:{}", endTime);
            // Inclusive window between the two midnights; a record later than midnight on the end
            // day falls outside.
            if (recordDate.before(startTime) || recordDate.after(endTime)) {
                return isDateAccord;
            }
            isDateAccord = true;
        } catch (Exception e) {
        }
        return isDateAccord;
    }

    /**
     * 根据规则集合构建考勤异常数据过滤条件
     *
     * @param ruleList
     * @return
     */
    public static QFilter getExRecordFilter(List<DynamicObject> ruleList) {
        // Returns null for a null or empty rule list, and also when none of the rules list any
        // attendance item, so callers must handle a null filter.
        QFilter exRecordFilter = null;
        if (ruleList != null && !ruleList.isEmpty()) {
            // Item boids from all rules are pooled into one "in" list, so the filter loads the
            // union of the rules' items; per-rule matching is left to isAccord.
            List<Long> attItemBoIdList = Lists.newArrayListWithExpectedSize(16);
            for (DynamicObject rule : ruleList) {
                DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");
                for (DynamicObject entry : messageContentEntity) {
                    attItemBoIdList.add(entry.getLong("attenditem.boid"));
                }
            }
            // Rules without message entries contribute nothing; if every rule is like that, no
            // filter is built.
            if (attItemBoIdList.isEmpty()) {
                return null;
            }
            // Compared with getRuleSortMap, this filter selects only records with confirm status
            // "0" and with a person and a file version set.
            exRecordFilter = new QFilter("attitemid.boid", "in", attItemBoIdList);
            exRecordFilter.and(new QFilter("confirmstatus", "=", "0"));
            exRecordFilter.and(new QFilter("personid", "!=", 0));
            exRecordFilter.and(new QFilter("attfilevid", "!=", 0));
            return exRecordFilter;
        }
        return null;
    }

    /**
     * 根据规则集合构建考勤异常推送规则
     *
     * @param execPresetRule  系统预置规则是否执行
     * @param execOtherRuleObj 需要单独执行的规则编码,英文逗号分隔
     * @return
     */
    public static List<DynamicObject> getAccordRules(boolean execPresetRule, Object execOtherRuleObj) {
        // Two independent sources are combined: preset rules when the flag is set, plus rules
        // whose number matches any comma-separated code in execOtherRuleObj.
        logger.info("AbnormalPushService.getAccordRules.execPresetRule:{}", execPresetRule);
        logger.info("AbnormalPushService.getAccordRules.execOtherRuleObj:{}", execOtherRuleObj);
        // Preset rules are loaded without the status and enable conditions that the named rules
        // get.
        List<DynamicObject> ruleList = new ArrayList<>(10);
        if (execPresetRule) {
            QFilter filter = new QFilter("issyspreset", "=", Boolean.TRUE);
            DynamicObject[] sysPresetRules = ruleServiceHelper.loadDynamicObjectArray(filter.toArray());
            Collections.addAll(ruleList, sysPresetRules);
        }
        // Null or an empty string skips the named-rule lookup; any other object is turned into
        // text with String.valueOf.
        if (execOtherRuleObj != null && !"".equals(execOtherRuleObj)) {
            String execOtherRuleStr = String.valueOf(execOtherRuleObj);
            // Codes are split on commas only; surrounding spaces stay part of a code and take part
            // in the match.
            String[] execOtherRules = execOtherRuleStr.split(",");
            QFilter filter = null;

            // 规则编码中的"_"转义，"?"作为单字符通配符
            for (String execOtherRule : execOtherRules) {
                // In the replacement string each pair of backslashes yields one backslash, so
                // every literal "_" in a code becomes "\_" and no longer acts as a LIKE
                // single-character wildcard.
                String execOtherRuleTransStr1 = execOtherRule.replaceAll("_", "\\\\\\_");
                // Then "?" becomes "_", the LIKE single-character wildcard; for example, the code
                // "R_0?" becomes "R\_0_", which matches "R_01" but not "RX01".
                String execOtherRuleTransStr2 = execOtherRuleTransStr1.replaceAll("\\?", "_");
                // No "%" is added, so a code without "?" must match a rule number exactly (apart
                // from LIKE escaping).
                QFilter execOtherRuleFilter = new QFilter("number", "like", execOtherRuleTransStr2);
                // Each named rule must have status "C" and enable "1".
                execOtherRuleFilter.and(new QFilter("status", "=", "C"));
                execOtherRuleFilter.and(new QFilter("enable", "=", "1"));
                // Each code's filter is combined with OR into the first one.
                if (filter == null) {
                    filter = execOtherRuleFilter;
                } else {
                    filter.or(execOtherRuleFilter);
                }
            }
            // Reached with a null filter only when no code produced a filter, and then the preset
            // rules loaded above are discarded too.
            if (filter == null) {
                return new ArrayList<>(10);
            }
            logger.info("AbnormalPushService.getAccordRules.filter:{}", filter);
            // One query loads all named rules.
            DynamicObject[] otherRules = ruleServiceHelper.loadDynamicObjectArray(filter.toArray());
            // A named rule is added only if the list does not already contain an equal object,
            // which avoids listing a rule twice when it is also preset.
            for (DynamicObject otherRule : otherRules) {
                if (!ruleList.contains(otherRule)) {
                    ruleList.add(otherRule);
                }
            }
        }
        return ruleList;
    }


    /**
     * 生成推送记录数据
     * 返回 推送记录与快速处理信息的map
     *
     * @param ruleSortMap 已分好的规则集合
     * @param isManualPush
     * @param isBlockRetry
     * @param scheduleId
     * @return
     */
    private static Map<DynamicObject, ExRecipientRapidProcess> generateExPushRecord(Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap,
                                                                                    boolean isManualPush, boolean isBlockRetry, Long scheduleId) {
        // Blocking applies only to scheduled runs; manual pushes and block retries always send
        // everything.
        boolean openExPushBlock = false;
        // The system parameter is read only when blocking could apply.
        if (!isBlockRetry && !isManualPush) {
            openExPushBlock = WTTESystemParamQueryUtil.getExPushBlock();
        }
        //新生成的规则记录对象和消息内容
        Map<String, List<Long>> personAllInfo = getPersonAllInfo(ruleSortMap);
        // Keys are unsaved push-record objects; values are the rapid-process info chosen for each
        // record's recipient, which may be null.
        Map<DynamicObject, ExRecipientRapidProcess> exPushRecordMap = new HashMap<>(16);
        Set<Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>>> ruleSortEntries = ruleSortMap.entrySet();

        //定义记录阻断的规则以及阻断条数
        Map<DynamicObject, Integer> blockRuleMap = new HashMap<>();

        // Recipients are resolved for the whole run before the loop, through one call to
        // getPersonAllInfo, so the person service is not called once per person.
        for (Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortNext : ruleSortEntries) {
            DynamicObject rule = ruleSortNext.getKey();
            Map<DynamicObject, List<DynamicObject>> personSortMap = ruleSortNext.getValue();
            Set<Map.Entry<DynamicObject, List<DynamicObject>>> personSortEntries = personSortMap.entrySet();
            // Records are first collected per rule so the whole rule can be withheld at once if it
            // is too large.
            Map<DynamicObject, ExRecipientRapidProcess> ruleExPushRecordMap = new HashMap<>(16);
            for (Map.Entry<DynamicObject, List<DynamicObject>> personSortNext : personSortEntries) {
                DynamicObject person = personSortNext.getKey();
                List<DynamicObject> recordList = personSortNext.getValue();
                // Records from different persons of the same rule are merged into the rule's map.
                ruleExPushRecordMap.putAll(emptyExPushRecordAssignment(isManualPush, rule, person, recordList,
                    personAllInfo));
            }
            // Blocks when the rule's record count reaches the threshold; with a threshold of 1000,
            // a rule producing 1200 records sends none of them and is logged in blockRuleMap with
            // 1200.
            if (openExPushBlock
                && ruleExPushRecordMap.size() >= WTTESystemParamQueryUtil.getExPushThresholdValue()) {
                // 记录被阻断的规则及条数
                blockRuleMap.put(rule, ruleExPushRecordMap.size());
            } else {
                exPushRecordMap.putAll(ruleExPushRecordMap);
            }
        }
        // Block records and warnings are written only when blocking is on and at least one rule
        // was withheld; the threshold is read again for the block records.
        if (openExPushBlock && !HRMapUtils.isEmpty(blockRuleMap)) {
            blockExPush(blockRuleMap, WTTESystemParamQueryUtil.getExPushThresholdValue(), scheduleId);
        }
        return exPushRecordMap;
    }

    /**
     * 赋值推送记录数据
     * 返回 推送记录与快速处理信息的map
     *
     * @param isManualPush 是否手动推送
     * @param rule         规则
     * @param person       人员
     * @param recordList
     * @param personAllInfo
     * @return
     */

    private static Map<DynamicObject, ExRecipientRapidProcess> emptyExPushRecordAssignment(boolean isManualPush,
                                                                                           DynamicObject rule, DynamicObject person,
                                                                                           List<DynamicObject> recordList, Map<String, List<Long>> personAllInfo) {
        // Builds the push records for one rule and one person: one record per resolved recipient,
        // all carrying the same message text.
        Map<DynamicObject, ExRecipientRapidProcess> exPushRecordMap =
            Maps.newHashMapWithExpectedSize(recordList.size());
        //新生成的规则记录对象
        Set<AbnormalPushInfo> personTypeSortList = getPersonTypeTpl(rule, person, personAllInfo);
        // 接收人为员工本人时，快速处理默认打开个人首页
        defaultReceiverRapidProcess(personTypeSortList);

        // 当配置了插件后,插件和常规取到的接收人合并
        Set<AbnormalPushInfo> personTypeTplByPlugin = getPersonTypeTplByPlugin(recordList, rule);

        // 处理插件返回结果的快速处理：同一用户取考勤档案生效日期最新的快速处理
        handleCustomRapidProcess(personTypeTplByPlugin);

        // Regular recipients are added into the plugin result set; both sets are HashSets, so
        // duplicates are dropped only as far as AbnormalPushInfo's equality allows.
        personTypeTplByPlugin.addAll(personTypeSortList);

        // Iteration order of the set decides the order of the records, but the records are
        // collected into a map anyway.
        for (AbnormalPushInfo next : personTypeTplByPlugin) {
            // Recipients without a user id or a message template yield null and are skipped, so
            // they get no record.
            DynamicObject exPushDy = getExPushDy(person, next, isManualPush);
            if (exPushDy == null) {
                continue;
            }
            //通过异常数据生成信息内容
            String exRecordMessage = getExRecordMessage(recordList, rule);
            // The message text is built again for every recipient from the same records and rule,
            // so every recipient of this person gets identical text.
            logger.info("AbnormalPushService.emptyExPushRecordAssignment.exRecordMessage:{}", exRecordMessage);
            // exinfo holds the per-day text built by getExRecordMessage.
            exPushDy.set("exinfo", exRecordMessage);
            // The recipient's rapid-process info travels with the record until pushLogic maps it
            // to the record id.
            exPushRecordMap.put(exPushDy, next.getProcess());
        }
        return exPushRecordMap;
    }

    /**
     * Chooses one rapid-process link per user among plugin results. It keeps a single running
     * latest start date across all entries, starting from WTCDateUtils.getMinEndDate(); an entry
     * overwrites its user's choice only when its file starts after every earlier qualifying date
     * seen so far. Every entry whose user got a choice is then given that choice, and entries of
     * other users keep their own.
     */
    private static void handleCustomRapidProcess(Set<AbnormalPushInfo> abnormalPushInfos) {
        Map<String, ExRecipientRapidProcess> userAndRapid =
            Maps.newHashMapWithExpectedSize(abnormalPushInfos.size());
        // The starting bound comes from WTCDateUtils.getMinEndDate(); an entry whose start date is
        // not after it never takes part.
        Date first = WTCDateUtils.getMinEndDate();
        for (AbnormalPushInfo abnormalPushInfo : abnormalPushInfos) {
            DynamicObject attFileBoDy = abnormalPushInfo.getAttFileBoDy();
            if (attFileBoDy == null) {
                continue;
            }
            Date attFileEffect = attFileBoDy.getDate("startdate");
            if (attFileEffect == null) {
                continue;
            }
            // Strictly after, so with equal start dates the first entry in set order wins.
            if (attFileEffect.after(first)) {
                userAndRapid.put(abnormalPushInfo.getUserId(), abnormalPushInfo.getProcess());
                first = attFileEffect;
            }
        }
        // The second pass rewrites entries in place; users without a stored choice keep the
        // process they came with.
        for (AbnormalPushInfo abnormalPushInfo : abnormalPushInfos) {
            ExRecipientRapidProcess exRecipientRapidProcess = userAndRapid.get(abnormalPushInfo.getUserId());
            if (exRecipientRapidProcess == null) {
                continue;
            }
            abnormalPushInfo.setProcess(exRecipientRapidProcess);
        }
    }

    /**
     * Builds one unsaved push record for a recipient, or returns null when the recipient has no
     * user id or no message template.
     */
    private static DynamicObject getExPushDy(DynamicObject person, AbnormalPushInfo abnormalPushInfo,
                                             boolean isManualPush) {
        // The empty record and its localized name are prepared before the null check.
        DynamicObject exPushRecord = exPushRecordServiceHelper.generateEmptyDynamicObject();
        exPushRecord.set("name", ResManager.loadKDString("%s的考勤异常提醒", "AbnormalPushService_0",
            "wtc-wtte-business", person.getString("name")));
        // Both ids must be present because they are parsed into Long values below; an empty or
        // non-numeric string would throw there.
        if (abnormalPushInfo.getUserId() == null || abnormalPushInfo.getMessageTmpId() == null) {
            logger.info("AbnormalPushService.emptyExPushRecordAssignment next.getUserId() == null?{} || next.getMessageTmpId() == null:{})",
                abnormalPushInfo.getUserId() == null, abnormalPushInfo.getMessageTmpId() == null);
            return null;
        }
        if (logger.isInfoEnabled()) {
            logger.info("AbnormalPushService.emptyExPushRecordAssignment.personType:{}",
                abnormalPushInfo.getType());
        }
        exPushRecord.set("rectype", abnormalPushInfo.getType());
        // The user id is kept as a string in AbnormalPushInfo and parsed here into the receiver
        // reference.
        long userId = Long.parseLong(abnormalPushInfo.getUserId());
        exPushRecord.set("receiver", userId);
        // The number comes from the platform code rule for the push-record entity; sendMessage
        // later inserts the receiver number into it.
        generateOneCodeRule("number", "wtte_expushrecord", exPushRecord);
        // Record status starts at "0", meaning waiting, per the comment below.
        exPushRecord.set("msgtemplate", Long.valueOf(abnormalPushInfo.getMessageTmpId()));
        // 消息状态0：待	1:已发送	2:发送失败
        exPushRecord.set("pushstatus", "0");
        // Manual pushes record the current user as "name-number"; scheduled and retry runs record
        // a localized system label.
        if (isManualPush) {
            exPushRecord.set("bizcreator", UserServiceHelper.getCurrentUser("name").getString("name") + "-"
                + UserServiceHelper.getCurrentUser("number").getString("number"));
        } else {
            exPushRecord.set("bizcreator", ResManager.loadKDString("系统", "AbnormalPushService_1",
                "wtc-wtte-business"));
        }
        // pushtime is the moment the record is built, not the moment it is sent by the pool.
        exPushRecord.set("pushtime", new Date());
        return exPushRecord;
    }


    /**
     * 接收人为员工本人时的默认快速处理
     *
     * @param personTypeSortList
     */
    private static void defaultReceiverRapidProcess(Set<AbnormalPushInfo> personTypeSortList) {
        // Mutates the set elements in place; only type "A" entries get the personal home page of
        // app wtss as their rapid process, overwriting any earlier process.
        personTypeSortList.forEach(data -> {
            // Returning from the lambda only skips this element; the loop goes on.
            if (!HRStringUtils.equals(data.getType(), "A")) {
                return;
            }
            // Builds the link to form wtss_pcpersonhome in app wtss.
            ExRecipientRapidProcess exRecipientRapidProcess =
                ExRecipientRapidProcess.buildFormParamView("wtss", "wtss_pcpersonhome");
            data.setProcess(exRecipientRapidProcess);
        });
    }

    /**
     * 获取人员类型集合
     *
     * @param rule          推送规则
     * @param person        人员
     * @param personAllInfo
     * @return
     */
    private static Set<AbnormalPushInfo> getPersonTypeTpl(final DynamicObject rule, final DynamicObject person,
                                                          final Map<String, List<Long>> personAllInfo) {
        // Each push entry holds a comma-separated recipient code list and a message template; one
        // person can thus get records from several entries.
        DynamicObjectCollection pushEntity = rule.getDynamicObjectCollection("pussetentity");
        Set<AbnormalPushInfo> personTypeSortList = new HashSet<>(16);

        // 根据规则的多个接收人设置逐一处理每个人与通知消息
        for (DynamicObject entry : pushEntity) {
            // Recipient code "A" maps to the person's own user, "B" to direct superiors; "C" is
            // ignored here and handled by the plugin path.
            String personTypeStr = entry.getString("recipient");
            // A null recipient field would throw here, since split is called on it directly.
            String[] personTypes = personTypeStr.split(",");
            for (String personType : personTypes) {
                // Only the first user of the person's "A" list is used; getPersonAllInfo puts
                // exactly one there.
                if ("A".equals(personType)) {
                    // Keys are the person id followed by the code letter, for example "1001A",
                    // matching how getPersonAllInfo writes them.
                    List<Long> userIdList = personAllInfo.get(person.getLong("id") + "A");
                    // A person without a mapped user gets no self recipient.
                    if (userIdList == null || userIdList.size() == 0) {
                        continue;
                    }
                    AbnormalPushInfo info = new AbnormalPushInfo();
                    info.setType("A");
                    info.setMessageTmpId(entry.getString("msgtemplate.id"));
                    // The user id is stored as text and parsed back into a Long in getExPushDy.
                    info.setUserId(userIdList.get(0) + "");
                    personTypeSortList.add(info);
                } else if ("B".equals(personType)) {
                    personTypeSortList.addAll(getPersonTypeByDirect(entry, person, personAllInfo));
                }
            }
        }
        // Logs the resolved recipients for the rule and person.
        logger.info("AbnormalPushService.getPersonTypeTpl.personTypeSortList:{}", personTypeSortList);
        return personTypeSortList;
    }

    /**
     * 通过员工构建直接主管信息
     *
     * @param entry
     * @param person
     * @param personAllInfo
     * @return
     */
    private static Set<AbnormalPushInfo> getPersonTypeByDirect(final DynamicObject entry,
                                                               final DynamicObject person, final Map<String, List<Long>> personAllInfo) {
        // Reads the superiors' user ids that getPersonAllInfo stored under the person id plus "B";
        // no key means no superiors were found.
        List<Long> userIdList = personAllInfo.get(person.getLong("id") + "B");
        // Returns an immutable empty set; the caller only adds its contents and never changes it.
        if (userIdList == null) {
            return Collections.emptySet();
        }

        Set<AbnormalPushInfo> result = new HashSet<>(16);
        // One entry per superior user, all sharing this push entry's template.
        for (Long userId : userIdList) {
            AbnormalPushInfo info = new AbnormalPushInfo();
            info.setType("B");
            info.setMessageTmpId(entry.getString("msgtemplate.id"));
            info.setUserId(userId + "");
            result.add(info);
        }
        return result;
    }

    /**
     * 当配置了插件的接收对象,插件处理返回接收人快速处理map与常规做合并
     *
     * @param exRecordList
     * @param rule
     * @return
     */
    private static Set<AbnormalPushInfo> getPersonTypeTplByPlugin(final List<DynamicObject> exRecordList,
                                                                  final DynamicObject rule) {
        // Returns an immutable empty set when there are no records; the caller then calls addAll
        // on it, which on an immutable set throws.
        if (CollectionUtils.isEmpty(exRecordList)) {
            return Collections.emptySet();
        }

        Set<AbnormalPushInfo> result = Sets.newHashSetWithExpectedSize(exRecordList.size());
        // Attendance files are collected by id, so the plugin is called once per distinct file
        // even when many records share it.
        Map<Long, DynamicObject> attFileBoId = Maps.newHashMapWithExpectedSize(exRecordList.size());
        // Uses the record's attfileid, which differs from the attfilevid field checked in
        // getRuleSortMap.
        for (DynamicObject exRecordDy : exRecordList) {
            DynamicObject attFileBoDy = exRecordDy.getDynamicObject("attfileid");
            // Records without a file are skipped and give no plugin recipients.
            if (attFileBoDy == null) {
                continue;
            }
            attFileBoId.put(attFileBoDy.getLong("id"), attFileBoDy);
        }
        // 对每个配置了插件接收人的分录，按考勤档案调用插件获取接收人及快速处理
        DynamicObjectCollection pushEntity = rule.getDynamicObjectCollection("pussetentity");
        for (DynamicObject entry : pushEntity) {

            // Only entries whose recipient codes include "C" call a plugin.
            if (!isPlugin(entry)) {
                continue;
            }
            // Results from all plugin entries are pooled in one set.
            result.addAll(getPersonTypeTplByPlugin_0(attFileBoId, entry, rule));
        }
        return result;
    }

    /**
     * Calls the entry's plugin once per attendance file and tags each returned recipient with that
     * file's id and object, which handleCustomRapidProcess later uses to compare start dates.
     */
    private static Set<AbnormalPushInfo> getPersonTypeTplByPlugin_0(Map<Long, DynamicObject> attFileBoIdAndDy,
                                                                    DynamicObject entry, DynamicObject rule) {
        // The caller always passes a map here, but a null map is still answered with an empty set.
        if (attFileBoIdAndDy == null) {
            return Collections.emptySet();
        }
        Set<AbnormalPushInfo> result = Sets.newHashSetWithExpectedSize(attFileBoIdAndDy.size());
        // One plugin call per attendance file, so an entry with three files calls the plugin three
        // times.
        for (Map.Entry<Long, DynamicObject> longDynamicObjectEntry : attFileBoIdAndDy.entrySet()) {
            // The plugin instance is created anew for every call through reflection in
            // getInfoByPlugin.
            ExRecipientInfo infoByPlugin = getInfoByPlugin(rule, longDynamicObjectEntry.getValue(), entry);
            // The template is read from the entry, so all plugin recipients of one entry share it.
            DynamicObject infoTmpDy = entry.getDynamicObject("msgtemplate");
            // With no template the id becomes an empty string, which passes the null check in
            // getExPushDy.
            String infoTmpId = infoTmpDy == null ? "" : infoTmpDy.getLong("id") + "";
            List<AbnormalPushInfo> abnormalPushInfos = genTplByPluginResult(infoByPlugin, infoTmpId);
            // Each recipient is tagged with the file it came from.
            for (AbnormalPushInfo abnormalPushInfo : abnormalPushInfos) {
                abnormalPushInfo.setAttFileBoId(longDynamicObjectEntry.getKey());
                abnormalPushInfo.setAttFileBoDy(longDynamicObjectEntry.getValue());
            }
            result.addAll(abnormalPushInfos);
        }
        return result;
    }

    /**
     * Converts one plugin result into type "C" recipients, one per user id in its map, each
     * carrying the process the plugin gave for that user; null results or empty maps give an empty
     * list.
     */
    private static List<AbnormalPushInfo> genTplByPluginResult(ExRecipientInfo infoByPlugin, String infoTmpId) {
        if (infoByPlugin == null) {
            return Collections.emptyList();
        }
        Map<Long, ExRecipientRapidProcess> userAndRapidProcess = infoByPlugin.getUserAndRapidProcess();
        // A plugin may return a result without users; that yields no recipients.
        if (userAndRapidProcess == null || userAndRapidProcess.size() == 0) {
            return Collections.emptyList();
        }
        List<AbnormalPushInfo> tplInfo = Lists.newArrayListWithExpectedSize(userAndRapidProcess.size());
        // Map iteration order decides the list order, which does not matter to the caller.
        for (Map.Entry<Long, ExRecipientRapidProcess> next : userAndRapidProcess.entrySet()) {
            AbnormalPushInfo info = new AbnormalPushInfo();
            // Type "C" is what getPersonTypeTpl skips, so plugin recipients come only from this
            // path.
            info.setType("C");
            info.setUserId(next.getKey() + "");
            info.setMessageTmpId(infoTmpId);
            info.setProcess(next.getValue());
            tplInfo.add(info);
        }
        return tplInfo;
    }

    /**
     * True when the entry's comma-separated recipient codes include "C"; like getPersonTypeTpl it
     * would throw on a null recipient field.
     */
    private static boolean isPlugin(DynamicObject entry) {
        String personTypeStr = entry.getString("recipient");
        String[] personTypes = personTypeStr.split(",");
        for (String personType : personTypes) {
            if ("C".equals(personType)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Instantiates the entry's recipient plugin by class name through reflection and asks it for
     * recipients of one attendance file; returns null when the entry has no plugin set.
     */
    private static ExRecipientInfo getInfoByPlugin(DynamicObject rule, DynamicObject attFileBo, DynamicObject entry) {
        // The plugin record holds the fully qualified class name in classpath.
        DynamicObject pluginDy = entry.getDynamicObject("recipientplugin");
        if (pluginDy == null) {
            return null;
        }
        String pluginFullPath = pluginDy.getString("classpath");
        try {
            // The class is loaded through Class.forName from this class's loader.
            Class calzz = Class.forName(pluginFullPath);
            // newInstance needs an accessible no-argument constructor; otherwise
            // InstantiationException or IllegalAccessException is caught below.
            Object obj = calzz.newInstance();
            // A class that does not implement ExPushRecipientService stops the whole push with a
            // business exception naming the rule and template.
            if (!(obj instanceof ExPushRecipientService)) {
                String tip = ResManager.loadKDString("插件继承未符合规范，规则为{0},模板为{1}。", "AbnormalPushService_4",
                    "wtc-wtte-business");
                throw new KDBizException(MessageFormat.format(tip, rule.getLocaleString("name"),
                    entry.getLocaleString("msgtemplate.name")));
            }
            // The cast is safe after the instanceof check above.
            ExPushRecipientService service = (ExPushRecipientService)obj;
            // The request carries only the rule and the attendance file.
            ExRecipientReq exRecipientReq = new ExRecipientReq();
            exRecipientReq.setExPushRuleDy(rule);
            exRecipientReq.setAttFileBoDy(attFileBo);
            // Exceptions thrown by the plugin itself are not caught here and propagate to the
            // caller.
            return service.getPushInfo(exRecipientReq);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Reflection failures are logged with the class path and rethrown as a localized
            // business exception.
            logger.warn("AbnormalPushService_getPersonTypeTpl  ClassNotFoundException,class patch = {}",
                pluginFullPath, e);
            String tip = ResManager.loadKDString("无法处理该插件,规则为{0},模板为{1}。", "AbnormalPushService_3",
                "wtc-wtte-business");
            throw new KDBizException(MessageFormat.format(tip, rule.getLocaleString("name"),
                entry.getLocaleString("msgtemplate.name")));
        }
    }


    /**
     * 通过异常数据生成信息内容
     *
     * @param recordList
     * @param rule
     * @return
     */
    private static String getExRecordMessage(List<DynamicObject> recordList, DynamicObject rule) {
        // Builds one line per record day, newest day first, in the form day, full-width colon,
        // text, newline; within a day, messages of different items are joined with the semicolon
        // symbol, and repeated items show a count.
        StringBuilder exRecordMsg = new StringBuilder();
        // Groups message texts by the record's date, then by signature (day plus item boid).
        Map<Date, Map<String, String>> exRecordSortMap = new HashMap<>(16);
        // 记录异常明细次数
        Map<String, Integer> countTimes = Maps.newHashMapWithExpectedSize(recordList.size());

        // Each record is matched to the rule's message entries by item boid, the same test
        // isAccord uses.
        for (DynamicObject record : recordList) {
            Date recordDate = record.getDate("recorddate");
            // computeIfAbsent creates the day's map on first use; the put at the end of the loop
            // writes the same map back.
            Map<String, String> exRecordStr = exRecordSortMap.computeIfAbsent(recordDate, key -> new HashMap<>(16));
            DynamicObject attItem = record.getDynamicObject("attitemid");
            // Every message entry with the same item boid counts once, so two entries for one item
            // count a single record twice.
            DynamicObjectCollection messageContentEntity = rule.getDynamicObjectCollection("messetentity");
            for (DynamicObject entry : messageContentEntity) {
                // The record's item boid is read once per message entry.
                long attItemBoId = attItem.getLong("boid");
                if (attItemBoId != entry.getLong("attenditem.boid")) {
                    continue;
                }
                // Signature is the day text followed directly by the boid, with an empty push
                // dimension, so records of the same item on the same day share one slot.
                String sign = genSignatureCode("", recordDate, attItemBoId);
                String messageContent = entry.getString("mescontent");
                // Counter starts at 0 for a new signature.
                Integer num = countTimes.computeIfAbsent(sign, key -> 0);
                // Only the first match stores its text; later matches with the same signature only
                // raise the count.
                if (num == 0) {
                    exRecordStr.put(sign, messageContent);
                }
                // Pre-increment: the stored count is the number of matches so far.
                countTimes.put(sign, ++num);
            }
            // Writes back the same map that computeIfAbsent returned.
            exRecordSortMap.put(recordDate, exRecordStr);
        }

        // 设置map根据日期降序
        Map<Date, String> resultMap = new LinkedHashMap<>(16);
        // Counts are applied before sorting: for example, two records of one item on one day and
        // one of another item give "text1（2次）" and "text2" joined by the semicolon symbol, in
        // HashMap order.
        Map<Date, String> dateStringMap = handleOneDayAndAttItemTimes(exRecordSortMap, countTimes);
        // Sorted by date descending into a LinkedHashMap so the newest day is printed first.
        dateStringMap.entrySet().stream().sorted(Collections.reverseOrder(Map.Entry.comparingByKey()))
            .forEachOrdered(param -> resultMap.put(param.getKey(), param.getValue()));

        Set<Map.Entry<Date, String>> resultEntries = resultMap.entrySet();
        for (Map.Entry<Date, String> resultNext : resultEntries) {
            Date exRecordDate = resultNext.getKey();
            String exRecordDateStr = DateUtils.formatDate(exRecordDate, "yyyy-MM-dd");
            String exRecordStr = resultNext.getValue();
            // Uses the full-width colon '：' and ends every line, including the last, with a
            // newline.
            exRecordMsg.append(exRecordDateStr).append('：').append(exRecordStr).append('\n');
        }

        return exRecordMsg.toString();
    }


    /**
     * 合并同一天同一个考勤项目的异常明细次数
     *
     * @param messageContent
     * @param countTimes
     * @return 返回map的key为考勤日期, value为拼接后的考勤信息字符串,非通用方法,有耦合
     */
    private static Map<Date, String> handleOneDayAndAttItemTimes(Map<Date, Map<String, String>> messageContent,
                                                                 Map<String, Integer> countTimes) {
        // Turns each day's signature-to-text map into one joined string, adding a localized times
        // suffix such as "（2次）" when a signature was counted more than once.
        if (messageContent == null) {
            return Collections.emptyMap();
        }

        // Result keys are the same dates as the input; the caller sorts them.
        Map<Date, String> result = Maps.newHashMapWithExpectedSize(messageContent.size());
        for (Map.Entry<Date, Map<String, String>> entryInfo : messageContent.entrySet()) {
            Map<String, String> singAndVal = entryInfo.getValue();
            List<String> infoInOneDay = Lists.newArrayListWithExpectedSize(singAndVal.size());
            for (Map.Entry<String, String> signAndMsg : singAndVal.entrySet()) {
                String sign = signAndMsg.getKey();
                String message = signAndMsg.getValue();
                // Every stored signature has a count, since getExRecordMessage writes both
                // together; a missing one would fail while unboxing.
                int time = countTimes.get(sign);
                // A count of 1 adds no suffix.
                if (time > 1) {
                    String timeTip =
                        ResManager.loadKDString("（{0}次）", "AbnormalPushService_5", "wtc-wtte-business");
                    message += MessageFormat.format(timeTip, time);
                }
                infoInOneDay.add(message);
            }
            // Texts within a day are joined with the localized semicolon symbol, in the order of
            // the day's HashMap.
            result.put(entryInfo.getKey(), String.join(WTCSymbolMultiLanguageUtil.getSemicolonSymbol(), infoInOneDay));
        }

        return result;
    }


    /**
     * 针对有编码规则的单据生成编码
     *
     * @param numberKey
     * @param entityId
     * @param dynamicObject
     */
    private static void generateOneCodeRule(String numberKey, String entityId, DynamicObject dynamicObject) {
        // All three arguments must be non-null; Assert throws otherwise.
        Assert.notNull(entityId, "entityId");
        Assert.notNull(dynamicObject, "dynamicObject");
        Assert.notNull(numberKey, "numberKey");
        // The number is drawn from the code rule against a fresh empty object of the entity, not
        // the target object, so rules that depend on the target's field values see empty fields.
        String number =
            CodeRuleServiceHelper.getNumber(entityId, BusinessDataServiceHelper.newDynamicObject(entityId), null);
        // An empty number means no code rule is configured for the entity, and the push fails
        // here.
        Assert.hasText(number, "please configure rules on the platform");
        dynamicObject.set(numberKey, number);
    }

    /**
     * 发送消息
     *
     * @param exPushRecords
     * @param isManualPush 是否手动推送
     */
    private static void sendMessage(DynamicObject[] exPushRecords, boolean isManualPush,
                                        Map<Long, ExRecipientRapidProcess> idAndRapProcess) {
        // Nothing to send for a null or empty array.
        if (exPushRecords == null || exPushRecords.length == 0) {
            return;
        }
        // Receiver ids of the batch, used below to decide whether each receiver exists as a system
        // user.
        Set<Long> sysUserIds = Sets.newHashSetWithExpectedSize(exPushRecords.length);
        for (DynamicObject exPushRecord : exPushRecords) {
            DynamicObject receiverDy = exPushRecord.getDynamicObject("receiver");
            if (receiverDy != null) {
                sysUserIds.add(receiverDy.getLong("id"));
            }
        }
        // Looks up the receivers in the user entity by id.
        HRBaseServiceHelper sysUser = new HRBaseServiceHelper("bos_user");
        // Only the id field is queried.
        DynamicObject[] userDataArr = sysUser.query("id", new QFilter[]{new QFilter("id", "in", sysUserIds)});
        for (DynamicObject dynamicObject : userDataArr) {
            sysUserIds.add(dynamicObject.getLong("id"));
        }
        // One message per push record, sent one by one, with all status changes saved in one
        // update at the end.
        for (DynamicObject exPushRecord : exPushRecords) {
            // 消息中心渠道的消息状态置为已发送
            MessageInfo message = new MessageInfo();
            message.setType("message");
            // The channel comes from the record's template.
            String msgChannel = exPushRecord.getString("msgtemplate.msgchannel");
            message.setNotifyType(msgChannel);
            DynamicObject receiverDy = exPushRecord.getDynamicObject("receiver");
            // Message center channel records are marked "1", sent, before the send call; other
            // channels keep "0" unless set to "2" below.
            if (HRStringUtils.equals("mcenter", msgChannel)) {
                exPushRecord.set("pushstatus", "1");
            }
            // 判断接收者是否存在
            if (receiverDy == null || !sysUserIds.contains(receiverDy.getLong("id"))) {
                // A missing receiver reference, or one not found in the id set, marks the record
                // "2", failed, but the message is still built and sent below.
                exPushRecord.set("pushstatus", "2");
            }
            message.setEntityNumber("wtte_expushrecord");
            // The template number links the message to its template; the push record's id is the
            // business data id.
            message.setTemplateNumber(exPushRecord.getString("msgtemplate.number"));
            message.setBizDataId(exPushRecord.getLong("id"));
            // Each message goes to exactly one user, the record's receiver.
            List<Long> userIds = new ArrayList<>(10);
            userIds.add(Long.valueOf(exPushRecord.getLong("receiver.id")));
            message.setUserIds(userIds);
            // Only manual pushes set a sender; scheduled ones leave it unset.
            if (isManualPush) {
                message.setSenderId(UserServiceHelper.getCurrentUserId());
            }
            message.setTag(ResManager.loadKDString("考勤异常", "AbnormalPushService_2", "wtc-wtte-business"));
            // Looks up the rapid-process link by the id assigned in pushLogic; without one, the
            // message gets no content URL.
            ExRecipientRapidProcess exRecipientRapidProcess = idAndRapProcess.get(exPushRecord.getLong("id"));
            if (exRecipientRapidProcess != null) {
                message.setContentUrl(buildRapidProcessUrl(exRecipientRapidProcess));
            }
            // The returned message id is stored on the record, so getMsgDetailContent can later
            // load the title and content.
            long msgId = MessageCenterServiceHelper.sendMessage(message);
            exPushRecord.set("msgid", msgId);
            // The receiver number is added to the code-rule number only after sending.
            String number = exPushRecord.getString("number");
            // Every "__" in the number becomes "_" plus the receiver number plus "_"; a number
            // without "__" stays unchanged.
            String newNumber = number.replaceAll("__","_" + exPushRecord.getString("receiver.number") + "_");
            exPushRecord.set("number", newNumber);
        }
        // Saves status, message id and number for the whole batch in one call.
        exPushRecordServiceHelper.update(exPushRecords);
    }

    /**
     * Builds a link to the rapid-process form wtbs_rapidprocess, opened as a modal, from the
     * process's app name, primary key, entity number and outside URL; empty values are dropped by
     * getUrl.
     */
    private static String buildRapidProcessUrl(ExRecipientRapidProcess process) {
        Map<String, String> params = new HashMap<>(16);
        params.put("formId", "wtbs_rapidprocess");
        params.put("type", "base");
        params.put("openStyle", "modal");
        params.put("appName", process.getAppName());
        params.put("pkId", process.getPkId());
        params.put("entityNumber", process.getEntityNumber());
        params.put("outSysUrl", process.getOutSysUrl());
        // The operation status is added only when present, as the text of its value.
        if (process.getOperationStatus() != null) {
            params.put("operationStatus", process.getOperationStatus().getValue() + "");
        }
        return getUrl(params);
    }

    /**
     * Joins key=value pairs after the domain URL and "/?"; pairs with an empty value are left out,
     * and the pair order follows the HashMap, so it is not fixed.
     */
    private static String getUrl(Map<String, String> params) {
        // The base comes from UrlService.getDomainContextUrl().
        StringBuilder stringBuilder = new StringBuilder(UrlService.getDomainContextUrl()).append("/?");
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            // Values are appended as they are, without URL encoding.
            if (HRStringUtils.isNotEmpty(next.getValue())) {
                stringBuilder.append(next.getKey()).append("=").append(next.getValue());
                // An "&" follows a kept pair only when more map entries remain, whatever their
                // values.
                if (iterator.hasNext()) {
                    stringBuilder.append("&");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 获取考勤档案数据
     *
     * @param personId
     * @return
     */
    private static DynamicObject getPersonAttFile(Long personId) {
        // Loads the person's attendance file flagged as current version.
        QFilter filter = new QFilter("attperson", "=", personId);
        filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        return new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObject(filter);
    }

    /**
     * 获取消息的详细内容与标题
     *
     * @param msgId
     * @return
     */
    public static Tuple<String, String> getMsgDetailContent(long msgId) {
        // Reads the stored message by the id saved in msgid on the push record.
        HRBaseServiceHelper msgServiceHelper = new HRBaseServiceHelper("wf_msg_message");
        DynamicObject msgDetail = msgServiceHelper.loadDynamicObject(new QFilter("id", "=", msgId));
        // A missing message gives a pair of empty strings instead of null.
        if (msgDetail != null) {
            return new Tuple(msgDetail.getString("title"), msgDetail.getString("content"));
        } else {
            return new Tuple("", "");
        }
    }

    /**
     * 获取人员本人以及其直接上级对应的用户信息
     *
     * @param ruleSortMap 规则以及考勤档案
     * @return key: personId + A / B value：userId
     */
    private static Map<String, List<Long>> getPersonAllInfo(final Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap) {
        // Keys are the person id plus "A" for the person's own user and plus "B" for direct
        // superiors' users; for example, person 1001 gives "1001A" with one user id and "1001B"
        // with zero or more.
        Map<String, List<Long>> personAllInfoMap = new HashMap<>(16);
        // 获取考勤人员信息
        List<Long> personIdList = getAttPersonIdList(ruleSortMap);
        // The person service takes a map whose "person" key holds the person ids.
        Map<String, List<Long>> idMaps = new HashMap<>(16);
        List<Long> pids = new ArrayList<>(10);
        pids.addAll(personIdList);
        idMaps.put("person", pids);
        logger.info("AbnormalPushService.getPersonAllInfo.idMaps:{}", idMaps);
        // 根据人员信息反查用户信息
        Map<String, Map<Long, Map<String, Long>>> userMap =
            (Map<String, Map<Long, Map<String, Long>>>) WTCServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        logger.info("AbnormalPushService.getPersonAllInfo.userMap:{}", userMap);
        // The answer's "data" map goes from person id to a map whose "user" key holds the user id;
        // a person missing there gets no "A" key.
        Map<Long, Map<String, Long>> userAllInfoMap = userMap.get("data");
        // A missing data map leaves every person without an "A" entry.
        if (userAllInfoMap != null) {
            Set<Map.Entry<Long, Map<String, Long>>> userEntries = userAllInfoMap.entrySet();
            for (Map.Entry<Long, Map<String, Long>> userEntry : userEntries) {
                Long personId = userEntry.getKey();
                Map<String, Long> userInfo = userEntry.getValue();
                List<Long> userIdList = new ArrayList<>(10);
                // The list holds exactly the one mapped user, which may be null if the answer has
                // no "user" key.
                userIdList.add(userInfo.get("user"));
                personAllInfoMap.put(personId + "A", userIdList);
            }
        }

        // Current attendance files of all involved persons give each person's depemp record, which
        // the superior lookup uses.
        QFilter filter = new QFilter("attperson", "in", personIdList);
        filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        // One query covers all persons of the run.
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(filter.toArray());

        // depemp ids are collected from each file that has one.
        List<Long> depempIds = new ArrayList<>(10);
        for (DynamicObject attFile : attFiles) {
            DynamicObject depemp = attFile.getDynamicObject("depemp");
            if (depemp != null) {
                depempIds.add(depemp.getLong("id"));
            }
        }
        logger.info("AbnormalPushService.getPersonAllInfo.depempIds:{}", depempIds);
        //直接上级
        Map<Long, List<Map<String, Object>>> superiorPerson =
            HRPIMServiceImpl.getInstance().getDirectSuperiorByDepempId(depempIds);
        // Logs only the number of entries returned.
        logger.info("AbnormalPushService.getPersonAllInfo.superiorPerson.size():{}",
            superiorPerson == null ? null : superiorPerson.size());
        // Without any superiors, only "A" entries are returned.
        if (superiorPerson == null || superiorPerson.size() == 0) {
            return personAllInfoMap;
        }
        Map<String, List<Long>> superiorIdMaps = new HashMap<>(16);
        List<Long> superiorPids = new ArrayList<>(10);

        // First pass collects superior person ids so their users are looked up in one service
        // call.
        for (DynamicObject attFile : attFiles) {
            DynamicObject depemp = attFile.getDynamicObject("depemp");
            List<Map<String, Object>> superiorPersonList =
                depemp == null ? null : superiorPerson.get(depemp.getLong("id"));
            if (superiorPersonList == null) {
                continue;
            }
            for (Map<String, Object> superior : superiorPersonList) {
                // Superiors without a "person.id" value are skipped.
                Object superiorId = superior.get("person.id");
                if (superiorId == null) {
                    continue;
                }
                superiorPids.add((Long) superiorId);
            }
        }

        // The same "person" map shape is used for the second call.
        superiorIdMaps.put("person", superiorPids);
        logger.info("AbnormalPushService.getPersonAllInfo.superiorIdMaps:{}", superiorIdMaps);
        Map<String, Map<Long, Map<String, Long>>> superiorUserMap =
            (Map<String, Map<Long, Map<String, Long>>>) WTCServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{superiorIdMaps});
        logger.info("AbnormalPushService.getPersonAllInfo.superiorUserMap:{}", superiorUserMap);

        // Second pass turns each file's superior persons into user ids under the file person's "B"
        // key.
        for (DynamicObject attFile : attFiles) {
            DynamicObject attPerson = attFile.getDynamicObject("attperson");
            DynamicObject depemp = attFile.getDynamicObject("depemp");
            // An existing "B" list is appended to, so a person with several current files collects
            // superiors from all of them.
            List<Long> superiorUserList =
                personAllInfoMap.get(attPerson.getLong("id") + "B");
            // A new list is created when none exists yet.
            if (superiorUserList == null) {
                superiorUserList = new ArrayList<>(10);
            }
            List<Map<String, Object>> superiorPersonList =
                depemp == null ? null : superiorPerson.get(depemp.getLong("id"));
            // Files whose depemp has no superiors are skipped and leave no "B" key.
            if (superiorPersonList == null) {
                continue;
            }
            for (Map<String, Object> superior : superiorPersonList) {
                Object superiorId = superior.get("person.id");
                if (superiorId == null) {
                    continue;
                }
                // Looks up the superior's user in the second answer's "data" map.
                Map<String, Long> superiorUser = superiorUserMap.get("data").get((Long) superiorId);
                if (superiorUser != null) {
                    superiorUserList.add(superiorUser.get("user"));
                } else {
                    logger.info(
                        "AbnormalPushService.getPersonAllInfoNoUser.superiorId:{},superiorUser:{}",
                        superiorId, superiorUser);
                }
            }
            // Stores the list even when empty; getPersonTypeByDirect then simply adds no
            // recipients.
            personAllInfoMap.put(attPerson.getLong("id") + "B",
                superiorUserList);
        }
        return personAllInfoMap;
    }

    /**
     * Flattens the person keys of all rules into one id list; a person matched by several rules
     * appears once per rule.
     */
    private static List<Long> getAttPersonIdList(Map<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortMap) {
        List<Long> personIdList = new ArrayList<>(10);
        Set<Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>>> ruleSortEntries = ruleSortMap.entrySet();
        for (Map.Entry<DynamicObject, Map<DynamicObject, List<DynamicObject>>> ruleSortNext : ruleSortEntries) {
            Map<DynamicObject, List<DynamicObject>> personSortMap = ruleSortNext.getValue();
            Set<Map.Entry<DynamicObject, List<DynamicObject>>> personSortEntries = personSortMap.entrySet();
            for (Map.Entry<DynamicObject, List<DynamicObject>> personSortNext : personSortEntries) {
                DynamicObject person = personSortNext.getKey();
                personIdList.add(person.getLong("id"));
            }
        }
        return personIdList;
    }

    /**
     * “签名”: 一天时间+推送维度 +异常明细
     *
     * @param sendDimension  推送维度: 当前默认为空字符''
     * @param date         异常日期
     * @param exAttItemBoId 异常事项BoId
     * @return
     */
    private static String genSignatureCode(final String sendDimension, final Date date, long exAttItemBoId) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String recordDateStr = dateFormat.format(date);
        // Example: a record on day "yyyy-MM-dd" with item boid 42 and an empty dimension gives
        // that day text directly followed by "42".
        return recordDateStr + sendDimension + exAttItemBoId;
    }

    /**
     * 推送阻断
     */
    private static void blockExPush(Map<DynamicObject, Integer> ruleMap, Integer thresholdValue, Long scheduleId) {
        // Counters that step through the pre-generated id arrays inside the lambda.
        AtomicInteger taskIdIndex = new AtomicInteger(0);
        AtomicInteger fidIndex = new AtomicInteger(0);
        // Recipients and the warning template come from system parameters.
        List<Long> userIds = WTTESystemParamQueryUtil.getExPushBlockingNotification();
        // 消息模板
        Map<String, Object> msgTmp = WTTESystemParamQueryUtil.getExPushBlockNoticeTpl();

        // Without recipients or a template nothing is saved or sent, while the blocked rules' push
        // records were already left out by the caller.
        if (WTCCollections.isEmpty(userIds) || msgTmp == null) {
            return;
        }
        // One block record per rule and recipient; for example, 2 blocked rules and 3 recipients
        // give 6 ids.
        long[] ids = ID.genLongIds(ruleMap.size() * userIds.size());
        // One task id per rule, shared by all recipients' block records of that rule.
        long[] taskIds = ID.genLongIds(ruleMap.size());
        List<DynamicObject> blockRecords = new ArrayList<>(ruleMap.size());
        // Walks the blocked rules and creates a record for each rule and recipient pair.
        ruleMap.entrySet().iterator().forEachRemaining(e -> {
            // getAndAdd returns the current index and then moves to the next id.
            long taskId = taskIds[taskIdIndex.getAndAdd(1)];
            Integer blockSize = e.getValue();
            DynamicObject rule = e.getKey();
            // Every block record of a rule carries the same task id, block size and date range.
            for (Long userId : userIds) {
                DynamicObject dy = generateBlockRecord(rule, thresholdValue, scheduleId);
                dy.set("taskid", taskId);
                dy.set("blocksize", blockSize);
                dy.set("receiver", userId);
                // Record ids are taken in order from the pre-generated array.
                long fid = ids[fidIndex.getAndAdd(1)];
                dy.set("id", fid);
                blockRecords.add(dy);
            }
        });
        // Saved once before sending so that messages can refer to existing records, then again
        // after sending to store status and message ids.
        exPushBlockRecordServiceHelper.save(blockRecords.toArray(new DynamicObject[0]));

        // The channel is read from the template parameter as text.
        String msgChannel = String.valueOf(msgTmp.get("msgchannel"));
        // 向管理员发送信息
        for (DynamicObject dy : blockRecords) {
            MessageInfo message = new MessageInfo();
            // Warning messages, one per block record and recipient.
            message.setType("warning");
            message.setNotifyType(msgChannel);
            message.setEntityNumber("wtte_epblockrecord");
            message.setTemplateNumber(String.valueOf(msgTmp.get("number")));
            message.setBizDataId(dy.getLong("id"));
            message.setUserIds(Collections.singletonList(dy.getLong("receiver")));
            message.setTitle(
                ResManager.loadKDString("考勤异常推送阻断预警", "AbnormalPushService_7", "wtc-wtte-business"));
            // The link opens the block rapid-process form for this block record.
            message.setContentUrl(buildBlockRapidProcessUrl(dy.getLong("id")));
            // Message center channel records are marked "1", sent; others keep "0".
            if (HRStringUtils.equals("mcenter", msgChannel)) {
                dy.set("pushstatus", "1");
            }
            // Messages are sent one by one.
            long msgId = MessageCenterServiceHelper.sendMessage(message);
            // A zero message id is not stored.
            if (0L != msgId) {
                dy.set("msgid", msgId);
            }
        }
        // The second save writes the status and message ids set above.
        exPushBlockRecordServiceHelper.save(blockRecords.toArray(new DynamicObject[0]));
    }

    /**
     * Creates one unsaved block record for a rule with status "0", retry "0", the threshold, the
     * schedule id and the rule's date window filled by setBlockExDate; task id, size, receiver and
     * id are set by the caller.
     */
    private static DynamicObject generateBlockRecord(DynamicObject rule, Integer thresholdValue, Long scheduleId) {
        DynamicObject exPushBlockRecord = exPushBlockRecordServiceHelper.generateEmptyDynamicObject();
        exPushBlockRecord.set("expushruleid", rule.getLong("id"));
        exPushBlockRecord.set("pushstatus", "0");
        // 是否重试
        exPushBlockRecord.set("retry", "0");
        exPushBlockRecord.set("thresholdvalue", thresholdValue);
        exPushBlockRecord.set("scheduleid", scheduleId);
        setBlockExDate(rule, exPushBlockRecord);
        return exPushBlockRecord;
    }

    /**
     * Copies the rule's date window onto the block record: plugin ranges "D" store only the plugin
     * id; month "A", week "B" and day "C" store begin and end dates computed now, plus a readable
     * range text; day ranges also store the weekend flags that isAccord re-applies on retry.
     */
    private static void setBlockExDate(DynamicObject rule, DynamicObject exPushBlockRecord) {
        String pushDataRange = rule.getString("pushdatarange");
        // Plugin ranges keep only the plugin id; isAccord on retry calls that plugin again.
        if ("D".equals(pushDataRange)) {
            exPushBlockRecord.set("datarange", rule.getLong("datarange.id"));
            return;
        }
        Date begin = null;
        Date end = null;
        boolean includeSat = false;
        boolean includeSun = false;
        // Begin and end are computed the same way as in isMonthDateAccord, isWeekDateAccord and
        // isDayDateAccord, at the time of blocking.
        if ("A".equals(pushDataRange)) {
            begin = getBlockExByMonth(rule, true);
            end = getBlockExByMonth(rule, false);
        } else if ("B".equals(pushDataRange)) {
            begin = getBlockExByWeek(rule, true);
            end = getBlockExByWeek(rule, false);
        } else if ("C".equals(pushDataRange)) {
            begin = getBlockExByDay(rule, true);
            end = getBlockExByDay(rule, false);
            includeSat = rule.getBoolean("includesat");
            exPushBlockRecord.set("includesat", includeSat);
            includeSun = rule.getBoolean("includesun");
            exPushBlockRecord.set("includesun", includeSun);
        }
        exPushBlockRecord.set("exblockbegindate", begin);
        exPushBlockRecord.set("exblockenddate", end);
        // The range text fills the localized "{0}到{1}" pattern with both dates as yyyy-MM-dd.
        String dateRangeStr =
            ResManager.loadKDString("{0}到{1}", "AbnormalPushService_8", "wtc-wtte-business");
        String beginDateStr = WTCDateUtils.date2Str(begin, "yyyy-MM-dd");
        String endDateStr = WTCDateUtils.date2Str(end, "yyyy-MM-dd");
        // When either weekend day counts, a suffix naming Saturday, Sunday or both is added after
        // the end date.
        if (includeSat || includeSun) {
            String includeStr = ResManager.loadKDString("（含周{0}{1}）", "AbnormalPushService_9",
                "wtc-wtte-business");
            String includeSatStr =
                includeSat ? ResManager.loadKDString("六", "AbnormalPushService_10", "wtc-wtte-business") : "";
            String includeSatSun =
                includeSun ? ResManager.loadKDString("日", "AbnormalPushService_11", "wtc-wtte-business") : "";
            endDateStr = endDateStr + MessageFormat.format(includeStr, includeSatStr, includeSatSun);
        }
        // The range code itself is stored too, which isAccord reads on a block retry.
        exPushBlockRecord.set("daterangestr", MessageFormat.format(dateRangeStr, beginDateStr, endDateStr));
        exPushBlockRecord.set("pushdatarange", pushDataRange);
    }

    /**
     * Returns the begin or end midnight of the day window, computed exactly like isDayDateAccord
     * including the weekend extension of stepDays; returns null if anything in the block throws.
     */
    private static Date getBlockExByDay(DynamicObject rule, boolean begin) {
        Date ret = null;
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        int stepDays = rule.getInt("stepdays");
        boolean includeDay = rule.getBoolean("includeday");
        boolean includeSat = rule.getBoolean("includesat");
        boolean includeSun = rule.getBoolean("includesun");
        try {
            // Each excluded weekend day met while walking back adds one to stepDays, widening the
            // window as in isDayDateAccord.
            for (int index = 0; index < stepDays; index++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                if (includeDay) {
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - index);
                } else {
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - index - 1);
                }
                if (!includeSat) {
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SATURDAY) {
                        stepDays++;
                    }
                }
                if (!includeSun) {
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        stepDays++;
                    }
                }
            }
            startCalendar.setTime(new Date());
            endCalendar.setTime(new Date());
            if (includeDay) {
                startCalendar.set(Calendar.DATE, startCalendar.get(Calendar.DATE) - stepDays + 1);
                endCalendar.set(Calendar.DATE, endCalendar.get(Calendar.DATE));
            } else {
                startCalendar.set(Calendar.DATE, startCalendar.get(Calendar.DATE) - stepDays);
                endCalendar.set(Calendar.DATE, endCalendar.get(Calendar.DATE) - 1);
            }
            Date startCalendarTime = startCalendar.getTime();
            String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.getBlockExByDay.startTime:{}", startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.getBlockExByDay.endTime:{}", endTime);
            // Only one bound is returned per call, so setBlockExDate runs the whole computation
            // twice.
            ret = begin ? startTime : endTime;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns the begin or end midnight of the week window, computed exactly like
     * isWeekDateAccord; null only if the formatting and parsing block throws.
     */
    private static Date getBlockExByWeek(DynamicObject rule, boolean begin) {
        Date ret = null;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        String startWeekType = rule.getString("startweektype");
        String startWeek = rule.getString("startweek");
        String endWeekType = rule.getString("endweektype");
        String endWeek = rule.getString("endweek");
        if ("A".equals(startWeekType)) {
            startCalendar.add(Calendar.WEEK_OF_MONTH, -1);
        } else {
            startCalendar.add(Calendar.WEEK_OF_MONTH, 0);
        }
        if ("A".equals(endWeekType)) {
            endCalendar.add(Calendar.WEEK_OF_MONTH, -1);
        } else {
            endCalendar.add(Calendar.WEEK_OF_MONTH, 0);
        }
        startCalendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(startWeek));
        endCalendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(endWeek));
        try {
            Date startCalendarTime = startCalendar.getTime();
            String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.getBlockExByWeek.startTime:{}", startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.getBlockExByWeek.endTime:{}", endTime);
            // Bad weekday values throw before the try block, so they reach the caller.
            ret = begin ? startTime : endTime;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns the begin or end midnight of the month window, computed exactly like
     * isMonthDateAccord; null only if the try block throws.
     */
    private static Date getBlockExByMonth(DynamicObject rule, boolean begin) {
        Date ret = null;
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        String startMonth = rule.getString("startmonth");
        String startDays = rule.getString("startdays");
        String endMonth = rule.getString("endmonth");
        String endDays = rule.getString("enddays");
        if ("A".equals(startMonth)) {
            startCalendar.add(Calendar.MONTH, -1);
        } else {
            startCalendar.add(Calendar.MONTH, 0);
        }
        if ("A".equals(endMonth)) {
            endCalendar.add(Calendar.MONTH, -1);
        } else {
            endCalendar.add(Calendar.MONTH, 0);
        }
        // "29" again selects the last day of the chosen month.
        if ("29".equals(startDays)) {
            startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            startCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDays));
        }
        if ("29".equals(endDays)) {
            endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            endCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDays));
        }
        try {
            Date startCalendarTime = startCalendar.getTime();
            String startFormat = DateUtils.formatDate(startCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startFormat);
            logger.info("AbnormalPushService.getBlockExByMonth.startTime:{}", startTime);
            Date endCalendarTime = endCalendar.getTime();
            String endFormat = DateUtils.formatDate(endCalendarTime, "yyyy-MM-dd") + " " + "00:00:00";
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endFormat);
            logger.info("AbnormalPushService.getBlockExByMonth.endTime:{}", endTime);
            ret = begin ? startTime : endTime;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Passes every date except a Saturday when includeSat is false or a Sunday when includeSun is
     * false, judged in the default time zone.
     */
    private static boolean filterSatAndSunByBlockRange(Date recordDate, boolean includeSat, boolean includeSun) {
        boolean isDateAccord = true;
        Calendar recordDateCalendar = Calendar.getInstance();
        recordDateCalendar.setTime(recordDate);
        int recordDayOfWeek = recordDateCalendar.get(Calendar.DAY_OF_WEEK);
        if (!includeSat && recordDayOfWeek == Calendar.SATURDAY) {
            isDateAccord = false;
        } else if (!includeSun && recordDayOfWeek == Calendar.SUNDAY) {
            isDateAccord = false;
        }
        return isDateAccord;
    }

    /**
     * 阻断快速处理链接
     *
     * @param blockId
     * @return
     */
    private static String buildBlockRapidProcessUrl(Long blockId) {
        // Same link shape as buildRapidProcessUrl, but for the block form; only the four fixed
        // parameters are sent.
        Map<String, String> params = new HashMap<>(16);
        params.put("formId", "wtte_blockrapidprocess");
        params.put("type", "base");
        params.put("openStyle", "modal");
        // The block record id becomes the primary key of the form to open.
        params.put("pkId", String.valueOf(blockId));

        return getUrl(params);
    }
}
