/*
 * Builds the page ids for the per-person calculation detail pages and stores and reads that page's
 * state in a WTCPageCache under fixed keys. An id joins the parent page id, a page type and the
 * file boid, so reopening the same file from the same parent page yields the same id. Lists are
 * read back by JSON parsing and single values through the cache's typed get. The list getters
 * return an empty list when their key is absent, so callers cache a list before relying on its
 * contents.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

/**
 * 人员核算详情页面缓存助手。
 * 同一页面下打开同一考勤档案的核算详情时使用同一页面标识，重复打开即回到已打开的详情页；
 * 详情页在页面缓存中记住可切换的档案、当前档案、当前任务、人员期间列表与当前期间。
 */
public class PersonCalculateCacheHelper {

    private static final String CAL_DETAIL_PAGE = "caldetail";

    private static final String QT_CAL_DETAIL_PAGE = "qtcaldetail";

    private static final String ASC_VISIBLE_ATT_FILE_BO_ID_LIST = "ascVisibleAttFileBoIdList";

    private static final String CURRENT_ATT_FILE_BO_ID = "currentAttFileBoId";

    private static final String CURRENT_TASK_ID = "currentTaskId";

    private static final String PERSON_PERIOD_LIST = "personPeriodList";

    private static final String CURRENT_PERIOD_ID = "currentPeriodId";

    private static final String CURRENT_PERSON_PERIOD_ID = "currentPersonPeriodId";

    private PersonCalculateCacheHelper() {
    }

    /**
     * 考勤核算详情页面标识
     *
     * @param parentPageId 打开详情的页面标识
     * @param attFileBoId  考勤档案BOID
     * @return 详情页面标识
     */
    public static String getCalDetailPageId(String parentPageId, long attFileBoId) {
        return buildPageId(parentPageId, CAL_DETAIL_PAGE, attFileBoId);
    }

    /**
     * 定额核算详情页面标识
     *
     * @param parentPageId 打开详情的页面标识
     * @param attFileBoId  考勤档案BOID
     * @return 详情页面标识
     */
    public static String getQtCalDetailPageId(String parentPageId, long attFileBoId) {
        return buildPageId(parentPageId, QT_CAL_DETAIL_PAGE, attFileBoId);
    }

    private static String buildPageId(String parentPageId, String pageType, long attFileBoId) {
        // Example: parent page abc and file boid 100 give abc_caldetail_100 for a calculation
        // detail and abc_qtcaldetail_100 for a quota detail, so the two kinds never share an id.
        return parentPageId + "_" + pageType + "_" + attFileBoId;
    }

    /**
     * 缓存排好序的可见档案BOID列表（切换档案用）
     */
    public static void cacheAscVisibleAttFileBoIdList(WTCPageCache cache, List<Long> ascVisibleAttFileBoIdList) {
        // The list is read back as a JSON array of Long, so its order is kept for switching to the
        // previous or next file.
        cache.put(ASC_VISIBLE_ATT_FILE_BO_ID_LIST, ascVisibleAttFileBoIdList);
    }

    public static List<Long> getCachedAscVisibleAttFileBoIdList(WTCPageCache cache) {
        String value = cache.get(ASC_VISIBLE_ATT_FILE_BO_ID_LIST);
        // An absent key gives an immutable empty list, so callers must not add to it.
        return value == null ? Collections.emptyList() : JSON.parseArray(value, Long.class);
    }

    public static void cacheCurrentAttFileBoID(WTCPageCache cache, Long attFileBoId) {
        cache.put(CURRENT_ATT_FILE_BO_ID, attFileBoId);
    }

    public static Long getCachedCurrentAttFileBoId(WTCPageCache cache) {
        return cache.get(CURRENT_ATT_FILE_BO_ID, Long.class);
    }

    public static void cacheCurrentTaskId(WTCPageCache cache, Long taskId) {
        cache.put(CURRENT_TASK_ID, taskId);
    }

    public static Long getCachedCurrentTaskId(WTCPageCache cache) {
        return cache.get(CURRENT_TASK_ID, Long.class);
    }

    /**
     * 缓存当前档案的人员考勤期间列表（上一期间/下一期间切换用）
     */
    public static void cachePersonPeriodList(WTCPageCache cache, List<PerAttPeriod> personPeriodList) {
        cache.put(PERSON_PERIOD_LIST, personPeriodList);
    }

    public static List<PerAttPeriod> getCachedPersonPeriodList(WTCPageCache cache) {
        String value = cache.get(PERSON_PERIOD_LIST);
        // Each call parses a new list of PerAttPeriod through its no-arg constructor and setters,
        // so changes to that list stay local until it is cached again.
        return value == null ? Collections.emptyList() : JSON.parseArray(value, PerAttPeriod.class);
    }

    public static void cacheCurrentPeriodId(WTCPageCache cache, Long periodId) {
        cache.put(CURRENT_PERIOD_ID, periodId);
    }

    public static Long getCachedCurrentPeriodId(WTCPageCache cache) {
        return cache.get(CURRENT_PERIOD_ID, Long.class);
    }

    public static void removeCachedCurrentPeriodId(WTCPageCache cache) {
        // Removing the key makes the next read see no current period.
        cache.remove(CURRENT_PERIOD_ID);
    }

    public static void cacheCurrentPersonPeriodId(WTCPageCache cache, String personPeriodId) {
        cache.put(CURRENT_PERSON_PERIOD_ID, personPeriodId);
    }

    /**
     * The person period id is a String, unlike the Long period id, and matches PerAttPeriod.key.
     */
    public static String getCachedCurrentPersonPeriodId(WTCPageCache cache) {
        return cache.get(CURRENT_PERSON_PERIOD_ID);
    }

    public static void removeCachedCurrentPersonPeriodId(WTCPageCache cache) {
        // Removing the key makes the next read see no current person period.
        cache.remove(CURRENT_PERSON_PERIOD_ID);
    }
}
