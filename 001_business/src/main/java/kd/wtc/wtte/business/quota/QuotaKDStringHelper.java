/*
 * Supplies the localized messages that the quota feature shows to users. Each static method looks
 * up a translated template by a fixed key in the resource group held in WTC_WTTE_BUSINESS, fills
 * the template's numbered placeholders from its arguments and returns the result. The class holds
 * no state, and each method works alone, so callers may use them in any order. Dates are turned
 * into text before substitution, through HRDateTimeUtils with the system time zone or through
 * WTCDateUtils. A few messages use String.format positions (%n$s) instead of the loader's {n}
 * placeholders, so their arguments are applied after the translated template is loaded.
 */
package kd.wtc.wtte.business.quota;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * @Description 定额业务相关多语
 **/
public class QuotaKDStringHelper {
    /**
     * Resource group passed with every lookup. Each key, such as QuotaKDStringHelper_0, is
     * resolved inside this group, so changing the value would detach all these messages from their
     * translations.
     */
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";

    public static String attFileEmpty() {
        return ResManager.loadKDString("“添加人员”不能为空。", "QuotaKDStringHelper_0", WTC_WTTE_BUSINESS);
    }

    public static String chooseData() {
        return ResManager.loadKDString("请先选择一行数据。", "QuotaKDStringHelper_1",  WTC_WTTE_BUSINESS);
    }

    /**
     * The name, number and quota type name fill {0}, {1} and {2} in that order. Swapping the
     * arguments would swap the values in the text shown to the user.
     */
    public static String noQuotaType(String name, String number, String quotaTypeName) {
        return ResManager.loadKDString("{0}的考勤档案：{1}中，定额方案未包含{2}，已排除。", "QuotaKDStringHelper_2",  WTC_WTTE_BUSINESS, name, number, quotaTypeName);
    }

    public static String leastOne() {
        return ResManager.loadKDString("至少需要保留一条数据。", "QuotaKDStringHelper_3", WTC_WTTE_BUSINESS);
    }

    /**
     * Both dates are rendered as yyyy-MM-dd in the system time zone with Locale.ROOT, so the shown
     * period does not follow the user's locale. The start fills {2} and the end fills {3}, after
     * the name and number.
     */
    public static String noCycData(String name, String number, Date startDate, Date endDate) {
        return ResManager.loadKDString("{0}{1}的考勤档案下的定额方案最早生效周期为{2}至{3}，无法添加定额明细数据。", "QuotaKDStringHelper_4", WTC_WTTE_BUSINESS, name, number, HRDateTimeUtils.format(startDate, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT), HRDateTimeUtils.format(endDate, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT));
    }

    /**
     * Unlike noCycData, the generation date is formatted first and fills {0}, ahead of the name
     * and number, to match where the template mentions it.
     */
    public static String blankCycData(String name, String number, Date geneStartDate) {
        return ResManager.loadKDString("生成日期{0}未命中{1}{2}的考勤档案下的定额方案有效周期，无法添加定额明细数据。", "QuotaKDStringHelper_5", WTC_WTTE_BUSINESS, HRDateTimeUtils.format(geneStartDate, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT), name, number);
    }

    public static String noFliterQuotaType(String name, String number, String quotaTypeName) {
        return ResManager.loadKDString("{0}的考勤档案：{1}中，定额方案未包含{2}，已排除。", "QuotaKDStringHelper_6", WTC_WTTE_BUSINESS, name, number, quotaTypeName);
    }

    public static String errorService() {
        return ResManager.loadKDString("定额核算服务中断，请联系运维人员或稍后再试。", "QuotaKDStringHelper_7", WTC_WTTE_BUSINESS);
    }

    public static String errorAttFileTag(String name, String number) {
        return ResManager.loadKDString("{0}（{1}）已停止考勤，无法新增定额明细数据。", "QuotaKDStringHelper_8", WTC_WTTE_BUSINESS, name, number);
    }

    public static String errorMdfAttFileTag(String name) {
        return ResManager.loadKDString("{0}已停止考勤，无法调整定额明细数据。", "QuotaKDStringHelper_27", WTC_WTTE_BUSINESS, name);
    }

    public static String errorExtensionAttFileTag(String name) {
        return ResManager.loadKDString("{0}已停止考勤，无法延期定额明细数据。", "QuotaKDStringHelper_28", WTC_WTTE_BUSINESS, name);
    }

    public static String errorAttFileDiscard(String number) {
        return ResManager.loadKDString("员工.档案编号“{0}”已废弃，请核对。", "QuotaKDStringHelper_38", WTC_WTTE_BUSINESS, number);
    }

    public static String attfileOnlyOne(String name) {
        return ResManager.loadKDString("考勤档案编码{0}不唯一。", "QuotaKDStringHelper_9", WTC_WTTE_BUSINESS, name);
    }

    /**
     * The count is substituted into {0} exactly as passed. The limit itself is chosen by the
     * caller, not here.
     */
    public static String maxEntry(int num) {
        return ResManager.loadKDString("最多可添加{0}条。", "QuotaKDStringHelper_10", WTC_WTTE_BUSINESS, num);
    }

    /**
     * No range or precision check happens here. The method only returns the text describing the
     * accepted values.
     */
    public static String valueFormate() {
        return ResManager.loadKDString("值请输入（0，9999】范围内的小数点后两位数值。", "QuotaKDStringHelper_11", WTC_WTTE_BUSINESS);
    }

    public static String detailEmpty() {
        return ResManager.loadKDString("不存在定额明细记录。", "QuotaKDStringHelper_12", WTC_WTTE_BUSINESS);
    }

    public static String loseEffectDetail() {
        return ResManager.loadKDString("所选明细数据数据已被置为“废弃”状态，请更换明细数据或前往定额明细列表重新启用此明细数据。", "QuotaKDStringHelper_35", WTC_WTTE_BUSINESS);
    }

    public static String onlyOne(String name) {
        return ResManager.loadKDString("该调整明细记录，已在{0}中绑定，请重新选择。", "QuotaKDStringHelper_13", WTC_WTTE_BUSINESS, name);
    }

    public static String mostOne() {
        return ResManager.loadKDString("该调整明细记录最多只能绑一条。", "QuotaKDStringHelper_14", WTC_WTTE_BUSINESS);
    }

    public static String toPast() {
        return ResManager.loadKDString("使用开始时间只能向过去调整。", "QuotaKDStringHelper_15", WTC_WTTE_BUSINESS);
    }

    public static String toFuture() {
        return ResManager.loadKDString("使用结束时间只能向未来调整。", "QuotaKDStringHelper_16", WTC_WTTE_BUSINESS);
    }

    public static String attFileIsEmpty() {
        return ResManager.loadKDString("考勤档案不能为空。", "QuotaKDStringHelper_17", WTC_WTTE_BUSINESS);
    }

    public static String qtTypleIsEmpty() {
        return ResManager.loadKDString("定额类型不能为空。", "QuotaKDStringHelper_18", WTC_WTTE_BUSINESS);
    }

    public static String detailNumIsEmpty() {
        return ResManager.loadKDString("定额明细编码不能为空。", "QuotaKDStringHelper_19", WTC_WTTE_BUSINESS);
    }

    public static String detailNumIsError(String detailNum) {
        return ResManager.loadKDString("“{0}”定额明细不存在，请调整。", "QuotaKDStringHelper_20", WTC_WTTE_BUSINESS, detailNum);
    }

    public static String useStartDayOrUseEndDayIsEmpty() {
        return ResManager.loadKDString("使用开始时间、使用结束时间不能为空。", "QuotaKDStringHelper_201", WTC_WTTE_BUSINESS);
    }

    public static String sourceTyple() {
        return ResManager.loadKDString("只能对手动和系统来源的明细进行处理。", "QuotaKDStringHelper_25", WTC_WTTE_BUSINESS);
    }

    public static String queryDayIsEmpty() {
        return ResManager.loadKDString("时间范围不能为空。", "QuotaKDStringHelper_21", WTC_WTTE_BUSINESS);
    }

    public static String qtdetailscopeIsEmpty() {
        return ResManager.loadKDString("定额明细范围不能为空。", "QuotaKDStringHelper_22", WTC_WTTE_BUSINESS);
    }

    public static String qtdetailIsEmpty() {
        return ResManager.loadKDString("没有匹配到生效的定额明细记录。", "QuotaKDStringHelper_23", WTC_WTTE_BUSINESS);
    }

    public static String authFile() {
        return ResManager.loadKDString("没有对应的档案权限。", "QuotaKDStringHelper_26", WTC_WTTE_BUSINESS);
    }

    public static String authFileNumber(String number) {
        return ResManager.loadKDString("{0}的考勤档案无权限，无法导入。", "QuotaKDStringHelper_37", WTC_WTTE_BUSINESS, number);
    }

    public static String mulQtdetail() {
        return ResManager.loadKDString("匹配到多条生效的定额明细记录。", "QuotaKDStringHelper_24", WTC_WTTE_BUSINESS);
    }

    /**
     * The single pattern argument fills both %1$s and %2$s, so the generation start date is also
     * shown as the earliest allowed use start. String.format runs after the lookup, so translated
     * templates must keep the %n$s markers.
     */
    public static String errorExtensionGenTime(String pattern) {
        return String.format(ResManager.loadKDString("该明细数据的生成开始日期为%1$s，使用开始时间需晚于等于%2$s，请重新调整。", "QuotaKDStringHelper_29", WTC_WTTE_BUSINESS), pattern, pattern);
    }

    /**
     * Two arguments fill three positions. The leave bill's start and end fill %1$s and %2$s, and
     * the start is repeated in %3$s as the latest allowed use start date.
     */
    public static String errorExtensionBill(String startPatern, String endPatern) {
        return String.format(ResManager.loadKDString("当前系统范围内存在一条%1$s至%2$s的休假单，使用开始日期需早于等于%3$s，请重新调整。", "QuotaKDStringHelper_30", WTC_WTTE_BUSINESS), startPatern, endPatern, startPatern);
    }

    /**
     * Same shape as errorExtensionBill, but the end value is repeated in %3$s, because this
     * message concerns the use end date rather than the start.
     */
    public static String errorExtensionEndBill(String startPatern, String endPatern) {
        return String.format(ResManager.loadKDString("当前系统范围内存在一条%1$s至%2$s的休假单，使用结束日期%3$s不能小于等于已申请的休假单结束时间，请重新调整。", "QuotaKDStringHelper_32", WTC_WTTE_BUSINESS), startPatern, endPatern, endPatern);
    }

    public static String errorExtensionUseStart() {
        return ResManager.loadKDString("使用开始日期需早于等于使用结束日期，请重新调整。", "QuotaKDStringHelper_31", WTC_WTTE_BUSINESS);
    }

    public static String errorExtensionUseEnd() {
        return ResManager.loadKDString("使用结束日期小于等于使用开始日期，请重新调整。", "QuotaKDStringHelper_33", WTC_WTTE_BUSINESS);
    }

    /**
     * Returns a date format pattern from the resources instead of a fixed literal, so the pattern
     * can differ by language. Any translation must stay a valid pattern for whatever code formats
     * dates with it.
     */
    public static String getPattern() {
        return ResManager.loadKDString("yyyy年MM月dd日", "QuotaKDStringHelper_34", WTC_WTTE_BUSINESS);
    }

    public static String quotaTyple(String name) {
        return ResManager.loadKDString("{0}无权限，无法导入。", "QuotaKDStringHelper_36", WTC_WTTE_BUSINESS, name);
    }

    public static String autDetail() {
        return ResManager.loadKDString("没有当前考勤管理组织的导入权限，请修改后再导入。", "QuotaKDStringHelper_39", WTC_WTTE_BUSINESS);
    }
    /**
     * Both dates are converted to yyyy-MM-dd text with WTCDateUtils, not HRDateTimeUtils, and
     * passed to the loader as its arguments.
     */
    public static String genUseData(Date useEndDate,Date genStartDate) {
        return ResManager.loadKDString("使用结束日期不能小于生成开始日期。", "QuotaKDStringHelper_40", WTC_WTTE_BUSINESS, WTCDateUtils.date2Str(useEndDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(genStartDate, "yyyy-MM-dd"));
    }
    /**
     * Fixed text with no arguments. Comparing the two dates is left to the caller.
     */
    public static String useDataComp(){
        return ResManager.loadKDString("使用结束日期不能小于使用开始日期。","QuotaKDStringHelper_41",WTC_WTTE_BUSINESS);
    }
    /**
     * Fixed text with no arguments. Checking against the file's effective date is done by the
     * caller before this message is requested.
     */
    public static String useFileDataComp(){
        return ResManager.loadKDString("使用结束日期不可早于档案生效日期。","QuotaKDStringHelper_42",WTC_WTTE_BUSINESS);
    }
}
