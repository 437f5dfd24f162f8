package kd.wtc.wtte.formplugin.web.attcalculate;

/**
 * 人员核算详情页面缓存助手。
 * 同一页面下打开同一考勤档案的核算详情时使用同一页面标识，重复打开即回到已打开的详情页。
 */
public class PersonCalculateCacheHelper {

    private static final String CAL_DETAIL_PAGE = "caldetail";

    private static final String QT_CAL_DETAIL_PAGE = "qtcaldetail";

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
        return parentPageId + "_" + pageType + "_" + attFileBoId;
    }
}
