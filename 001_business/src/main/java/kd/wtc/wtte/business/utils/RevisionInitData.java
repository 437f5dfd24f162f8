/*
 * Gathers what a revision run needs from the selected records: their overall date span, the
 * archive bo ids from their entries, and the other reset bills of the matching kind (day or
 * period) that overlap that span. The bills are kept both as dynamic objects and as maps. An
 * instance is built only through of and is read only through its getters.
 */
package kd.wtc.wtte.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

/**
 * 补核算可能用到的数据放在一起
 **/

public class RevisionInitData {

    /**
     * Only reset bills with status "C" or "B" are picked up by getCondition.
     */
    protected static final Set<String> STATUS_LIST = Sets.newHashSet("C", "B");
    /**
     * Shared by all instances. of uses dayHelper when the function code is "day" and periodHelper
     * for every other code.
     */
    private static final HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtte_periodreset");
    private static final HRBaseServiceHelper dayHelper = new HRBaseServiceHelper("wtte_daydetailreset");
    /**
     * Id, number and each entry's dates, archive boid and attendance item boid are loaded for the
     * reset bills.
     */
    private static final String QUERY_PORP = "id,number,entryentity.startdate,entryentity.enddate,entryentity.attfilebase.boid,entryentity.attitem.fbasedataid.boid";
    /**
     * 日期开始时间
     */
    private Date startDate;

    /**
     * 日期结束时间
     */
    private Date endDate;

    /**
     * 重置表数据列表
     */
    private DynamicObject[] resetDyList;

    private List<Map<String, Object>> resetMapList;

    /**
     * 档案BOID 列表
     */
    private Set<Long> attfileBoIdSet;


    /**
     * The start is the earliest revision start and the end the latest revision end over the list.
     * Boids are taken from every row of each record's entryentity, and the reset query runs with
     * those values before conversion to maps. With an empty list both dates remain the sentinels
     * from RevisionHelp and the boid set is empty.
     */
    public static RevisionInitData of(List<DynamicObject> dynamicObjectList,
                                      RevisionFunEnum revisionFunEnum) {

        RevisionInitData revisionInitData = new RevisionInitData();
        revisionInitData.startDate = RevisionHelp.getMaxOrMinDate(dynamicObjectList, true);
        revisionInitData.endDate = RevisionHelp.getMaxOrMinDate(dynamicObjectList, false);
        Set<Long> attfileBoIdSet = Sets.newHashSetWithExpectedSize(16);

        // 获取人员档案id
        dynamicObjectList.forEach(ob -> {
            DynamicObjectCollection dynamicObjectCollection = ob.getDynamicObjectCollection("entryentity");
            attfileBoIdSet.addAll(dynamicObjectCollection.stream().map(cur -> cur.getLong("attfilebase.boid")).collect(Collectors.toSet()));
        });
        revisionInitData.attfileBoIdSet = attfileBoIdSet;

        // Only the exact code "day" selects the day reset entity; any other code reads period
        // resets.
        HRBaseServiceHelper workServiceHelper = HRStringUtils.equals(revisionFunEnum.getCode(), "day") ? dayHelper : periodHelper;
        revisionInitData.resetDyList = workServiceHelper.queryOriginalArray(RevisionInitData.QUERY_PORP,
                RevisionInitData.getCondition(attfileBoIdSet, revisionInitData.startDate, revisionInitData.endDate, dynamicObjectList));

        revisionInitData.resetMapList = dynamicObjectToMap(revisionInitData);

        return revisionInitData;
    }

    /**
     * Converts each queried bill to a map, keeping the query's order.
     */
    private  static List<Map<String, Object>> dynamicObjectToMap(RevisionInitData revisionInitData) {
        List<Map<String, Object>> resetMapList = Lists.newArrayListWithExpectedSize(16);
        DynamicObject[] resetDyList = revisionInitData.resetDyList;
        for (DynamicObject dynamicObject : resetDyList) {
            resetMapList.add(WTCDynamicObjectUtils.convertDynamicObjectToMap(dynamicObject));
        }
        return resetMapList;
    }


    /**
     * Combines four filters: entry boid in the set; entry start on or before toDate and entry end
     * on or after fromDate, i.e. overlapping the span; status in STATUS_LIST; and id not among the
     * input records. Example: span 03-01..03-31 matches an entry 03-20..04-05 but not one
     * 04-01..04-10.
     */
    private static QFilter[] getCondition(Collection<Long> attfileBoIdSet, Date fromDate, Date toDate, Collection<DynamicObject> dynamicObjects) {
        QFilter attFileBoIdsFilter = new QFilter("entryentity.attfilebase.boid", "in", attfileBoIdSet);
        QFilter billStatus = new QFilter("status", "in", STATUS_LIST);
        QFilter dateFilter = new QFilter("entryentity.startdate", "<=", toDate)
                .and(new QFilter("entryentity.enddate", ">=", fromDate));

        // Excludes the records being revised themselves, so only other reset bills are returned.
        List<Long> pkIds = dynamicObjects.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        QFilter noContianPkIdsFilter = new QFilter("id", "not in", pkIds);
        return new QFilter[]{attFileBoIdsFilter, dateFilter, billStatus, noContianPkIdsFilter};
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public DynamicObject[] getResetDyList() {
        return resetDyList;
    }


    public Set<Long> getAttfileBoIdSet() {
        return attfileBoIdSet;
    }

    public List<Map<String, Object>> getResetMapList() {
        return resetMapList;
    }
}
