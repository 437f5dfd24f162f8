/*
 * Static accessors that each return a localized prompt for the quota operation plugins. Each call
 * goes through ResManager.loadKDString with its own resource key in the wtc-wtte-opplugin project,
 * and the Chinese text serves as the default when no translation is found.
 */
package kd.wtc.wtte.opplugin.web.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * 国际化文件
 *
 */
public class QuotaKDString {

    /**
     * Takes no argument and passes an empty argument array, so the text comes back with nothing
     * substituted.
     */
    public static String mustCategoryUnit() {
        return ResManager.loadKDString("请先选择【类型】和【单位】后再添加【定额类型】。",
                "QuotaKDString_1", "wtc-wtte-opplugin", new Object[0]);
    }

    public static String attFileIsStop() {
        return ResManager.loadKDString("{0}已停止考勤，无法导入定额。",
                "QuotaKDString_2", "wtc-wtte-opplugin", new Object[0]);
    }


    public static String changeClear() {
        return ResManager.loadKDString("更改“类型”或“单位”，会清空所录入【定额类型】中分录的数据，确定继续？",
                "QuotaKDString_3", "wtc-wtte-opplugin", new Object[0]);
    }

    public static String dgDateError() {
        return ResManager.loadKDString("生成结束日期不能早于生成开始日期。",
                "QuotaKDString_4", "wtc-wtte-opplugin", new Object[0]);
    }

    public static String uDateError() {
        return ResManager.loadKDString("使用结束日期不能早于使用开始日期。",
                "QuotaKDString_5", "wtc-wtte-opplugin", new Object[0]);
    }

    public static String qtValueUpLimitError() {
        return ResManager.loadKDString("可用值范围是[0-999]",
                "QuotaKDString_6", "wtc-wtte-opplugin", new Object[0]);
    }

    /**
     * Passes the rejected year text as the single format argument; the caller supplies the raw
     * string rather than a parsed value.
     */
    public static String yearStr2IntegerError(String yearStr) {
        return ResManager.loadKDString("年份：%s格式不正确，范围[0,2999]",
                "QuotaKDString_7", "wtc-wtte-opplugin", new Object[]{yearStr});
    }

    public static String qtValueStr2BigDecimalError(String valueStr) {
        return ResManager.loadKDString("可用值：%s格式不正确，范围[0-999]",
                "QuotaKDString_8", "wtc-wtte-opplugin", new Object[]{valueStr});
    }

    /**
     * Passes the quota type name as the single argument for the {0} placeholder.
     */
    public static String qtTypleDisable(String qtTypeName) {
        return ResManager.loadKDString("{0}已被禁用，无法导入。",
                "QuotaKDString_9", "wtc-wtte-opplugin", new Object[]{qtTypeName});
    }

}
