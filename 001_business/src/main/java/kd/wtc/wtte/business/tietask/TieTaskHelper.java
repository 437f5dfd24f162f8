/*
 * Loads attendance-file versions, reduces them to one newest version per boid, and builds requests
 * for the wtte_tie calculation category. Every list method follows the same path: fetch or receive
 * versions, group them by boid, then let filterAttFileBoNewestVersion keep the version with the
 * latest bsed in each group. generateTaskVersion and getEvaluateRequest supply the version string
 * and the request object that a caller hands to the task side.
 */
package kd.wtc.wtte.business.tietask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;

public final class TieTaskHelper {

    //逗号分割符
    private static final String COMMA = ",";
    //考勤档案查询字段
    private static final String sortFileProperty = "boid"+COMMA+"bsed"+COMMA+"attperson.number"+COMMA+"number";


    /**
     * Gets the next code-rule number for wtte_calresult, passing a new blank object of that entity
     * for the rule to evaluate.
     */
    public static String generateTaskVersion(){
        return CodeRuleServiceHelper.getNumber("wtte_calresult", BusinessDataServiceHelper.newDynamicObject("wtte_calresult"), null);
    }


    /**
     * 按BoId获取考勤档案最新版本
     * */
    public static List<DynamicObject> getAttFileBoNewestVersionList(Set<Long> attFileBoId){
        //1.按BoId查询考勤档案所有版本(归类)
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // All versions of the requested boids come back from one query; no form or permission
        // field is set here, unlike in getVisibleAttFileBoNewestVersionList.
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setSetBoIds(attFileBoId);
        List<DynamicObject> visibleAllAttFileVersion = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        //2.取每组中的最新版本
        Map<Long, List<DynamicObject>> visibleAttFileBoCluster = visibleAllAttFileVersion.stream()
                .collect(Collectors.groupingBy(attFile -> attFile.getLong("boid")));
        // There is one result per boid that was found, and boids with no file are left out;
        // groupingBy yields a HashMap, so the output order does not follow the input set.
        List<DynamicObject> visibleAttFileBoNewestVersionList = new ArrayList<>(visibleAttFileBoCluster.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : visibleAttFileBoCluster.entrySet()) {
            List<DynamicObject> sameBoAttFileList = entry.getValue();
            DynamicObject boLastVersion = filterAttFileBoNewestVersion(sameBoAttFileList);
            visibleAttFileBoNewestVersionList.add(boLastVersion);
        }
        return visibleAttFileBoNewestVersionList;
    }


    /**
     * A null or empty collection returns an immutable empty list at once.
     */
    public static List<DynamicObject> getVisibleAttFileBoNewestVersionList(Collection<Object> attFileBoIdCollection) {
        if(WTCCollections.isEmpty(attFileBoIdCollection)){
            //attFileBoIdCollection为null或空列表
            return Collections.emptyList();
        }
        List<DynamicObject> visibleAllAttFileVersion;
        if(attFileBoIdCollection == null){
            //未传入考勤档案BOID列表
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
            attFileQueryParam.setProperties(sortFileProperty);
            attFileQueryParam.setAuthCheck(Boolean.FALSE);
            visibleAllAttFileVersion = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        }else{
            if(attFileBoIdCollection.isEmpty()){
                return Collections.emptyList();
            }
            // Each id is parsed from its string form, so Long, Integer or numeric String values
            // all work, a non-numeric value throws NumberFormatException, and duplicates collapse.
            Set<Long> boIdSet = attFileBoIdCollection.stream().map(boId -> Long.parseLong(boId.toString())).collect(Collectors.toSet());
            // The F7 parameter names the tie-task detail form, the wtte app and the attfile
            // permission field, and it leaves the auth-check flag at its default.
            AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam();
            attFileF7QueryParam.setProperties(sortFileProperty);
            attFileF7QueryParam.setSetBoIds(boIdSet);
            attFileF7QueryParam.setFormId("wtte_tietaskdetail");
            attFileF7QueryParam.setAppId("wtte");
            attFileF7QueryParam.setPermField("attfile");
            visibleAllAttFileVersion = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileF7QueryParam);
        }

        // 2.考勤档案数据按boid开始分组
        Map<Long, List<DynamicObject>> visibleAttFileBoCluster = visibleAllAttFileVersion.stream()
                .collect(Collectors.groupingBy(attFile -> attFile.getLong("boid")));
        List<DynamicObject> visibleAttFileBoNewestVersionList = new ArrayList<>(visibleAttFileBoCluster.size());
        // 3.取每组中的最新版本
        for (Map.Entry<Long, List<DynamicObject>> entry : visibleAttFileBoCluster.entrySet()) {
            List<DynamicObject> sameBoAttFileList = entry.getValue();
            //取考勤档案boId最新版本
            DynamicObject boLastVersion = filterAttFileBoNewestVersion(sameBoAttFileList);
            visibleAttFileBoNewestVersionList.add(boLastVersion);
        }
        return visibleAttFileBoNewestVersionList;
    }

    /**
     * 按boid分组，取每个考勤档案的最新版本
     * */
    public static List<DynamicObject> filterManyAttFileBoNewestVersion(List<DynamicObject> manyBoAttFileList){
        // 1.将考勤档案数据按boid分组
        Map<Long, List<DynamicObject>> visibleAttFileBoCluster = manyBoAttFileList.stream()
                .collect(Collectors.groupingBy(attFile -> attFile.getLong("boid")));
        // Takes an already-loaded list; for example, versions of boids 1, 1 and 2 give two
        // results, while a null list throws from stream().
        List<DynamicObject> visibleAttFileBoNewestVersionList = new ArrayList<>(visibleAttFileBoCluster.size());
        // 2.取每组中的最新版本
        for (Map.Entry<Long, List<DynamicObject>> entry : visibleAttFileBoCluster.entrySet()) {
            List<DynamicObject> sameBoAttFileList = entry.getValue();
            //取考勤档案boId最新版本
            DynamicObject boLastVersion = filterAttFileBoNewestVersion(sameBoAttFileList);
            visibleAttFileBoNewestVersionList.add(boLastVersion);
        }
        return visibleAttFileBoNewestVersionList;
    }

    /**
     * 同一考勤档案boid的多个版本找出最新的版本
     *
     * @param sameBoAttFileList 多个版本的考勤档案
     * */
    public static DynamicObject filterAttFileBoNewestVersion(List<DynamicObject> sameBoAttFileList){
        //判空
        if(sameBoAttFileList == null){
            return null;
        }
        // This is a linear scan that keeps the current best version, so an empty list returns null
        // just as a null list does.
        DynamicObject boLastVersion = null;
        for (DynamicObject attFile : sameBoAttFileList) {
            // 1.先判空
            if (boLastVersion == null) {
                boLastVersion = attFile;
                continue;
            }
            // 2.找出生效日期最新的考勤档案
            if (boLastVersion.getDate("bsed").before(attFile.getDate("bsed"))) {
                boLastVersion = attFile;
            }
        }
        return boLastVersion;
    }


    /**
     * 组装核算任务请求
     * */
    public static WTCTaskRequestStd getEvaluateRequest(Date expectStartDate, Date expectEndDate, String taskVersion,
                                                       String desc, WTCSource source, boolean trail, List<Map<String,Object>> personInfoList){
        // The creator comes from the current request context's user, the source is stored as its
        // code, and trail sets the trial flag.
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setVersion(taskVersion);
        request.setCategory("wtte_tie");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setDesc(desc);
        request.setSource(source.getCode());
        request.setTrial(trail);
        request.setStartDate(expectStartDate);
        request.setEndDate(expectEndDate);
        request.setDetail(personInfoList);
        return request;
    }

}
