/*
 * Fills the entry grids of a person's attendance calculation form and looks up that person's
 * attendance file records. Several gen*Entry methods share one pattern: fetch rows for one file
 * business id and date range from a query service or a remote business service, clear the named
 * entry on the given AbstractFormDataModel, skip rows whose date falls outside the file's own date
 * ranges, and batch-create the remaining rows through a TableValueSetter with a running row index.
 * Those ranges come from getAttFileRange, so a caller computes them first and passes the same list
 * to each range-aware gen method. The query methods build file query parameters with a shared
 * property list and reduce the result to a single newest version through TieTaskHelper.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.countmsg.CountMsgRecordService;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Holds no fields and every method is static, so nothing is shared between calls except what
 * callers pass in, such as the model and the attFileRanges list.
 */
public class PersonCalculateHelper {

    /**
     * 查询人员id
     *
     * @param wttaskDetail : 考勤档案
     * @return long
     */
    public static long getAttPersonId(DynamicObject wttaskDetail) {
        // Reads the id of the attperson reference through the dotted property path rather than
        // loading the person record.
        return wttaskDetail.getLong("attperson.id");
    }

    /**
     * 根据人员id查最新的版本的人员档案
     *
     * @param personId : 人员id
     * @param startDate : 核算开始日期
     * @param endDate : 核算结束日期
     * @return null|最新版本人员档案
     */
    public static DynamicObject queryAttFileBoNewestVersionByPersonId(Long personId, Date startDate, Date endDate) {
        // Null or non-positive ids return null without any query, so callers must treat null as
        // both "bad id" and "no match".
        if (null == personId || personId <= 0) {
            return null;
        }
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        // Requests the base properties plus org, admin org, employee group, dependency, workplace,
        // tag and person details, so callers can read these by dotted path on the returned record;
        // the same list is repeated in the three other newest-version lookups and must be kept in
        // step with them.
        param.setProperties(AttFileQueryParam.baseProperties + ","
                + "org,org.id,org.name,org.number,affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name,"
                + "empgroup,empgroup.id,empgroup.number,empgroup.name,dependency,dependency.id,dependency.number,dependency.name,dependencytype,dependencytype.id,dependencytype.number,dependencytype.name,"
                + "workplace,workplace.id,workplace.number,workplace.name,atttag.id,atttag.number,atttag.name" + ","
                + "attperson.id,attperson.number,attperson.name,attperson.laborrelstatus.id,attperson.laborrelstatus.number,attperson.laborrelstatus.name,attperson.gender.id,attperson.gender.number,attperson.gender.name,attperson.laborreltype.id,attperson.laborreltype.number,attperson.laborreltype.name,attperson.agreedlocation.id,attperson.agreedlocation.number,attperson.agreedlocation.name");

        // Matches by person id, not by file business id, and the newest-version filter then
        // reduces whatever comes back to a single record.
        param.setAttPersonId(personId);
        // Org authorization is switched on and evaluated against form wtte_tietaskdetail, app wtte
        // and field attfile; the overload below takes these three values from the caller instead.
        param.setOrgAuthCheck(true);
        // 设置权限参数
        param.setFormId("wtte_tietaskdetail");
        param.setAppId("wtte");
        param.setPermField("attfile");
        List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance()
                .queryAttFilesByCustomAuth(param);
        // Each newest-version lookup ends with this same reduction, so all share how it picks
        // among versions and what it returns for an empty list.
        return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
    }

    /**
     * 根据人员id查最新的版本的人员档案
     *
     * @param personId : 人员id
     * @param startDate : 核算开始日期
     * @param endDate : 核算结束日期
     * @return null|最新版本人员档案
     */
    public static DynamicObject queryAttFileBoNewestVersionByPersonId(Long personId, Date startDate, Date endDate,
                                                                      String appId, String formId, String permField) {
        // Same guard, property list and person-based match as the overload above; only the
        // permission form, app and field differ.
        if (null == personId || personId <= 0) {
            return null;
        }
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setProperties(AttFileQueryParam.baseProperties + ","
                + "org,org.id,org.name,org.number,affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name,"
                + "empgroup,empgroup.id,empgroup.number,empgroup.name,dependency,dependency.id,dependency.number,dependency.name,dependencytype,dependencytype.id,dependencytype.number,dependencytype.name,"
                + "workplace,workplace.id,workplace.number,workplace.name,atttag.id,atttag.number,atttag.name" + ","
                + "attperson.id,attperson.number,attperson.name,attperson.laborrelstatus.id,attperson.laborrelstatus.number,attperson.laborrelstatus.name,attperson.gender.id,attperson.gender.number,attperson.gender.name,attperson.laborreltype.id,attperson.laborreltype.number,attperson.laborreltype.name,attperson.agreedlocation.id,attperson.agreedlocation.number,attperson.agreedlocation.name");

        param.setAttPersonId(personId);
        param.setOrgAuthCheck(true);
        // 设置权限参数
        param.setFormId(formId);
        param.setAppId(appId);
        param.setPermField(permField);
        List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance()
                .queryAttFilesByCustomAuth(param);
        return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
    }

    /**
     * 根据人员档案id查最新版本人员档案
     *
     * @param attFileBoId 人员档案ID
     * @return null或最新版本人员档案
     */
    public static DynamicObject queryAttFileBoNewestVersion(Long attFileBoId) {
        // Null or non-positive business ids return null before any query.
        if (null == attFileBoId || attFileBoId <= 0) {
            return null;
        }
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setProperties(AttFileQueryParam.baseProperties + ","
                + "org,org.id,org.name,org.number,affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name,"
                + "empgroup,empgroup.id,empgroup.number,empgroup.name,dependency,dependency.id,dependency.number,dependency.name,dependencytype,dependencytype.id,dependencytype.number,dependencytype.name,"
                + "workplace,workplace.id,workplace.number,workplace.name,atttag.id,atttag.number,atttag.name" + ","
                + "attperson.id,attperson.number,attperson.name,attperson.laborrelstatus.id,attperson.laborrelstatus.number,attperson.laborrelstatus.name,attperson.gender.id,attperson.gender.number,attperson.gender.name,attperson.laborreltype.id,attperson.laborreltype.number,attperson.laborreltype.name,attperson.agreedlocation.id,attperson.agreedlocation.number,attperson.agreedlocation.name");
        // Matches by file business id, so only versions of that one business record are
        // candidates.
        param.setBoId(attFileBoId);
        param.setOrgAuthCheck(true);
        // 设置权限参数
        param.setFormId("wtte_tietaskdetail");
        param.setAppId("wtte");
        param.setPermField("attfile");
        // Restricts the usable status to the codes "0" and "-1"; the NoPerm variant below sets no
        // such status set.
        param.setUsableStatus(Sets.newHashSet("0", "-1"));
        List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance()
                .queryAttFilesByCustomAuth(param);
        return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
    }

    /**
     * 不校验权限，根据人员档案id查最新版本人员档案
     *
     * @param attFileBoId 人员档案ID
     * @return null或最新版本人员档案
     */
    public static DynamicObject queryAttFileBoNewestVersionNoPerm(Long attFileBoId) {
        // Null or non-positive business ids return null before any query.
        if (null == attFileBoId || attFileBoId <= 0) {
            return null;
        }
        AttFileQueryParam param = new AttFileQueryParam();
        // Authorization is turned off and the plain queryAttFiles call is used, unlike the other
        // lookups, which go through queryAttFilesByCustomAuth with org checks.
        param.setAuthCheck(Boolean.FALSE);
        param.setProperties(AttFileQueryParam.baseProperties + ","
                + "org,org.id,org.name,org.number,affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name,"
                + "empgroup,empgroup.id,empgroup.number,empgroup.name,dependency,dependency.id,dependency.number,dependency.name,dependencytype,dependencytype.id,dependencytype.number,dependencytype.name,"
                + "workplace,workplace.id,workplace.number,workplace.name,atttag.id,atttag.number,atttag.name" + ","
                + "attperson.id,attperson.number,attperson.name,attperson.laborrelstatus.id,attperson.laborrelstatus.number,attperson.laborrelstatus.name,attperson.gender.id,attperson.gender.number,attperson.gender.name,attperson.laborreltype.id,attperson.laborreltype.number,attperson.laborreltype.name,attperson.agreedlocation.id,attperson.agreedlocation.number,attperson.agreedlocation.name");
        param.setBoId(attFileBoId);
        List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
    }

    /**
     * 封装期间日期范围
     *
     * @param newPeriod
     * @return
     */
    public static DateRange getDateRange(PerAttPeriod newPeriod) {
        // A null period gives a null range; genShiftEntry, genEffectCardEntry, genEffectBillEntry
        // and genMessageEntry read range bounds directly, so callers must check for null before
        // passing the result on.
        if (null == newPeriod) {
            return null;
        }
        // The span runs from the period's start date to its end date as they are; no time-of-day
        // adjustment happens here.
        return DateRange.range(newPeriod.getStartDate(), newPeriod.getEndDate());
    }


    public static List<PerAttPeriod> getInitPerAttPeriodList(long attPersonId, Long attFileBoId) {
        // Queries the periods of exactly one person and one file business id; the result keeps the
        // order returned by the period query service.
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setAttPersonIdSet(Collections.singleton(attPersonId));
        queryParam.setAttFileBoIdSet(Collections.singleton(attFileBoId));

        List<kd.wtc.wtbs.common.model.period.PerAttPeriod> personPeriodReportList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
        // Each element is the service's period model, named by its full package above;
        // PerAttPeriod::new wraps it into this module's PerAttPeriod.
        return personPeriodReportList
                .stream()
                .map(PerAttPeriod::new)
                .collect(Collectors.toList());
    }


    public static List<Long> getInitAscVisibleAttFileBOID(JSONArray visibleAttFileBoIdList) {
        // Loads the newest version for each visible business id, then sorts in place by person
        // number and, for equal person numbers, by file number, both ascending with nulls first.
        List<DynamicObject> visibleAttFileBoNewestVersionList = TieTaskHelper.getVisibleAttFileBoNewestVersionList(visibleAttFileBoIdList);
        // Example: files A001/F2, A002/F1 and A001/F1 sort to A001/F1, A001/F2, A002/F1, since
        // person numbers decide first and file numbers only break ties.
        visibleAttFileBoNewestVersionList.sort((o1, o2) -> {
            String personNumber1 = o1.getString("attperson.number");
            String personNumber2 = o2.getString("attperson.number");
            String attFileNumber1 = o1.getString("number");
            String attFileNumber2 = o2.getString("number");
            // 人员编号升序
            int comparePersonNumber = compareNullAbleString(personNumber1, personNumber2);
            if (comparePersonNumber == 0) {
                // 任职经历编号升序
                return compareNullAbleString(attFileNumber1, attFileNumber2);
            }
            return comparePersonNumber;
        });
        // Returns business ids (boid), not version ids, in the sorted order.
        return visibleAttFileBoNewestVersionList.stream().map(dyn -> dyn.getLong("boid")).collect(Collectors.toList());
    }

    public static List<Long> getAttFileIdList(Long personId, Long boId){
        // Unlike the newest-version lookups, this keeps every version matching both the person and
        // the business id and returns each one's row id.
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();

        queryParam.setAttPersonId(personId);
        queryParam.setBoId(boId);

        // 设置权限参数
        queryParam.setOrgAuthCheck(true);
        queryParam.setFormId("wtte_tietaskdetail");
        queryParam.setAppId("wtte");
        queryParam.setPermField("attfile");

        // Only the id column is loaded because nothing else is read from the result.
        queryParam.setProperties("id");
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(queryParam);
        // An empty result returns an immutable empty list, so callers must not add to the returned
        // list in that case.
        if(CollectionUtils.isEmpty(attFiles)){
            return Collections.emptyList();
        }
        return attFiles.stream().map(ob->ob.getLong("id")).collect(Collectors.toList());
    }

    public static void genAttFileEntry(Long attFileBoId, AbstractFormDataModel model, DateRange range) {
        // 获取任职经历
        List<DynamicObject> attFiles = getAttFiles(attFileBoId, range);
        if (CollectionUtils.isEmpty(attFiles)) {
            return;
        }
        // 任职经历集合
        model.deleteEntryData("attfileentry");
        // Each version becomes one row holding its id, its person reference id and its tag
        // reference id; the third argument to set is the row index, which follows list position
        // here.
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < attFiles.size(); i++) {
            DynamicObject dynamicObject = attFiles.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("attfile", dynamicObject.getLong("id"), i);
            tableValueSetter.set("attpersonfileversion", dynamicObject.getLong("attperson.id"), i);
            tableValueSetter.set("atttagfileversion", dynamicObject.getLong("atttag.id"), i);
        }
        // All rows are created in one batch after the loop, so the entry is rebuilt in a single
        // model call.
        model.batchCreateNewEntryRow("attfileentry", vs);
    }

    /**
     * Inclusive on both ends, comparing raw millisecond timestamps; when a range ends at midnight,
     * any later time that same day counts as outside. An empty range list always gives false, and
     * the date and every bound must be non-null.
     */
    private static boolean dateWithInRange(Date date, List<DateRange> dateRanges) {
        for (DateRange dateRange : dateRanges) {
            if (date.getTime() >= dateRange.getBegin().getTime() &&
                    date.getTime() <= dateRange.getEnd().getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives true as soon as the span overlaps any one range, and false for an empty list.
     */
    private static boolean dateRangeWithInRange(Date beginDate, Date endDate, List<DateRange> dateRanges) {
        for (DateRange dateRange : dateRanges) {
            if (ifHasInterSection(beginDate, endDate, dateRange)) {
                return true;
            }
        }
        return false;
    }

    private static boolean ifHasInterSection(Date beginDate, Date endDate, DateRange dateRange) {
        long begin1 = beginDate.getTime();
        long end1 = endDate.getTime();
        long begin2 = dateRange.getBegin().getTime();
        long end2 = dateRange.getEnd().getTime();
        // Two closed spans overlap when the later start is not after the earlier end. Example with
        // times 10–20 and 20–30: max start 20 <= min end 20, so touching endpoints overlap; 10–19
        // against 20–30 gives 20 > 19, so no overlap.
        if (Math.max(begin1, begin2) <= Math.min(end1, end2)) {
            return true;
        } else {
            return false;
        }
    }

    public static List<DateRange> getAttFileRange(Long attFileBoId, DateRange range){
        // 获取任职经历
        List<DynamicObject> attFiles = getAttFiles(attFileBoId, range);
        if(CollectionUtils.isEmpty(attFiles)){
            return Collections.emptyList();
        }
        // Both bounds are taken straight from the record through the DateRange constructor, in
        // query order.
        return attFiles.stream().map(attFile->new DateRange(attFile.getDate("bsed"), attFile.getDate("bsled"))).collect(Collectors.toList());
    }

    private static List<DynamicObject> getAttFiles(Long attFileBoId, DateRange range) {
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        // A null range sets no date window on the query; otherwise the range bounds become the
        // query's start and end dates.
        if (null != range) {
            queryParam.setStartDate(range.getBegin());
            queryParam.setEndDate(range.getEnd());
        }
        queryParam.setBoId(attFileBoId);

        // 设置权限参数
        queryParam.setOrgAuthCheck(true);
        queryParam.setFormId("wtte_tietaskdetail");
        queryParam.setAppId("wtte");
        queryParam.setPermField("attfile");

        // Loads base properties plus four reference ids; genAttFileEntry reads id, attperson.id
        // and atttag.id from these rows, and getAttFileRange reads bsed and bsled.
        queryParam.setProperties(AttFileQueryParam.baseProperties + ","
                + "empposorgrel.id" + ","
                + "cmpemp.id" + ","
                + "attperson.id" + ","
                + "atttag.id");
        return AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(queryParam);
    }

    public static void genAttFileEntryByCurBo(Long curBoId, AbstractFormDataModel model, DateRange range) {
        //获取最新版本任职经历
        DynamicObject newVersionBo = queryAttFileBoNewestVersion(curBoId);
        if(null == newVersionBo){
            return ;
        }
        // 任职经历集合
        model.deleteEntryData("attfileentry");
        TableValueSetter vs = new TableValueSetter();
        int entryIndex = 0;
        TableValueSetter tableValueSetter = vs.addRow();
        tableValueSetter.set("attfile", newVersionBo.getLong("id"), entryIndex);
        tableValueSetter.set("attpersonfileversion", newVersionBo.getLong("attperson.id"), entryIndex);
        tableValueSetter.set("atttagfileversion", newVersionBo.getLong("atttag.id"), entryIndex);
        model.batchCreateNewEntryRow("attfileentry", vs);
    }

    public static void genEvaInfoEntry(Long attFileBoId, AbstractFormDataModel model) {
        // Replaces attinfoentry with one row per state record holding only its id; unlike
        // genAttFileEntry, the entry is cleared even when the query returns no records.
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(Collections.singletonList(attFileBoId));
        model.deleteEntryData("attinfoentry");
        // 考勤状态
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < attStateInfoBOS.size(); i++) {
            AttStateInfoBO info = attStateInfoBOS.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("attinfo", info.getId(), i);
        }
        model.batchCreateNewEntryRow("attinfoentry", vs);
    }

    /**
     * 过滤运行和排班数据
     *
     * @param dutyShifts
     * @return
     */
    private static  List<DutyShift> filterRosterData(List<DutyShift> dutyShifts) {
        // Sorts by roster day, then walks the list keeping at most one shift per calendar day and
        // dropping entries whose shift id is 0. Same-day entries compare equal and List.sort is
        // stable, so they stay in input order. Example: day1 type "2" id 5, day1 type "1" id 7,
        // day2 id 0 gives only day1 id 7, because the kept id 5 was not type "1" and day2's id is
        // 0.
        List<DutyShift> dutyShiftList = new ArrayList<>(dutyShifts.size());
        dutyShifts.sort((e1, e2) -> {
            if (DateUtils.isSameDay(e1.getRosterDate(), e2.getRosterDate()))
                return 0;
            if (e1.getRosterDate().after(e2.getRosterDate()))
                return 1;
            return -1;
        });
        int ySize = 0;
        for (DutyShift dutyShift : dutyShifts) {
            DutyShift tempVal = null;
            // tempVal is the last entry kept so far, or null before the first one is kept.
            if (ySize > 0 && dutyShiftList.size() == ySize) {
                tempVal = dutyShiftList.get(ySize - 1);
            }
            if(dutyShift.getShiftId()!=0){
                if (tempVal == null || !DateUtils.isSameDay(tempVal.getRosterDate(), dutyShift.getRosterDate())) {
                    ySize++;
                    dutyShiftList.add(dutyShift);
                } else {
                    // 同一天的数据，前一条排班类型不是"1"时用当前数据替换
                    if (!StringUtils.equals(tempVal.getRosterType(), "1")) {
                        dutyShiftList.set(ySize - 1, dutyShift);
                    }
                }
            }
        }
        // The caller's list is cleared and refilled with the filtered entries, so it is changed in
        // place as well as returned.
        dutyShifts.clear();
        dutyShifts.addAll(dutyShiftList);
        return dutyShiftList;
    }


    /**
     * 排班排修明细
     *
     * @param attFileBoId
     * @param model
     * @param range
     * @param attFileRanges
     */
    public static void genShiftEntry(Long attFileBoId, AbstractFormDataModel model, DateRange range, List<DateRange> attFileRanges) {
        // 排班数据
        DutyShiftResponse response = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(Collections.singletonList(attFileBoId), range.getBegin(), range.getEnd());
        // A null response returns before clearing, leaving old shiftentry rows; range must be
        // non-null because its bounds were already read for the query.
        if (null == response) {
            return;
        }
        // 排班排修
        model.deleteEntryData("shiftentry");
        TableValueSetter vs = new TableValueSetter();
        // i counts rows actually written, not days walked, so skipped days leave no gaps in the
        // row indexes.
        int i = 0;
        // Walks one day at a time from begin to end inclusive; a day outside every file range, or
        // with no shift in the response, gets no row. Example: a seven-day range whose file ranges
        // cover only the last three days yields at most three rows.
        for (Date cayDate = range.getBegin(); cayDate.getTime() <= range.getEnd().getTime(); cayDate = WTCDateUtils.addDays(cayDate, 1)) {
            if (dateWithInRange(cayDate, attFileRanges)) {
                Optional<DutyShift> dutyShiftOptional = response.getDutyShift(attFileBoId, cayDate);
                if (dutyShiftOptional.isPresent()) {
                    DutyShift dutyShift = dutyShiftOptional.get();
                    TableValueSetter tableValueSetter = vs.addRow();
                    tableValueSetter.set("shift", dutyShift.getShiftVid(), i);
                    tableValueSetter.set("mhsdate", dutyShift.getRosterDate(), i);
                    // The shift version id is the key into the shift history data; the card rule
                    // column is filled only when that history is found.
                    Optional<Shift> shiftHisData = response.getShiftHisData(dutyShift.getShiftVid());
                    if (shiftHisData.isPresent()) {
                        Shift shift = shiftHisData.get();
                        tableValueSetter.set("takecardrule", shift.getTakeCardRule().getId(), i);
                    }
                    i++;
                }
            }
        }
        model.batchCreateNewEntryRow("shiftentry", vs);
    }


    public static void genEffectCardEntry(Long attFileBoId, AbstractFormDataModel model, DateRange range, List<DateRange> attFileRanges) {
        // Calls the remote sign-card service by app and service name with the business id and
        // range bounds; the untyped result is cast to a card list, so the service must return that
        // type.
        List<EffectiveCardVo> cardList = (List<EffectiveCardVo>) WTCServiceHelper.invokeBizService("wtc", "wtpm", "ISignCardService", "getEffectiveCard",
                new Object[]{attFileBoId, range.getBegin(), range.getEnd()});
        model.deleteEntryData("effectcardentry");
        // 有效卡
        TableValueSetter vs = new TableValueSetter();
        int i = 0;
        for (EffectiveCardVo card : cardList) {
            // Cards are kept by their shift date, not their own card time, so a card whose card
            // time falls outside the file ranges is still kept when its shift date is inside.
            if (!dateWithInRange(card.getShiftDate(), attFileRanges)) {
                continue;
            }
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("ectype", card.getEffectiveCardType(), i);
            tableValueSetter.set("ecnumber", card.getAttCard(), i);
            tableValueSetter.set("ecshiftdate", card.getShiftDate(), i);
            tableValueSetter.set("ecdate", card.getEffectiveCardDate(), i);
            tableValueSetter.set("ecmustpoint", card.getMustpoint(), i);
            tableValueSetter.set("ecdesc", card.getMustPointDesc(), i);
            tableValueSetter.set("ecsource", card.getSourceId(), i);
            i++;
        }
        model.batchCreateNewEntryRow("effectcardentry", vs);
    }

    private static void fixNullFormBill(List<EffectiveEntityVo> bills, Long billType) {
        // Chained conditional assignments let each later match override the earlier value; for a
        // type matching none of the four constants defaultFormId stays null and the bills are not
        // touched.
        String defaultFormId = BillTypeConstants.TRAVEL_ID.equals(billType) ? "wtam_busitripbill" : null;
        defaultFormId = BillTypeConstants.OVERTIME_ID.equals(billType) ? "wtom_overtimeapplybill" : defaultFormId;
        defaultFormId = BillTypeConstants.VOCATION_ID.equals(billType) ? "wtabm_vaapply" : defaultFormId;
        defaultFormId = BillTypeConstants.SUPPLY_SIGN_ID.equals(billType) ? "wtpm_supsignpc" : defaultFormId;
        if (defaultFormId != null) {
            for (EffectiveEntityVo bill : bills) {
                // Only bills without a form id are filled, in place; bills that already carry one
                // keep it.
                if(bill.getFormId()==null){
                    bill.setFormId(defaultFormId);
                }
            }
        }
    }

    public static void genEffectBillEntry(Long attFileBoId, AbstractFormDataModel model, DateRange dateRange, List<DateRange> attFileRanges) {
        // Each of the four remote calls returns bills for the same business id and range; each
        // list is sorted by start date and then narrowed to bills whose start–end span overlaps a
        // file range, so a bill straddling a range edge is kept, and filtering keeps the sorted
        // order.
        List<EffectiveEntityVo> tlBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc", "wtam", "IBusitripBillService",
                "getBusitripbill", new Object[]{attFileBoId, dateRange.getBegin(), dateRange.getEnd()});
        tlBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        tlBill = tlBill.stream().filter(bill -> dateRangeWithInRange(bill.getStartDate(), bill.getEndDate(), attFileRanges)).collect(Collectors.toList());
        List<EffectiveEntityVo> otBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc", "wtom", "IOverTimeApplyBillService",
                "getOverTimeApplyBill", new Object[]{attFileBoId, dateRange.getBegin(), dateRange.getEnd()});
        otBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        otBill = otBill.stream().filter(bill -> dateRangeWithInRange(bill.getStartDate(), bill.getEndDate(), attFileRanges)).collect(Collectors.toList());
        List<EffectiveEntityVo> vaBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc", "wtabm", "IVaApplyBillService",
                "getVaApplyBill", new Object[]{attFileBoId, dateRange.getBegin(), dateRange.getEnd()});
        vaBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        vaBill = vaBill.stream().filter(bill -> dateRangeWithInRange(bill.getStartDate(), bill.getEndDate(), attFileRanges)).collect(Collectors.toList());
        List<EffectiveEntityVo> ssBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc", "wtpm", "ISupSignService",
                "getSupsign", new Object[]{attFileBoId, dateRange.getBegin(), dateRange.getEnd()});
        ssBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        ssBill = ssBill.stream().filter(bill -> dateRangeWithInRange(bill.getStartDate(), bill.getEndDate(), attFileRanges)).collect(Collectors.toList());

        // Form ids are filled after filtering, so only bills that will be shown are changed.
        fixNullFormBill(tlBill, BillTypeConstants.TRAVEL_ID);
        fixNullFormBill(otBill, BillTypeConstants.OVERTIME_ID);
        fixNullFormBill(vaBill, BillTypeConstants.VOCATION_ID);
        fixNullFormBill(ssBill, BillTypeConstants.SUPPLY_SIGN_ID);

        // Rows are added grouped by type in the order VOCATION_ID, OVERTIME_ID, TRAVEL_ID,
        // SUPPLY_SIGN_ID, each group sorted by start date, and count gives one continuous row
        // index across all groups.
        model.deleteEntryData("effectbillentry");
        TableValueSetter vs = new TableValueSetter();
        int count = 0;
        for (EffectiveEntityVo effectiveEntityVo : vaBill) {
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.VOCATION_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        for (EffectiveEntityVo effectiveEntityVo : otBill) {
            // Only overtime bills get their apply time recomputed in minutes from their own start
            // and end and their unit set to "C"; other bills keep what their service returned.
            effectiveEntityVo.setApplyTime(getApplyTime(effectiveEntityVo));
            effectiveEntityVo.setUnit("C");
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.OVERTIME_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        for (EffectiveEntityVo effectiveEntityVo : tlBill) {
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.TRAVEL_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        for (EffectiveEntityVo effectiveEntityVo : ssBill) {
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.SUPPLY_SIGN_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }

        model.batchCreateNewEntryRow("effectbillentry", vs);
    }

    private static BigDecimal getApplyTime(EffectiveEntityVo effectiveEntityVo) {

        // Seconds are zeroed on both ends before subtracting. Example with no milliseconds:
        // 08:00:45 to 09:30:10 becomes 08:00 to 09:30, 5,400,000 ms apart, which converts to 90
        // minutes.
        Date startDate = filterSec(effectiveEntityVo.getStartDate());
        Date endDate = filterSec(effectiveEntityVo.getEndDate());

        long startTimeNum = startDate.getTime();
        long endTimeNum = endDate.getTime();

        // Scale 10 with rounding mode 4, the BigDecimal constant for HALF_UP.
        return millisecondsTomin(BigDecimal.valueOf(endTimeNum).subtract(BigDecimal.valueOf(startTimeNum)), 10, 4);
    }

    public static BigDecimal millisecondsTomin(BigDecimal milliSeconds, int scale, int roundModel) {
        // A null input yields zero instead of an exception.
        if (milliSeconds == null) {
            return BigDecimal.ZERO;
        }
        // Divides by 60,000 ms per minute at the requested scale; for example 90,000 ms at scale
        // 10 gives 1.5000000000.
        return milliSeconds.divide(new BigDecimal(60000L), scale, roundModel);
    }


    private static Date filterSec(Date startDate) {
        // Uses a calendar in the default time zone; only the seconds field is reset, so hours and
        // minutes are kept.
        Calendar instance = Calendar.getInstance();
        instance.setTime(startDate);
        instance.set(Calendar.SECOND, 0);
        return instance.getTime();
    }

    @Deprecated
    public static void genAttItemEntry(Long personId, AbstractFormDataModel model, DateRange dateRange) {
        // 考勤项目明细
        DynamicObject[] attRecordDys = getAttRecord(personId, dateRange);
        // Details come from a query by person id and replace itemdetailsentry one row per record,
        // with no file-range filtering.
        model.deleteEntryData("itemdetailsentry");
        TableValueSetter dayDetailsVs = new TableValueSetter();
        for (int i = 0; i < attRecordDys.length; i++) {
            DynamicObject attRecordDy = attRecordDys[i];
            TableValueSetter tableValueSetter = dayDetailsVs.addRow();
            tableValueSetter.set("detailowndate", attRecordDy.getDate("owndate"), i);
            tableValueSetter.set("detailitem", attRecordDy.getLong("attitemid_id"), i);
            // valuestring is parsed as a BigDecimal and trailing zeros are stripped, so "8.500"
            // becomes 8.5; a null or non-numeric string throws.
            tableValueSetter.set("detailvalue", new BigDecimal(attRecordDy.getString("valuestring")).stripTrailingZeros(), i);
        }
        model.batchCreateNewEntryRow("itemdetailsentry", dayDetailsVs);

        // 考勤项目汇总
        model.deleteEntryData("itemsumentry");
        DynamicObject[] totalDys;
        String selectMethod = model.getDataEntity().getString("mhsselected");
        String perAttPeriodId = model.getDataEntity().getString("perattperiodid");
        HRBaseServiceHelper totalHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        String selectProperties = "id,attitemid,valuelong,perattperiodid,attmain.perperiodbegindate perperiodbegindate,attmain.perperiodenddate perperiodenddate";
        // A mhsselected value of "1" together with a non-empty perattperiodid selects summaries
        // for that one period; any other combination falls back to matching by date bounds.
        if (HRStringUtils.equalsIgnoreCase(selectMethod, "1") && HRStringUtils.isNotEmpty(perAttPeriodId)) {
            QFilter personQFilter = new QFilter("attmain.personid", "=", personId);
            QFilter periodQFilter = new QFilter("attmain.attperattperiodid", "=", perAttPeriodId);
            totalDys = totalHelper.query(selectProperties, new QFilter[]{personQFilter, periodQFilter}, "attitemid.number ASC");
        } else {
            QFilter personQFilter = new QFilter("attmain.personid", "=", personId);
            // The fallback keeps summaries whose period begins on or before the range begin and
            // ends on or after the range end, so only periods containing the whole range match;
            // dates are formatted with pattern yyyy-MM-dd.
            QFilter minDateQFilter = new QFilter("attmain.perperiodbegindate", "<=", WTCDateUtils.date2date(dateRange.getBegin(), "yyyy-MM-dd"));
            QFilter maxDateQFilter = new QFilter("attmain.perperiodenddate", ">=", WTCDateUtils.date2date(dateRange.getEnd(), "yyyy-MM-dd"));
            totalDys = totalHelper.query(selectProperties, new QFilter[]{personQFilter, minDateQFilter, maxDateQFilter}, "attitemid.number ASC");
        }
        TableValueSetter totalVs = new TableValueSetter();
        for (int i = 0; i < totalDys.length; i++) {
            DynamicObject totalDy = totalDys[i];
            TableValueSetter tableValueSetter = totalVs.addRow();
            tableValueSetter.set("sumitem", totalDy.getLong("attitemid_id"), i);
            // The summary value is copied as stored, unlike detail values, which are parsed and
            // stripped.
            tableValueSetter.set("sumvalue", totalDy.get("valuelong"), i);
            tableValueSetter.set("attperiodentryid", totalDy.getLong("perattperiodid_id"), i);
            tableValueSetter.set("perperiodbegindate", totalDy.get("attmain.perperiodbegindate"), i);
            tableValueSetter.set("perperiodenddate", totalDy.get("attmain.perperiodenddate"), i);
        }
        model.batchCreateNewEntryRow("itemsumentry", totalVs);
    }


    public static void genMessageEntry(Long personId, AbstractFormDataModel model, DateRange range, List<DateRange> attFileRanges) {
        // 考勤消息
        List<DynamicObject> ascMsgIdList = CountMsgRecordService.queryCountMsgRecordId(personId, range.getBegin(), range.getEnd());
        // Records are fetched for the person id and range bounds; each is kept only when its
        // assigndate falls inside a file range, and a kept row holds just the record id.
        model.deleteEntryData("messageentry");
        TableValueSetter vs = new TableValueSetter();
        int i = 0;
        for (DynamicObject dyn : ascMsgIdList) {
            if (!dateWithInRange(dyn.getDate("assigndate"), attFileRanges)) {
                continue;
            }
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("message", dyn.getLong("id"), i);
            i++;
        }
        model.batchCreateNewEntryRow("messageentry", vs);
    }

    /**
     * 获取考勤项目明细
     *
     * @param personId  人员id
     * @param dateRange 核算日期范围
     * @return 考勤项目明细
     */
    public static DynamicObject[] getAttRecord(Long personId, DateRange dateRange) {
        // Filters details by the person reference id and an owndate window, ordered by date then
        // item number so rows appear day by day.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        QFilter personFilter = new QFilter("attmain.personid.id", "=", personId);
        QFilter dateFilter = new QFilter("owndate", ">=", dateRange.getBegin());
        // Both bounds are joined into one filter, so it matches begin <= owndate <= end.
        dateFilter.and("owndate", "<=", dateRange.getEnd());
        DynamicObject[] query = helper.query("id,owndate,attitemid,valuestring",
                new QFilter[]{personFilter, dateFilter},
                "owndate ASC,attitemid.number ASC");
        return query;
    }


    public static int compareNullAbleString(String str1, String str2) {
        // Orders nulls before any string and treats two nulls as equal; non-null strings use
        // natural String order, so "A10" sorts before "A9".
        if (str1 != null && str2 != null) {
            return str1.compareTo(str2);
        } else if (str1 != null) {
            return 1;
        } else if (str2 != null) {
            return -1;
        } else {
            return 0;
        }
    }

    public static void transferProperty(TableValueSetter tableValueSetter, int idx, EffectiveEntityVo effectiveEntityVo) {
        // Copies the shared bill fields into row idx; the caller sets ebtype first. For overtime
        // bills genEffectBillEntry sets apply time and unit just before this call, while other
        // bill types pass through whatever their service supplied.
        tableValueSetter.set("ebsubtype", effectiveEntityVo.getChildType(), idx);
        tableValueSetter.set("ebnumber", effectiveEntityVo.getBillno(), idx);
        tableValueSetter.set("ebstartdate", effectiveEntityVo.getStartDate(), idx);
        tableValueSetter.set("ebenddate", effectiveEntityVo.getEndDate(), idx);
        tableValueSetter.set("ebid", effectiveEntityVo.getId(), idx);
        tableValueSetter.set("ebformid", effectiveEntityVo.getFormId(), idx);
        tableValueSetter.set("ebapplytime", effectiveEntityVo.getApplyTime(), idx);
        tableValueSetter.set("ebunit", effectiveEntityVo.getUnit(), idx);
    }

    public static void showCalculateLog(Long rowId, String tabKey, String version, IFormView formView) {
        // Opens the calculation log form in a new main tab, passing tabKey, the row id as taskid
        // and the version as calVersion through custom params.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_evaluationlog");
        parameter.setCustomParam("tabKey", tabKey);
        parameter.setCustomParam("taskid", rowId);
        parameter.setCustomParam("calVersion", version);
        // The page id joins the current page id, the log form id and the row id, so each row gets
        // its own page id.
        parameter.setPageId(formView.getPageId() + "wtte_evaluationlog" + rowId);
        // The caption is a localized template whose {0} is replaced by the version.
        parameter.setCaption(ResManager.loadKDString("考勤核算-{0}", "PersonCalculateHelper_0", "wtc-wtte-formplugin", version));
        parameter.setAppId("wtte");
        formView.showForm(parameter);
    }


    public static void genAttItemEntryByAttFileBoId(Long attFileBoId, AbstractFormDataModel model, DateRange dateRange, List<DateRange> attFileRanges) {
        // 考勤项目明细
        model.deleteEntryData("itemdetailsentry");
        model.deleteEntryData("itemsumentry");
        // 获取考勤项目明细
        boolean isShowOrigin = model.getDataEntity().getBoolean("showorginattitem");
        DynamicObject[] attRecordDys = isShowOrigin ? getAttRecordByAttFileBoId(attFileBoId, dateRange) : getAttRecord(attFileBoId, dateRange, model.getDataEntity().getBoolean("showorginattitem"));
        // Both detail helpers return null when no base record matches, which is handled here along
        // with an empty array.
        if (attRecordDys == null || attRecordDys.length == 0) {
            return;
        }

        TableValueSetter dayDetailsVs = new TableValueSetter();
        int i = 0;
        for (DynamicObject attRecordDy : attRecordDys) {
            // Details outside every file range are skipped, and i counts only written rows so the
            // indexes stay contiguous.
            if (!dateWithInRange(attRecordDy.getDate("owndate"), attFileRanges)) {
                continue;
            }
            TableValueSetter tableValueSetter = dayDetailsVs.addRow();
            tableValueSetter.set("detailowndate", attRecordDy.getDate("owndate"), i);
            // Reads the item version reference attitemvid, unlike the deprecated method, which
            // reads attitemid.
            tableValueSetter.set("detailitem", attRecordDy.getLong("attitemvid_id"), i);
            tableValueSetter.set("detailvalue", new BigDecimal(attRecordDy.getString("valuestring")).stripTrailingZeros(), i);
            i++;
        }
        model.batchCreateNewEntryRow("itemdetailsentry", dayDetailsVs);
        String selectMethod = model.getDataEntity().getString("mhsselected");
        String perAttPeriodId = model.getDataEntity().getString("perattperiodid");
        // 获取考勤项目汇总主表
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtctd_atttotalbase");
        QFilter personQFilter = new QFilter("attfileid", "=", attFileBoId);
        DynamicObject[] totalBaseDys;
        // Same selection rule as the deprecated method, but against the summary base table by file
        // business id.
        if (HRStringUtils.equalsIgnoreCase(selectMethod, "1") && HRStringUtils.isNotEmpty(perAttPeriodId)) {
            QFilter periodQFilter = new QFilter("attperattperiodid", "=", perAttPeriodId);
            totalBaseDys = baseHelper.query("perattperiodid,id,perperiodbegindate,perperiodenddate", new QFilter[]{personQFilter, periodQFilter});
        } else {
            // The fallback here keeps periods that overlap the range: period begin on or before
            // range end and period end on or after range begin. Example: a range of days 10–20
            // matches periods of days 1–15 and 15–31.
            QFilter minDateQFilter = new QFilter("perperiodbegindate", "<=", WTCDateUtils.date2date(dateRange.getEnd(), "yyyy-MM-dd"));
            QFilter maxDateQFilter = new QFilter("perperiodenddate", ">=", WTCDateUtils.date2date(dateRange.getBegin(), "yyyy-MM-dd"));
            totalBaseDys = baseHelper.query("perattperiodid,id,perperiodbegindate,perperiodenddate", new QFilter[]{personQFilter, minDateQFilter, maxDateQFilter});
        }
        if (totalBaseDys == null || totalBaseDys.length == 0) {
            return;
        }
        // Maps each summary base id to its period begin and end, so detail rows, which point to
        // their base through attmain, can be checked against the file ranges.
        Map<Long, Tuple<Date, Date>> map = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : totalBaseDys) {
            map.put(dynamicObject.getLong("id"),
                    new Tuple<>(dynamicObject.getDate("perperiodbegindate"),
                            dynamicObject.getDate("perperiodenddate")));
        }
        Set<Long> ids = map.keySet();
        // 获取考勤项目汇总明细
        QFilter idQfilter = new QFilter("attmain", "in", ids);
        // The isorginattitem filter is added only when original items are hidden; showing them
        // applies no item filter.
        if (!isShowOrigin) {
            QFilter isShowOriginFilter = new QFilter("attitemid.isorginattitem", "=", isShowOrigin);
            idQfilter.and(isShowOriginFilter);
        }
        // Detail rows must also carry one of the matched bases' period ids.
        QFilter perAttperiodIdQfilter = new QFilter("perattperiodid", "in", Arrays.stream(totalBaseDys).map(ob -> ob.getLong("perattperiodid_id")).collect(Collectors.toList()));
        String selectProperties = "id,attitemvid,valuelong,perattperiodid,attmain";
        HRBaseServiceHelper totalHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        DynamicObject[] totalDys = totalHelper.query(selectProperties, new QFilter[]{idQfilter, perAttperiodIdQfilter}, "attitemid.number ASC");
        if (totalDys == null || totalDys.length == 0) {
            return;
        }
        TableValueSetter totalVs = new TableValueSetter();

        i = 0;
        for (DynamicObject totalDy : totalDys) {
            Long attMainId = totalDy.getLong("attmain_id");
            Tuple<Date, Date> tuple = map.get(attMainId);
            // A summary is kept when its period overlaps any file range; map.get always finds an
            // entry because the in filter on attmain limits details to the queried base ids.
            if (dateRangeWithInRange(tuple.getKey(), tuple.getValue(), attFileRanges)) {
                TableValueSetter tableValueSetter = totalVs.addRow();
                tableValueSetter.set("sumitem", totalDy.getLong("attitemvid_id"), i);
                tableValueSetter.set("sumvalue", totalDy.get("valuelong"), i);
                tableValueSetter.set("attperiodentryid", totalDy.getLong("perattperiodid_id"), i);
                tableValueSetter.set("perperiodbegindate", tuple.getKey(), i);
                tableValueSetter.set("perperiodenddate", tuple.getValue(), i);
                i++;
            }
        }
        model.batchCreateNewEntryRow("itemsumentry", totalVs);
    }

    /**
     * 获取考勤项目明细
     *
     * @param attFileBoId  人员档案id
     * @param dateRange 核算日期范围
     * @return 考勤项目明细
     */
    public static DynamicObject[] getAttRecordByAttFileBoId(Long attFileBoId, DateRange dateRange) {
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        // Works in two steps: first find base record ids for the business id whose owndate lies in
        // the range, then load those bases' details.
        QFilter personFilter = new QFilter("attfileid", "=", attFileBoId);
        QFilter dateFilter = new QFilter("owndate", ">=", dateRange.getBegin());
        dateFilter.and("owndate", "<=", dateRange.getEnd());
        DynamicObject[] idList = baseHelper.query("id", new QFilter[]{personFilter, dateFilter});
        // Returns null, not an empty array, when no base record matches, so callers must check for
        // null.
        if (idList == null || idList.length == 0) {
            return null;
        }
        List<Long> ids = Arrays.asList(idList).stream().map(ob->ob.getLong("id")).collect(Collectors.toList());

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        // The same date filter is applied again to the details, so only details whose own owndate
        // is in range come back.
        DynamicObject[] detailDys = helper.query("id,owndate,attitemvid,valuestring",
                new QFilter[]{dateFilter, new QFilter("attmain", "in", ids)},
                "owndate ASC,attitemid.number ASC");
        return detailDys;
    }


    /**
     * 获取考勤项目明细
     *
     * @param attFileBoId  人员档案id
     * @param dateRange 核算日期范围
     * @return 考勤项目明细
     */
    private static DynamicObject[] getAttRecord(Long attFileBoId, DateRange dateRange, boolean isShowOriginAttitem) {
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        QFilter personFilter = new QFilter("attfileid", "=", attFileBoId);
        QFilter dateFilter = new QFilter("owndate", ">=", dateRange.getBegin());
        dateFilter.and("owndate", "<=", dateRange.getEnd());

        DynamicObject[] idList = baseHelper.query("id", new QFilter[]{personFilter, dateFilter});
        if (idList == null || idList.length == 0) {
            return null;
        }
        List<Long> ids = Arrays.asList(idList).stream().map(ob->ob.getLong("id")).collect(Collectors.toList());
        // The original-item flag becomes a required equality, so with false only non-original
        // items are returned; getAttRecordByAttFileBoId applies no such flag.
        QFilter isShowOriginFilter = new QFilter("attitemid.isorginattitem", "=", isShowOriginAttitem);
        QFilter idQfilter = new QFilter("attmain", "in", ids);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        DynamicObject[] detailDys = helper.query("id,owndate,attitemvid,valuestring",
                new QFilter[]{idQfilter, isShowOriginFilter, dateFilter},
                "owndate ASC,attitemid.number ASC");
        return detailDys;
    }
}
