/*
 * Builds the localized prompt and message texts for the attendance revision feature, which covers
 * adjusting, resetting and transferring attendance item results. Every method calls
 * ResManager.loadKDString with a Chinese default text, a resource key and the shared project name,
 * and fills the {n} placeholders from an argument array. Most Date arguments are first turned into
 * yyyy-MM-dd text using the system time zone and Locale.ROOT; dataBetween passes its Date objects
 * as they are. No state is shared apart from the project constant, so the methods are independent
 * and can be called in any order.
 */
package kd.wtc.wtte.business.revision;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

/**
 * @Description 多语言
 */
public class RevisionKDStringHelper {
    /**
     * Resource project name passed with every key in this class; a key is only found under this
     * project, so changing the value affects every message here.
     */
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";

    //“适用范围”和“补充修正人员”不能均为空，请按条件选择或单独选择人员进行修正。
    public static String attFileEmpty() {
        // The second argument is the resource key and the Chinese text is its default. The empty
        // argument array means the text has no placeholder to fill. The keys carry the prefix
        // "ReVisionKDStringHelper", and the spelling must be kept exactly as written for lookups
        // to match.
        return ResManager.loadKDString("“适用范围”和“补充修正人员”不能均为空，请按条件选择或单独选择人员进行修正。", "ReVisionKDStringHelper_0",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“考勤管理组织”不能为空，请重新选择。
    public static String attOrgEmpty() {
        return ResManager.loadKDString("“考勤管理组织”不能为空，请重新选择。", "ReVisionKDStringHelper_1",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“日期范围”不能为空，请重新选择。
    public static String dateEmpty() {
        return ResManager.loadKDString("“日期范围”不能为空，请重新选择。", "ReVisionKDStringHelper_2",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //本次批量新增的人数，与分录详情人数的总和，不能大于{0}人，请调整。
    public static String attFileMaxNumber(int maxNumber) {
        // maxNumber is boxed into the argument array and fills {0}. For example, with 200 the
        // caller gets the sentence with 200 as the upper limit.
        return ResManager.loadKDString("本次批量新增的人数，与分录详情人数的总和，不能大于{0}人，请调整。", "ReVisionKDStringHelper_3",
                WTC_WTTE_BUSINESS, new Object[] {maxNumber});
    }
    //“考勤项目”不能为空，请重新选择。
    public static String itemEmpty() {
        return ResManager.loadKDString("“考勤项目”不能为空，请重新选择。", "ReVisionKDStringHelper_4",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“调整值”不能为空，请重新填写。
    public static String valueEmpty() {
        return ResManager.loadKDString("“调整值”不能为空，请重新填写。", "ReVisionKDStringHelper_5",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“转移项目”不能为空，请重新选择。
    public static String attItemEmpty() {
        return ResManager.loadKDString("“转移项目”不能为空，请重新选择。", "ReVisionKDStringHelper_6",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“被转移项目”不能为空，请重新选择。
    public static String attItemToEmpty() {
        return ResManager.loadKDString("“被转移项目”不能为空，请重新选择。", "ReVisionKDStringHelper_7",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“转移项目”与“被转移项目”单位需保持一致，请重新核对。
    public static String notSameUnit() {
        return ResManager.loadKDString("“转移项目”与“被转移项目”单位需保持一致，请重新核对。", "ReVisionKDStringHelper_8",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //详情
    public static String detail() {
        return ResManager.loadKDString("详情", "ReVisionKDStringHelper_9",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //添加补充修正人员
    public static String addReplenish() {
        return ResManager.loadKDString("添加补充修正人员", "ReVisionKDStringHelper_10",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //"{0} 至 {1}”
    public static String to(String start, String end) {
        // Both parts arrive as strings already, so the caller decides how start and end are
        // formatted before they are joined around the separator.
        return ResManager.loadKDString("{0} 至 {1}", "ReVisionKDStringHelper_11",
                WTC_WTTE_BUSINESS, new Object[] {start, end});
    }
    //"你未有{0} {1} 的档案权限，新增数据失败。"
    public static String norAttFilePer(String name, String date) {
        // Arguments fill the placeholders by position: name goes to {0} and date goes to {1}.
        return ResManager.loadKDString("你未有{0} {1} 的档案权限，新增数据失败。", "ReVisionKDStringHelper_12",
                WTC_WTTE_BUSINESS, new Object[] {name, date});
    }
    //档案已于{0}停止考勤，新增数据失败。
    public static String stopAttTag(String date) {
        return ResManager.loadKDString("档案已于{0}停止考勤，新增数据失败。", "ReVisionKDStringHelper_13",
                WTC_WTTE_BUSINESS, new Object[] {date});
    }
    // 多选考勤项目，其单位需保持一致
    public static String notSameAttItemUnit() {
        return ResManager.loadKDString("多选考勤项目，其单位需保持一致。", "ReVisionKDStringHelper_14",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    // 只可录入非0的数值
    public static String notZero() {
        return ResManager.loadKDString("只可录入非0的数值。", "ReVisionKDStringHelper_15",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //请先选择一行数据。
    public static String chooseData() {
        return ResManager.loadKDString("请先选择一行数据。", "ReVisionKDStringHelper_16",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //考勤项目{0}未生效，请重新核对。
    public static String notBred(String name) {
        return ResManager.loadKDString("考勤项目{0}未生效，请重新核对。", "ReVisionKDStringHelper_17",
                WTC_WTTE_BUSINESS, new Object[] {name});
    }
    //天
    public static String day() {
        return ResManager.loadKDString("天", "ReVisionKDStringHelper_18",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //小时
    public static String hour() {
        return ResManager.loadKDString("小时", "ReVisionKDStringHelper_19",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //分钟
    public static String minute() {
        return ResManager.loadKDString("分钟", "ReVisionKDStringHelper_20",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //秒
    public static String second() {
        // Keys are not numbered in method order: second and time take _27 and _28, and _21 to _26
        // appear further down. Any new message needs a key that is checked against all the keys in
        // the class.
        return ResManager.loadKDString("秒", "ReVisionKDStringHelper_27",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //次
    public static String time() {
        return ResManager.loadKDString("次", "ReVisionKDStringHelper_28",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //至少需要保留一条{0}数据
    public static String leastOne(RevisionFunEnum revisionFunEnum) {
        // The enum's getValue result fills {0}. Because it is dereferenced directly, a null
        // revisionFunEnum throws a NullPointerException instead of returning a message.
        return ResManager.loadKDString("至少需要保留一条{0}数据。", "ReVisionKDStringHelper_21",
                WTC_WTTE_BUSINESS, new Object[] {revisionFunEnum.getValue()});
    }
    //"已维护过{0} {1} 至 {2} 的重置数据，不可再对数据进行重置，新增数据失败。"
    public static String reseptDetail(String name, Date start, Date end) {
        // Both ends use the same pattern (four-digit year, two-digit month, two-digit day, joined
        // by hyphens) in the system time zone. Locale.ROOT keeps the digits independent of the
        // user's locale, so they match the date format used by the other messages here.
        String d1 = HRDateTimeUtils.format(start, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        String d2 = HRDateTimeUtils.format(end, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        return ResManager.loadKDString("已维护过{0} {1} 至 {2} 的重置数据，不可再对数据进行重置，新增数据失败。", "ReVisionKDStringHelper_22",
                WTC_WTTE_BUSINESS, new Object[] {name, d1 , d2});
    }
    //与现有{0}数据 {1} 日期范围重叠，不可重复新增。
    public static String reseptAllDetail(String name, String all) {
        // all is inserted unchanged at {1}, so the caller must build the overlapping range text
        // itself, for example with to().
        return ResManager.loadKDString("与现有{0}数据 {1} 日期范围重叠，不可重复新增。", "ReVisionKDStringHelper_23",
                WTC_WTTE_BUSINESS, new Object[] {name, all});
    }
    //档案已冻结，冻结日期为 {0} 至 {1}，新增数据失败。
    public static String archivesFreeze(Date start, Date end) {
        // The freeze range is formatted the same way as in reseptDetail, and the two dates fill
        // {0} and {1} in order.
        String d1 = HRDateTimeUtils.format(start, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        String d2 = HRDateTimeUtils.format(end, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        return ResManager.loadKDString("档案已冻结，冻结日期为 {0} 至 {1}，新增数据失败。", "ReVisionKDStringHelper_24",
                WTC_WTTE_BUSINESS, new Object[] {d1, d2});
    }
    //档案已封存至{0}，新增数据失败。
    public static String stopTo(Date stopDate) {
        // Only the end date of the sealed period is shown, formatted as yyyy-MM-dd.
        String d1 = HRDateTimeUtils.format(stopDate, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        return ResManager.loadKDString("档案已封存至{0}，新增数据失败。", "ReVisionKDStringHelper_25",
                WTC_WTTE_BUSINESS, new Object[] {d1});
    }
    //不可跨员工档案的有效期（{0} 至 {1}）修正考勤项目，新增数据失败。
    public static String attFileBaseValiditye(Date start, Date end) {
        // Two-date overload for the validity range of the file. The single-date overload below
        // uses its own key, _53, and a text with one placeholder.
        String d1 = HRDateTimeUtils.format(start, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        String d2 = HRDateTimeUtils.format(end, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        return ResManager.loadKDString("不可跨员工档案的有效期（{0} 至 {1}）修正考勤项目，新增数据失败。", "ReVisionKDStringHelper_26",
                WTC_WTTE_BUSINESS, new Object[] {d1, d2});
    }
    //日期范围：{0}~{1}  {2}：{3}{4}
    public static String adjustDetail(Date start, Date end, String function, StringBuilder value, String other) {
        // value is passed as the StringBuilder object itself, so the text it holds at the moment
        // of this call is what fills {3}. other fills {4} right after it with no separator.
        String str1 = HRDateTimeUtils.format(start, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        String str2 = HRDateTimeUtils.format(end, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        return ResManager.loadKDString("日期范围：{0}~{1}  {2}：{3}{4}", "ReVisionKDStringHelper_29",
                WTC_WTTE_BUSINESS, new Object[] {str1, str2, function, value, other});
    }
    //条日明细调整数据
    public static String dayTrim() {
        // The text has no placeholder for a count and ends with "其中", so the caller has to place
        // any number in front of it and append the breakdown after it. The five methods below
        // follow the same pattern.
        return ResManager.loadKDString("条日明细调整数据，其中", "ReVisionKDStringHelper_30",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //条日明细转移数据
    public static String dayMove() {
        return ResManager.loadKDString("条日明细转移数据，其中", "ReVisionKDStringHelper_31",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //条日明细重置数据
    public static String dayReset() {
        return ResManager.loadKDString("条日明细重置数据，其中", "ReVisionKDStringHelper_32",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //条期间汇总调整数据
    public static String periodTrim() {
        return ResManager.loadKDString("条期间汇总调整数据，其中", "ReVisionKDStringHelper_33",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //条期间汇总重置数据
    public static String periodReset() {
        return ResManager.loadKDString("条期间汇总重置数据，其中", "ReVisionKDStringHelper_34",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //条期间汇总转移数据
    public static String periodMove() {
        return ResManager.loadKDString("条期间汇总转移数据，其中", "ReVisionKDStringHelper_35",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“转移项目”与“被转移项目”不能为同一个，请重新核对。
    public static String sameItem() {
        return ResManager.loadKDString("“转移项目”与“被转移项目”不能为同一个，请重新核对。", "ReVisionKDStringHelper_36",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“重置值”不能为空，请重新填写。
    public static String reSetValueEmpty() {
        return ResManager.loadKDString("“重置值”不能为空，请重新填写。", "ReVisionKDStringHelper_37",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“转移值”不能为空，请重新填写。
    public static String moveValueEmpty() {
        return ResManager.loadKDString("“转移值”不能为空，请重新填写。", "ReVisionKDStringHelper_38",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    //列录入格式出错，请调整。
    public static String foramatDate() {
        // Keys jump from _38 to _42, and the next two methods use _44 and then _43, so key numbers
        // do not show the order of the methods.
        return ResManager.loadKDString("列录入格式出错，请调整。", "ReVisionKDStringHelper_42", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //只可选择考勤项目类型等于明细项目/明细兼汇总项目的数据，请重新核对。
    public static String attitemTypeError() {
        return ResManager.loadKDString("只可选择考勤项目类型等于明细项目/明细兼汇总项目的数据，请重新核对。",
                "ReVisionKDStringHelper_44", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“被转移项目”只可选择考勤项目类型等于明细项目/明细兼汇总项目的数据，请重新核对。
    public static String attitemTypeToError() {
        return ResManager.loadKDString("“被转移项目”只可选择考勤项目类型等于明细项目/明细兼汇总项目的数据，请重新核对。",
                "ReVisionKDStringHelper_43", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //不可选择原始考勤项目，请重新核对
    public static String orginAttitemError() {
        // Each plain-field message and its "被转移项目" counterpart has its own key: _45 with _47, and
        // _46 with _48.
        return ResManager.loadKDString("不可选择原始考勤项目，请重新核对。", "ReVisionKDStringHelper_45", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“被转移项目”不可选择原始考勤项目，请重新核对。
    public static String orginAttitemToError() {
        return ResManager.loadKDString("“被转移项目”不可选择原始考勤项目，请重新核对。", "ReVisionKDStringHelper_47", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //只可选择落存储结果的考勤项目，请重新核对。
    public static String saveAttitemError() {
        return ResManager.loadKDString("只可选择落存储结果的考勤项目，请重新核对。", "ReVisionKDStringHelper_46", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“被转移项目”只可选择落存储结果的考勤项目，请重新核对。
    public static String saveAttitemToError() {
        return ResManager.loadKDString("“被转移项目”只可选择落存储结果的考勤项目，请重新核对。", "ReVisionKDStringHelper_48", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //存在不可用的考勤项目
    public static String valiteAttitem() {
        return ResManager.loadKDString("存在不可用的考勤项目", "ReVisionKDStringHelper_49", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“被转移项目”只可选择可用项目
    public static String valiteAttitemTo() {
        // This method and errorAttitemValue below share the same default text but use different
        // keys (_50 and _51), so their translations are resolved separately and may differ.
        return ResManager.loadKDString("“被转移项目”只可选择可用项目", "ReVisionKDStringHelper_50", WTC_WTTE_BUSINESS, new Object[] {});
    }
    //“被转移项目”只可选择可用项目
    public static String errorAttitemValue() {
        return ResManager.loadKDString("“被转移项目”只可选择可用项目", "ReVisionKDStringHelper_51", WTC_WTTE_BUSINESS, new Object[] {});
    }
    // 已维护过{0} {1} 的重置数据，不可再对数据进行重置，新增数据失败。
    public static String resetDetail(String name, Date date) {
        // Single-date form of reseptDetail, with its own key, _52. The date is formatted as
        // yyyy-MM-dd before it fills {1}.
        String str1 = HRDateTimeUtils.format(date, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        return ResManager.loadKDString("已维护过{0} {1} 的重置数据，不可再对数据进行重置，新增数据失败。", "ReVisionKDStringHelper_52",
                WTC_WTTE_BUSINESS, new Object[] {name, str1});
    }
    // 不可跨员工档案的有效期（{0}）修正考勤项目，新增数据失败。
    public static String attFileBaseValiditye(Date date) {
        // Overload of attFileBaseValiditye taking one date. It uses key _53 and a text with only
        // the {0} placeholder.
        String str1 = HRDateTimeUtils.format(date, "yyyy-MM-dd", KDDateUtils.getSysTimeZone(), Locale.ROOT);
        return ResManager.loadKDString("不可跨员工档案的有效期（{0}）修正考勤项目，新增数据失败。", "ReVisionKDStringHelper_53",
                WTC_WTTE_BUSINESS, new Object[] {str1});
    }
    //基于适用范围进行筛选，未匹配出符合条件的员工档案，请至少选择1个档案才可继续保存。
    public static String emptyAttFile() {
        return ResManager.loadKDString("基于适用范围进行筛选，未匹配出符合条件的员工档案，请至少选择1个档案才可继续保存。", "ReVisionKDStringHelper_54",
                WTC_WTTE_BUSINESS, new Object[] {});
    }
    // “开始日期”: {0}不能大于“结束日期”: {1}。
    public static String dataBetween(Date date, Date date1) {
        // Unlike the other date messages, date and date1 go into the array unformatted. How they
        // appear therefore depends on how loadKDString renders Date arguments, not on the
        // yyyy-MM-dd pattern.
        return ResManager.loadKDString("“开始日期”: {0}不能大于“结束日期”: {1}。", "ReVisionKDStringHelper_55",
                WTC_WTTE_BUSINESS, new Object[] {date, date1});
    }
    // 不可调整/重置/转移已废弃档案的考勤结果，请核对。
    public static String attfileUseAbleError(RevisionFunEnum revisionFunEnum) {
        // Chooses the verb by enum identity. TRIM and PERIODTRIM get the adjust text, and RESET
        // and PERIODRESET get the reset text. Any other value, including null because == does not
        // dereference, falls to the transfer text.
        if (revisionFunEnum == RevisionFunEnum.TRIM || revisionFunEnum == RevisionFunEnum.PERIODTRIM) {
            return ResManager.loadKDString("不可调整已废弃档案的考勤结果，请核对。", "ReVisionKDStringHelper_56",
                    WTC_WTTE_BUSINESS, new Object[] {});
        } else if (revisionFunEnum == RevisionFunEnum.RESET || revisionFunEnum == RevisionFunEnum.PERIODRESET) {
            return ResManager.loadKDString("不可重置已废弃档案的考勤结果，请核对。", "ReVisionKDStringHelper_57",
                    WTC_WTTE_BUSINESS, new Object[] {});
        } else {
            return ResManager.loadKDString("不可转移已废弃档案的考勤结果，请核对。", "ReVisionKDStringHelper_58",
                    WTC_WTTE_BUSINESS, new Object[] {});
        }
    }
    //{0}{1}:考勤档案已废弃，无法操作。
    public static String attfileUseAbleImportError(String number, String name) {
        // number and name are placed next to each other with no separator between {0} and {1}.
        return ResManager.loadKDString("{0}{1}:考勤档案已废弃，无法操作。", "ReVisionKDStringHelper_59",
                WTC_WTTE_BUSINESS, new Object[] {number, name});
    }
    //请按要求填写“{0}“。
    public static String valueScopeError(RevisionFunEnum revisionFunEnum) {
        // Unlike leastOne, this method fills {0} from getItemType rather than getValue. A null
        // enum throws a NullPointerException here too.
        return ResManager.loadKDString("请按要求填写“{0}“。", "ReVisionKDStringHelper_60",
                WTC_WTTE_BUSINESS, new Object[] {revisionFunEnum.getItemType()});
    }
}
