/*
 * Rejects revision rows whose date range overlaps the frozen period held in the attendance state
 * info of the row's attendance file. valite first lets setObject fill the request's state-info
 * map, keyed by file boid, when the request has none; the stop validator fills and reads the same
 * map the same way. Rows are then checked only while the freeze system parameter for adjusting
 * attendance items is on. Each conflicting row gets its message in errorMsg and in its failreason
 * field, and checking goes on, so every failing row is marked before false is returned.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.enums.WTTESystemParamEnum;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

@SingletonBean
public class RevisionFreezeValiteImp<T extends RevisionValiteReq> implements IRevisionValite<T> {
    @Override
    public boolean valite(List<String> errorMsg, T object) {
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        if (CollectionUtils.isEmpty(revisionVoList)) {
            return true;
        }
        // Must run before the map is read, since it is what puts the state info on the request
        // when none is there yet.
        setObject(object);
        //考勤档案
        Map<Long, AttStateInfoBO> attStateInfoMap = object.getAttStateInfoMap();

        // With no state info for any file, nothing can be frozen, so every row passes.
        if (CollectionUtils.isEmpty(attStateInfoMap)) {
            return true;
        }

        boolean freezeSystemParam =
                WTTESystemParamQueryUtil.getFreezeSystemParam(WTTESystemParamEnum.ADJUSTMENT_ATT_ITEM);
        // When the parameter is off, the freeze check is skipped entirely and all rows pass.
        if(!freezeSystemParam){return true;}
        boolean isValite = true;
        for (DynamicObject dynamicObject : revisionVoList) {
            Long attfileBoid = dynamicObject.getLong("attfilebase.boid");
            AttStateInfoBO attStateInfoBO = attStateInfoMap.get(attfileBoid);
            // Rows whose file has no state info are not checked.
            if (attStateInfoBO == null) {
                continue;
            }
            Date frozenStartDate = attStateInfoBO.getFrozenStartDate();
            Date frozenEndDate = attStateInfoBO.getFronzenEnDate();
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            // Inclusive overlap test: the row passes when any of the four dates is missing or the
            // ranges do not touch. Example: a freeze of Mar 10 to Mar 20 and a row of Mar 20 to
            // Mar 25 overlap, because the row's start equals the freeze end, so the row fails.
            if (frozenStartDate == null || frozenEndDate == null
                    || startDate == null || endDate == null
                    || !(startDate.compareTo(frozenEndDate) <= 0 && endDate.compareTo(frozenStartDate) >= 0)) {
                continue;
            }
            String err = RevisionKDStringHelper.archivesFreeze(frozenStartDate, frozenEndDate);
            dynamicObject.set("failreason",err);
            errorMsg.add(err);
            isValite = false;
        }
        return isValite;
    }
    /**
     * Queries state info once for the distinct file boids of all rows and keys it by file boid, so
     * a later result with the same boid replaces an earlier one. A map already on the request,
     * even an empty one, is kept as it is.
     */
    private void setObject(T object) {
        if(object.getAttStateInfoMap()==null){
            List<DynamicObject> revisionVoList = object.getRevisionVoList();
            Set<Long> fileBoIds = revisionVoList.stream()
                    .map(ob -> ob.getLong("attfilebase.boid"))
                    .collect(Collectors.toSet());
            List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(fileBoIds));
            Map<Long, AttStateInfoBO> attStateInfoBOMap = new HashMap<>(attStateInfoBOS.size());
            for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
                attStateInfoBOMap.put(attStateInfoBO.getFileBoid(),attStateInfoBO);
            }
            object.setAttStateInfoMap(attStateInfoBOMap);
        }
    }
}
