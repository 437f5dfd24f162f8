/*
 * Checks reset revision rows for date conflicts in two stages. When the request carries no reset
 * data yet, rows of the request are first compared with one another: two rows of the same
 * attendance file that share an attendance item and overlap in dates both fail. setObject then
 * loads reset entries through RevisionInitData, and each row is compared with those entries.
 * Failing rows get their message in errorMsg and in failreason; a failure in the first stage
 * returns before the second runs. Timing logs mark the stages.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.RevisionViewService;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.business.utils.RevisionHelp;
import kd.wtc.wtte.business.utils.RevisionInitData;
import kd.wtc.wtte.common.enums.RevisionFunEnum;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

@SingletonBean
public class RevisionResetValiteImp<T extends RevisionValiteReq> implements IRevisionValite<T> {
    private static final Log LOG = LogFactory.getLog(RevisionAttFilePerValiteImp.class);

    @Override
    public boolean valite(List<String> errorMsg, T object) {
        LOG.info("time0:{}",HRDateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        if (CollectionUtils.isEmpty(revisionVoList)) {
            return true;
        }
        // The in-request check runs only when the caller did not supply reset data; if
        // resetMapList is already set, only the check against the loaded entries runs.
        if(object.getResetMapList()==null){
            if(!valiteCurBill(object, errorMsg)){return false;}
        }
        LOG.info("time1:{}",HRDateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Builds the reset list from the request's single object and revision function, and only
        // when the list is still null.
        setObject(object);
        LOG.info("time2:{}",HRDateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        if(!valiteAllElseBiLL(object, errorMsg)){return false;}
        LOG.info("time7:{}",HRDateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        return true;
    }

    private void setObject(T object) {
        if(object.getResetMapList()==null){
            RevisionInitData revisionInitData
                    = RevisionInitData.of(Lists.newArrayList(object.getSingleDynamicObject()),object.getRevisionFunEnum());
            object.setResetMapList(revisionInitData.getResetMapList());
        }

    }

    /**
     * Checks every row without stopping early, so each conflicting row receives its own
     * failreason.
     */
    private boolean valiteAllElseBiLL(T object, List<String> errorMsg) {
        boolean isValite=true;
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        if(CollectionUtils.isEmpty(revisionVoList)){
            return isValite;
        }
        List<Map<String, Object>> resetMapList = object.getResetMapList();
        String errName = getErrorName(object.getRevisionFunEnum());
        for (DynamicObject dynamicObject : revisionVoList) {
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            Long attfileBaseBoId = dynamicObject.getLong("attfilebase.boid");
            if(!valiteAllBill(errName,resetMapList, dynamicObject,startDate,
                    endDate,attfileBaseBoId,errorMsg)){
                isValite = false;
            }
        }
        return isValite;
    }

    /**
     * The code "day" gives the display value of RESET; any other code gives that of PERIODRESET.
     */
    private String getErrorName(RevisionFunEnum revisionFunEnum) {
        if(HRStringUtils.equals("day",revisionFunEnum.getCode())){
            return RevisionFunEnum.RESET.getValue();
        }
        return RevisionFunEnum.PERIODRESET.getValue();
    }

    /**
     * Each reset entry is a flat map with a bill number, entry dates, a file boid and an
     * attendance item boid; entries missing either date are skipped. The numbers of conflicting
     * entries are joined with '、', and the trailing separator is cut off, so conflicts with bills
     * A and B read "A、B".
     */
    private boolean valiteAllBill(String errName, List<Map<String, Object>> resetMapList,
                                  DynamicObject dynamicObject,Date curStartDate,Date curEndDate,
                                  Long attfileBaseboId,List<String> errorMsg) {
        boolean isValite = true;
        StringBuilder errMsg= new StringBuilder();
        for (Map<String, Object> resetDy : resetMapList) {
            String number = (String) resetDy.get("number");
            Date startDate = (Date) resetDy.get("entryentity.startdate");
            Date endDate = (Date) resetDy.get("entryentity.enddate");
            if(startDate == null || endDate == null){
                continue;
            }
            // isFail returns true when the entry does not conflict, so a true result moves on to
            // the next entry.
            if(isFail(attfileBaseboId, resetDy, dynamicObject, startDate, endDate, curStartDate, curEndDate, number, errMsg)){
                continue;
            }
            isValite = false;
        }
        // The substring always finds a separator here, because isFail appends a number followed by
        // '、' before each false result.
        if(!isValite){
            String errStr = RevisionKDStringHelper.reseptAllDetail(errName,
                    errMsg.substring(0, errMsg.lastIndexOf("、")));
            errorMsg.add(errStr);
            dynamicObject.set("failreason",errStr);
        }
        return isValite;
    }

    /**
     * Only the RESET and PERIODRESET functions are checked; any other function passes. isPeriod
     * comes from the function's open page and picks the message format.
     */
    private boolean valiteCurBill(T object, List<String> errorMsg) {
        RevisionFunEnum revisionFunEnum = object.getRevisionFunEnum();
        String openPage = revisionFunEnum.getOpenPage();
        boolean isPeriod = RevisionViewService.getInstance().isPeriod(openPage);
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        boolean isValite = true;
        if(revisionFunEnum==RevisionFunEnum.PERIODRESET
                ||revisionFunEnum==RevisionFunEnum.RESET){
            Map<Long, Map<Object, List<DynamicObject>>> resetMap = geneResetMap(revisionVoList);
            for (DynamicObject dynamicObject : revisionVoList) {
                if(valiteCurRowIndex(dynamicObject, resetMap, errorMsg,isPeriod)){
                    continue;
                }
                isValite=false;
            }
        }
        return isValite;
    }

    /**
     * Indexes the rows by file boid and then by attendance item id. A row with several items sits
     * in several lists: row R of file 100 with items 1 and 2 gives {100: {1: [R], 2: [R]}}.
     */
    private Map<Long, Map<Object, List<DynamicObject>>> geneResetMap(List<DynamicObject> revisionVoList) {
        Map<Long, Map<Object, List<DynamicObject>>> resetMap = Maps.newHashMapWithExpectedSize(revisionVoList.size());
        for (DynamicObject curDynamicObject : revisionVoList) {
            Long curAttPersionId =curDynamicObject.getLong("attfilebase.boid");
            Map<Object, List<DynamicObject>> map = resetMap.computeIfAbsent(curAttPersionId, key ->new HashMap<>());
            Set<Object> attItemIds = RevisionHelp.getAttItemIds(curDynamicObject);
            for (Object attItemId : attItemIds) {
                List<DynamicObject> dynamicObjectList = map.computeIfAbsent(attItemId,key -> new ArrayList<>());
                dynamicObjectList.add(curDynamicObject);
            }
        }
        return resetMap;
    }


    /**
     * The index comes from the same rows, so a row's own file and items lead to lists that contain
     * it. The identity check skips the row itself. Since each pair is seen from both sides, both
     * rows of an overlapping pair fail. A pair that shares several items is reported once per
     * shared item, and the messages are joined with no separator.
     */
    private boolean valiteCurRowIndex(DynamicObject curDynamicObject,
                                      Map<Long, Map<Object, List<DynamicObject>>> resetMap, List<String> errorMsg,boolean isPeriod) {
        boolean isValite = true;
        StringBuilder errMsg= new StringBuilder();
        Long curAttPersionId =curDynamicObject.getLong("attfilebase.boid");
        Map<Object, List<DynamicObject>> dyMap = resetMap.get(curAttPersionId);
        Set<Object> curAttItemIds = RevisionHelp.getAttItemIds(curDynamicObject);
        for (Object attItemId : curAttItemIds) {
            List<DynamicObject> dyList = dyMap.get(attItemId);
            for (DynamicObject dynamicObject : dyList) {
                if(dynamicObject==curDynamicObject){continue;}
                Date startDate = dynamicObject.getDate("startdate");
                Date endDate = dynamicObject.getDate("enddate");
                Date curStartDate = curDynamicObject.getDate("startdate");
                Date curEndDate = curDynamicObject.getDate("enddate");
                if(startDate==null||endDate==null||curStartDate==null||curEndDate==null){continue;}
                if(isCurIndexFail(curDynamicObject, startDate, endDate, curStartDate, curEndDate, errMsg,isPeriod)){
                    continue;
                }
                isValite = false;
            }
        }
        if(!isValite){
            String errStr = errMsg.toString();
            errorMsg.add(errStr);
            curDynamicObject.set("failreason",errStr);
        }
        return isValite;
    }

    /**
     * Returns true, meaning no conflict, when the entry belongs to another file, its dates do not
     * overlap the row's dates inclusively, or its attendance item is not among the row's items.
     * Otherwise it appends the bill number and '、' and returns false.
     */
    private boolean isFail(Long attfileBaseBoId, Map<String, Object> resetMap, DynamicObject curDynamicObject, Date startDate, Date endDate, Date curStartDate, Date curEndDate, String number, StringBuilder errMsg) {
        if(!attfileBaseBoId.equals(resetMap.get("entryentity.attfilebase.boid"))
                || !(startDate.compareTo(curEndDate) <= 0 && endDate.compareTo(curStartDate) >= 0)){
            return true;
        }
        Set<Object> curAttItemIds = RevisionHelp.getAttItemIds(curDynamicObject);
        if(!curAttItemIds.contains(resetMap.get("entryentity.attitem.fbasedataid.boid"))){
            return true;
        }
        errMsg.append(number).append('、');
        return false;
    }

    /**
     * Uses the same inclusive overlap test as the other checks. On period pages the message gives
     * only the other row's start date; otherwise it gives both of its dates. The name is taken
     * from the current row's file, which is the same file as the other row's.
     */
    private boolean isCurIndexFail(DynamicObject curDynamicObject, Date startDate, Date endDate, Date curStartDate, Date curEndDate, StringBuilder errMsg,boolean isPeriod) {
        if(!(startDate.compareTo(curEndDate) <= 0 && endDate.compareTo(curStartDate) >= 0)){return true;}
        if(isPeriod){
            errMsg.append(RevisionKDStringHelper.resetDetail(curDynamicObject.getString("attfilebase.name"),
                    startDate));
            return false;
        }
        errMsg.append(RevisionKDStringHelper.reseptDetail(curDynamicObject.getString("attfilebase.name"),
                startDate,
                endDate));
        return false;
    }
}
