/*
 * Removes quota data tied to attendance file BO ids and finds discarded files among saved
 * entities. Deletion works in two stages. First, detail, history and step records are deleted
 * where attfileid is in the given ids, and matching entries are pruned from addition bills. Then
 * the ids are resolved through the attendance file query to file ids with usable status 0 or -1,
 * and those ids filter the modification, extension and carry adjustment tables. getDisCardAttFile
 * collects each entity's file BO id and returns those whose current file has usable status -1.
 */
package kd.wtc.wtte.business.quota;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * @description: 定额明细服务类
 */
public class QuotaDetailService {

    private static final HRBaseServiceHelper QUOTA_DETAIL_SERVICE_HELPER = new HRBaseServiceHelper("wtte_quotadetail");
    private static final HRBaseServiceHelper QUOTA_DETAIL_SERVICE_HIS_HELPER = new HRBaseServiceHelper("wtte_quotadetahis");
    private static final HRBaseServiceHelper QUOTA_DETAIL_ADD_HELPER = new HRBaseServiceHelper("wtte_quotadetailadd");

    private static final HRBaseServiceHelper QUOTA_DETAIL_MODFY_HELPER = new HRBaseServiceHelper("wtte_quotadetailmdfy");

    private static final HRBaseServiceHelper QUOTA_DETAIL_EXTENSION_HELPER = new HRBaseServiceHelper("wtte_qtdetailextension");

    private static final HRBaseServiceHelper QUOTA_DETAIL_CARRYAJ_HELPER = new HRBaseServiceHelper("wtte_qtdetailcarryaj");
    private static final HRBaseServiceHelper QUOTA_DATAJSON_SERVICE_HELPER = new HRBaseServiceHelper("wtte_quotadatajson");


    /**
     * 删除与该档案BoId 有联系的数据
     * @param fileBoIds 删除档案Boid
     */
    public static void deleteAllDealByFileBoId(Collection<Long> fileBoIds) {
        //删除定额明细数据
        QUOTA_DETAIL_SERVICE_HELPER.deleteByFilter(new QFilter("attfileid", QCP.in, fileBoIds).toArray());
        //删除历史数据
        QUOTA_DETAIL_SERVICE_HIS_HELPER.deleteByFilter(new QFilter("attfileid", QCP.in, fileBoIds).toArray());
        //删除核算步骤数据
        QUOTA_DATAJSON_SERVICE_HELPER.deleteByFilter(new QFilter("attfileid", QCP.in, fileBoIds).toArray());

        //删除定额明细增加
        //根据明细档案Id 和历史档案ID
        deletDeialAdd(fileBoIds);
        // 删除定额明细调整

        Set<String> useStes = new HashSet<>();
        // Only files in status 0 or -1 are resolved; the resulting ids, not the BO ids, filter the
        // three later tables.
        useStes.add("0");
        useStes.add("-1");
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setSetBoIds(new HashSet<>(fileBoIds));
        queryParam.setProperties("id");
        queryParam.setUsableStatus(useStes);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // 根据传入档案Boid 批量查询可用档案Ids
        if(attFileDys==null||attFileDys.isEmpty()){
            // With no resolved files, the modification, extension and carry tables are left
            // untouched, but the earlier deletions have already run.
            return ;
        }
        List<Long> attFileVIdList=new ArrayList<>(attFileDys.size());
        for (DynamicObject attFileDy : attFileDys) {
            attFileVIdList.add(attFileDy.getLong("id"));
        }

        QUOTA_DETAIL_MODFY_HELPER.deleteByFilter(new QFilter("attfileid", QCP.in, attFileVIdList).toArray());

        // 扩展定额
        QUOTA_DETAIL_EXTENSION_HELPER.deleteByFilter(new QFilter("attfileid", QCP.in, attFileVIdList).toArray());
        //留抵定额
        QUOTA_DETAIL_CARRYAJ_HELPER.deleteByFilter(new QFilter("attfileid", QCP.in, attFileVIdList).toArray());

    }

    /**
     * 删除明细增加
     */
    private static void deletDeialAdd(Collection<Long> fileBoIds) {

        // Loads addition bills that have any entry whose file BO id is in the set, with their
        // entries and file references.
        DynamicObject [] dysByFileBoId= QUOTA_DETAIL_ADD_HELPER.query("id,entryentity.id,entryentity.attfilebase",new QFilter("entryentity.attfilebase.boid", "in", fileBoIds).toArray());
        if(dysByFileBoId==null||dysByFileBoId.length==0){
            return;
        }
      List<Long> pks = Arrays.stream(dysByFileBoId).map(dy -> dy.getLong("id")).collect(Collectors.toList());

        List<Long> deletPks= Lists.newArrayListWithCapacity(pks.size());
        DynamicObjectCollection saveDy =new DynamicObjectCollection();
        //遍历 获取修改
        for(int i=0;i< dysByFileBoId.length;i++){

            DynamicObject dy = dysByFileBoId[i];
            DynamicObjectCollection dynamicObjects = dy.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection removeDys=new DynamicObjectCollection();
            for (DynamicObject dynamicObject : dynamicObjects) {
                //删除
                if(fileBoIds.contains(dynamicObject.getLong("attfilebase.boid"))){
                    removeDys.add(dynamicObject);
                }
            }

            // Matches are collected first and removed after the loop, so the collection is not
            // changed while it is being iterated.
            dynamicObjects.removeAll(removeDys);

          // A bill left with no entries is deleted whole. For example, a bill with entries for BO
          // ids 1 and 2 is saved with one entry when only 1 is removed, and is deleted when both
          // are removed.
          if(dynamicObjects.size()==0){
                //删除
                deletPks.add(dy.getLong("id"));
            }else {
              saveDy.add(dy);
            }
        }
        //删除
        QUOTA_DETAIL_ADD_HELPER.delete(deletPks.toArray());
        //更新
        if(saveDy.size()>0) {
            QUOTA_DETAIL_ADD_HELPER.save(saveDy);
        }

    }

    /**
     * Reads attfileid.boid from each entity into a set, then returns the subset whose current file
     * has usable status -1, with the auth check off; BO ids the query does not return are absent
     * from the result.
     */
    public static Set<Long> getDisCardAttFile(ExtendedDataEntity[] dataEntities) {
        Set<Long> attFileIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity: dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            attFileIds.add(dynamicObject.getLong("attfileid.boid"));
        }
        // 查询可用状态为-1的档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("boid,number,usablestatus");
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(attFileIds);
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return attFileBoDyList.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
    }

}
