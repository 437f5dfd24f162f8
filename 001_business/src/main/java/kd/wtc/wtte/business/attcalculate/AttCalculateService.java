/*
 * Supports the attendance calculation page: it builds and saves a calculation result record, keeps
 * a page cache of selected attendance file ids, business ids and per-file permission parameters,
 * turns a page object into task request parameters, opens a progress form and runs certificate
 * checks through WTCCertCommonHelper. Every method is static and works only on its arguments, the
 * page cache and the result helper. buildPageCache reads the cache keys "ids", "boids" and
 * "personMap", drops entries that the new selection replaces, writes "ids" and "personMap" back,
 * and then calls the three append methods. Those methods read the same keys again, so the writes
 * must come first.
 */
package kd.wtc.wtte.business.attcalculate;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public class AttCalculateService implements IAttCalculateConstants {

    private static final Log logger = LogFactory.getLog(AttCalculateService.class);

    /**
     * Helper for the "wtte_calresult" entity that saveOneCalResult writes through.
     */
    private final static HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_calresult");

    private final static HRBaseServiceHelper CALCULATE_RECORD_HELPER = new HRBaseServiceHelper("wtte_calculate_record");

    /**
     * 更新考勤核算任务的最终结果
     */
    public static long updateCalResult(DynamicObject pageDy, HRPageCache cache){
        // The builder also writes the new id into pageDy, so after this call the page object and
        // the saved result carry the same id.
        DynamicObject calResultDy = getCalResultDy(pageDy, cache);
        return saveOneCalResult(calResultDy);
    }

    /**
     * 保存某次考勤核算任务的最终结果
     */
    public static long saveOneCalResult(DynamicObject resultDy){
        DynamicObject save = (DynamicObject) RESULT_HELPER.saveOne(resultDy);
        // The id is read from the object that saveOne returns, not from resultDy.
        return save.getLong("id");
    }

    /**
     * 获取某次考勤核算任务的最终结果
     */
    private static DynamicObject getCalResultDy(DynamicObject pageDy, HRPageCache cache){
        // One fresh global id serves as the record's id, its taskid and the page object's id; each
        // call makes a new record with a new id.
        Long id = DB.genGlobalLongId();
        DynamicObject dy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_calresult")) ;
        dy.set("id", id);
        dy.set("taskid", id);
        pageDy.set("id", id);
        dy.set("begindate", pageDy.getDate("startdate"));
        dy.set("enddate", pageDy.getDate("enddate"));

        dy.set("version", pageDy.getString("version"));
        dy.set("evaproperty", "2");
        // The creator is the user of the current request, and the create time is when the object
        // is built, not when it is saved.
        dy.set("creator", RequestContext.get().getCurrUserId());
        dy.set("createtime", new Date());
        // savestep, desc, planid and org are copied from the page object as raw values with no
        // conversion.
        dy.set("savestep", pageDy.get("savestep"));
        dy.set("desc", pageDy.get("desc"));
        dy.set("planid", pageDy.get("planid"));
        dy.set("org", pageDy.get("org"));
        return dy;
    }

    /**
     * 页面缓存
     * @return 没有取到考勤档案权限数据时为true
     */
    public static boolean buildPageCache(Object[] attFileIds, HRPageCache pageCache) {
        logger.info("AttCalculateService buildPageCache get ids:{}",attFileIds);
        // "ids" holds attendance file ids from earlier calls and "boids" their business ids; when
        // either is absent it starts as an empty set.
        Set<Long> set = (Set<Long>) pageCache.get("ids", Set.class);
        Set<Long> boIdSet = (Set<Long>) pageCache.get("boids", Set.class);
        if (set == null) {
            // 需要进行去重处理
            set = new HashSet<>();
        }
        if (boIdSet == null) {
            // 需要进行去重处理
            boIdSet = new HashSet<>(16);
        }
        Map<Long, Map<String, Object>> shardingList = (Map<Long, Map<String, Object>>) pageCache.get("personMap", Map.class);
        if (CollectionUtils.isEmpty(shardingList)) {
            // When the cache holds no permission map, a new map sized to the incoming ids is used.
            shardingList = Maps.newHashMapWithExpectedSize(attFileIds.length);
        }

        // Maps the business id of each cached file to a cached file id; when several cached files
        // share a business id, the first one the query returns wins.
        Map<Long, Long> boid2Fid = Maps.newHashMapWithExpectedSize(set.size());
        if (!CollectionUtils.isEmpty(set)) {
            List<DynamicObject> cacheDyn = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(WTCStringUtils.joinOnComma("boid", "id"), new ArrayList<>(set));
            boid2Fid = cacheDyn.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("boid"),
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0).getLong("id"))));
        }

        // Each element of attFileIds must be a Long, or the cast fails.
        List<Long> attFileIdList = Arrays.stream(attFileIds).map(info -> (Long) info).collect(Collectors.toList());
        List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(attFileIdList);

        // If no permission data comes back for the passed ids, the method returns true before it
        // writes anything to the cache.
        if (CollectionUtils.isEmpty(attFileAuthList)) {
            return true;
        }

        // Keyed by business id, so when two passed files share a business id, only the last one's
        // permission entry is kept.
        Map<Long, AttFileAuth> boId2AttFileAuthCluster = new HashMap<>(attFileAuthList.size());
        for (AttFileAuth auth : attFileAuthList) {
            Long boId = auth.getAttFile().getBoid();
            boId2AttFileAuthCluster.put(boId, auth);
        }

        Set<Long> attFileBaseIds = new HashSet<>(attFileAuthList.size());
        Map<Long, Map<String, Object>> filePersonMap = new HashMap<>(attFileAuthList.size());
        for (Map.Entry<Long, AttFileAuth> entry : boId2AttFileAuthCluster.entrySet()) {
            AttFileAuth attFileAuth = entry.getValue();
            Long boid = attFileAuth.getAttFile().getBoid();
            Long fid = boid2Fid.get(boid);
            boIdSet.add(boid);
            // A cached file with the same business id is replaced: its old id leaves "ids" and its
            // old entry leaves "personMap". Example: cache ids {10}, file 10 under business id 1,
            // and a new file under business id 1, so 10 is removed and the new file's version id
            // is appended later.
            if (null != fid) {
                set.remove(fid);
                shardingList.remove(boid);
            }

            Map<String, Object> param = HRAuthUtil.getAuthFieldByAttFile(attFileAuth);
            filePersonMap.put(boid, param);

            attFileBaseIds.add(attFileAuth.getAttFile().getVid());
        }
        logger.info("AttCalculateService buildPageCache put ids:{}",set);
        logger.info("AttCalculateService buildPageCache put attFileBaseIds:{}",attFileBaseIds);
        // These writes must come before the append calls, which read "ids" and "personMap" back
        // from the cache and merge into them.
        pageCache.put("ids", set);
        pageCache.put("personMap", shardingList);

        // 1. 追加缓存考勤档案版本内码
        appendAttFileBaseIds2Cache(attFileBaseIds, pageCache);
        // 2. 缓存考勤档案权限参数
        appendAttShareCache(filePersonMap, pageCache);
        // 3. 缓存考勤档案主键
        appendAttFileBoIds2Cache(boIdSet, pageCache);
        // false means permission data was found and the cache now holds the merged selection.
        return false;
    }

    /**
     * Merges permission parameters into "personMap" by business id; an incoming entry overwrites
     * an existing one with the same key.
     */
    public static void appendAttShareCache(Map<Long, Map<String, Object>> sharding, HRPageCache pageCache) {
        Map<Long, Map<String, Object>> shardingList = (Map<Long, Map<String, Object>>) pageCache.get("personMap", Map.class);
        if (CollectionUtils.isEmpty(shardingList)) {
            // 使用全量覆盖旧值
            pageCache.put("personMap", sharding);
        } else {
            // 存在则叠加
            shardingList.putAll(sharding);
            pageCache.put("personMap", shardingList);
        }
    }

    /**
     * Adds version ids to the "ids" set; when the cached set is empty, the passed set itself
     * becomes the cached value.
     */
    public static void appendAttFileBaseIds2Cache(Set<Long> attFileBaseIds, HRPageCache pageCache) {
        Set<Long> set = (Set<Long>) pageCache.get("ids", Set.class);
        if (CollectionUtils.isEmpty(set)) {
            // 使用全量覆盖旧值
            pageCache.put("ids", attFileBaseIds);
        } else {
            // 存在则叠加
            set.addAll(attFileBaseIds);
            pageCache.put("ids", set);
        }
    }

    /**
     * Same merge as the two methods above, for business ids under "boids".
     */
    private static void appendAttFileBoIds2Cache(Set<Long> attFileBoIds, HRPageCache pageCache) {
        Set<Long> set = (Set<Long>) pageCache.get("boids", Set.class);
        if (CollectionUtils.isEmpty(set)) {
            // 使用全量覆盖旧值
            pageCache.put("boids", attFileBoIds);
        } else {
            // 存在则叠加
            set.addAll(attFileBoIds);
            pageCache.put("boids", set);
        }
    }

    /**
     * The task id doubles as the request number, the name is the localized caption, and saveStep
     * and planId come from the page object's savestep flag and planid reference.
     */
    public static Map<String, Object> dynToReqMap(DynamicObject dyn, Long taskId) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("number", taskId);
        paramMap.put("name", ResManager.loadKDString("考勤核算", "AttCalculateService_0", "wtc-wtte-business"));
        paramMap.put("saveStep", dyn.getBoolean("savestep"));
        paramMap.put("planId", dyn.getLong("planid.id"));
        return paramMap;
    }

    @Deprecated
    public static void startTask(WTCTaskRequestStd request, IFormView view, CloseCallBack closeCallBack) {
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setCaption(ResManager.loadKDString("考勤核算", "AttCalculateService_0", "wtc-wtte-business"));
        taskForm.setCloseCallBack(closeCallBack);
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        taskForm.setTaskRequest(request);
        taskForm.setClickClassName("");
        WTCDistributeTaskHelper.showProgress(view, closeCallBack, ResManager.loadKDString("考勤核算",
            "AttCalculateService_0", "wtc-wtte-business"), "wtte_tie", taskForm);
    }

    /**
     * Only effectIds are checked against "wtte_evaluationlog", and that check produces the
     * returned map. disabledIds go to a separate check with appid and formid, and its result is
     * not kept.
     */
    public static Map<String,Object> checkCertReturnMsg(String appid,String formid,Map<String,List<Long>> idMap){
        List<Long> disableIds = idMap.get("disabledIds");
        List<Long> effectIds = idMap.get("effectIds");
        logger.info("AttCalculateService effectIds:{}",effectIds);
        Map<String, Object> checkMap = WTCCertCommonHelper.certCheckNoAddByAttPerson("1C8H4/N38LCY",
                "wtte_evaluationlog", effectIds);
        logger.info("AttCalculateService disabledIds:{}",disableIds);
        WTCCertCommonHelper.certFakeCheckByAttPerson(appid,formid,disableIds);
        logger.info("AttCalculateService checkCertReturnMsg:{}", JSON.toJSONString(checkMap));
        return checkMap;
    }


}
