/*
 * Lists revision bills, turning a "revisiondate" search into conditions on the entry end and start
 * dates. It also checks bills before they are submitted. On "submit", beforeDoOperation reloads
 * the selected bills that have status "A" and collects the attendance file boids of their entries.
 * It then fetches the attendance state and file base data for those boids and runs isValite over
 * every bill. If any bill fails, the submit is cancelled and openResultPage shows the entries that
 * carry a failure reason.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.revision.RevisionViewService;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.business.revision.handle.imp.ValiteBreakHandler;
import kd.wtc.wtte.business.utils.RevisionHelp;
import kd.wtc.wtte.business.utils.RevisionInitData;
import kd.wtc.wtte.business.utils.RevisionVailteUtil;
import kd.wtc.wtte.common.enums.RevisionFunEnum;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * @Description 修订列表插件
 */
public class RevisionCommonList extends ReVisionOrgList {
    /**
     * Filter property that setRevisionDateQfilter renames to the entry date fields.
     */
    private static final String KEY_REVISIONDATE = "revisiondate";
    
    @Override
    public void setFilter(SetFilterEvent env) {
        List<QFilter> qFilters = env.getQFilters();
        for (QFilter qFilter : qFilters) {
            if (!setRevisionDateQfilter(qFilter)) {
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    if (setRevisionDateQfilter(nest.getFilter()))
                        break;
                }
            }
        }
        // The filters were changed in place, and the same list is set back on the event.
        env.setQFilters(qFilters);
    }
    
    /**
     * The matched filter becomes a test on entryentity.enddate, and any nested revisiondate
     * condition becomes a test on entryentity.startdate. A single revision date search therefore
     * compares the entry end date with one bound and the entry start date with the other. It
     * returns true only when this filter's own property matched.
     */
    private boolean setRevisionDateQfilter(QFilter qFilter) {
        if (HRStringUtils.equals(KEY_REVISIONDATE, qFilter.getProperty())) {
            qFilter.__setProperty(WTCStringUtils.joinOnDot("entryentity", "enddate"));
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                if (HRStringUtils.equals(nest.getFilter().getProperty(), KEY_REVISIONDATE)) {
                    nest.getFilter().__setProperty(WTCStringUtils.joinOnDot("entryentity", "startdate"));
                }
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The list's bill form id chooses the entity to load and the RevisionFunEnum used for
        // initial data and validation.
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(billFormId);
        // Only the submit operation is checked; every other operation passes through after super.
        if (HRStringUtils.equals(operateKey, "submit")) {
            ListSelectedRowCollection selectedRowCollection = this.getSelectedRows();
            // With no selected rows, the submit goes ahead without any validation.
            if (CollectionUtils.isEmpty(selectedRowCollection) || selectedRowCollection.size() == 0) {
                return;
            }
            // Only selected bills with status "A" are reloaded, so selected bills in any other
            // status are not checked here.
            QFilter IdQFilter = new QFilter("id", "in", selectedRowCollection.getPrimaryKeyValues());
            QFilter statusAFilter = new QFilter("status", "=", "A");
            DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{IdQFilter, statusAFilter});
            if (dynamicObjects == null || dynamicObjects.length == 0) {
                return;
            }
            List<DynamicObject> dynamicObjectList = Arrays.asList(dynamicObjects);
            // Built from the reloaded bills; its reset map list is added to the comparison records
            // in isValite.
            RevisionInitData revisionInitData = RevisionInitData.of(dynamicObjectList, RevisionFunEnum.getByOpenPage(billFormId));
            //请求接口
            Set<Long> fileBoIds = getBoidSet(dynamicObjectList);
            List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(fileBoIds));
            
            // Keyed by file boid; if two states share a boid, the later one in the list replaces
            // the earlier.
            Map<Long, AttStateInfoBO> attStateInfoBOMap = new HashMap<>(attStateInfoBOS.size());
            for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
                attStateInfoBOMap.put(attStateInfoBO.getFileBoid(), attStateInfoBO);
            }
            List<DynamicObject> attFileBaseInfo = RevisionHelp.queryAttFileBaseData(fileBoIds);
            
            // If any bill fails, the submit is cancelled and the failed entries are shown instead.
            if (!isValite(dynamicObjects, revisionInitData, billFormId, attStateInfoBOMap, attFileBaseInfo)) {
                args.setCancel(true);
                openResultPage(dynamicObjects);
            }
        }
    }
    
    /**
     * Collects attfilebase.boid from every entry of every bill, and the set removes repeats across
     * bills.
     */
    private Set<Long> getBoidSet(List<DynamicObject> dynamicObjects) {
        Set<Long> fileBoIds = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            List<DynamicObject> dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
            fileBoIds.addAll(dynamicObjectCollection
                    .stream()
                    .map(ob -> ob.getLong("attfilebase.boid"))
                    .collect(Collectors.toSet()));
        }
        return fileBoIds;
    }
    
    /**
     * Comparison records come from the initial data plus dynamicToMap for each selected bill. Each
     * bill is then checked against all records except its own, so selected bills are checked
     * against each other. A failure does not stop the loop, so every bill is checked before false
     * is returned.
     */
    private boolean isValite(DynamicObject[] dynamicObjects, RevisionInitData revisionInitData, String formID, Map<Long, AttStateInfoBO> attStateInfoBOMap, List<DynamicObject> attFileBaseInfo) {
        List<Map<String, Object>> resetDyList = Lists.newArrayListWithExpectedSize(16);
        List<Map<String, Object>> resetDys = revisionInitData.getResetMapList();
        if (!CollectionUtils.isEmpty(resetDys)) {
            resetDyList.addAll(resetDys);
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            resetDyList.addAll(dynamicToMap(dynamicObject));
        }
        
        boolean isValite = true;
        for (DynamicObject dynamicObject : dynamicObjects) {
            RevisionValiteReq revisionValiteReq = new RevisionValiteReq();
            List<DynamicObject> revisionVoList = dynamicObject.getDynamicObjectCollection("entryentity");
            revisionValiteReq.setRevisionVoList(revisionVoList);
            revisionValiteReq.setRevisionFunEnum(RevisionFunEnum.getByOpenPage(formID));
            // Drops the records whose "id" equals this bill's id, so a bill is never compared with
            // its own entries.
            revisionValiteReq.setResetMapList(resetDyList.stream().filter(ob -> !ob.get("id").equals(dynamicObject.get("id"))).collect(Collectors.toList()));
            revisionValiteReq.setAttStateInfoMap(attStateInfoBOMap);
            revisionValiteReq.setAttFileBaseInfo(attFileBaseInfo);
    
            AbstractValiteHandler abstractValiteHandler = (AbstractValiteHandler) WTCAppContextHelper.getBean(ValiteBreakHandler.class);
            
            // A fresh empty list is passed for each bill, so nothing from one bill's check carries
            // over to the next.
            if (!RevisionVailteUtil.checkSave(revisionValiteReq, Lists.newArrayListWithExpectedSize(16), abstractValiteHandler)) {
                isValite = false;
            }
        }
        return isValite;
    }
    
    /**
     * Makes one map for each pair of entry and attendance item, holding the bill id and number,
     * the entry dates and the attendance file boid. For example, an entry with two attendance
     * items gives two maps, and an entry with none gives no maps. The keys are written as property
     * paths such as "entryentity.startdate".
     */
    private List<Map<String, Object>> dynamicToMap(DynamicObject resetDy) {
        List<Map<String, Object>> resetMapList = Lists.newArrayListWithExpectedSize(16);
        DynamicObjectCollection dynamicObjectCollection = resetDy.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Set<Object> attItemIds = RevisionHelp.getAttItemIds(dynamicObject);
            for (Object attItemId : attItemIds) {
                Map<String, Object> dynamicMap = Maps.newHashMapWithExpectedSize(2);
                dynamicMap.put("entryentity.attitem.fbasedataid.boid", attItemId);
                dynamicMap.put("id", resetDy.getLong("id"));
                dynamicMap.put("number", resetDy.getString("number"));
                dynamicMap.put("entryentity.startdate", dynamicObject.getDate("startdate"));
                dynamicMap.put("entryentity.enddate", dynamicObject.getDate("enddate"));
                dynamicMap.put("entryentity.attfilebase.boid", dynamicObject.getLong("attfilebase.boid"));
                resetMapList.add(dynamicMap);
            }
        }
        return resetMapList;
    }
    
    /**
     * Gathers every entry with a non-empty failreason from all bills, and counts all entries as
     * the total. For example, bills with 3 and 2 entries and one failed entry give 1 failure out
     * of 5.
     */
    private void openResultPage(DynamicObject[] dynamicObjects) {
        List<DynamicObject> allFailList = Lists.newArrayListWithExpectedSize(16);
        int count = 0;
        for (DynamicObject each : dynamicObjects) {
            DynamicObjectCollection entryEntity = each.getDynamicObjectCollection("entryentity");
            List<DynamicObject> failDyList = entryEntity.stream()
                    .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("failreason")))
                    .collect(Collectors.toList());
            allFailList.addAll(failDyList);
            count += entryEntity.size();
        }
        // The view is cast to ListView to read the bill form id passed to the result page.
        RevisionViewService.getInstance().showResult(getView(), allFailList, count, ((ListView) getView()).getBillFormId());
    }
}
