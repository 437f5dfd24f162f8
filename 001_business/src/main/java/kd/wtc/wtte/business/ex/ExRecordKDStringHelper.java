/*
 * Supplies the localized prompt texts for the exception-record urging feature. Each method loads
 * one text through ResManager.loadKDString, using a fixed resource key in the wtc-wtte-business
 * project and the Chinese text as the default. The methods hold no state and are independent of
 * each other. The parameterized ones pass their arguments to fill the {0}, {1} and {2}
 * placeholders in order.
 */
package kd.wtc.wtte.business.ex;

import kd.bos.dataentity.resource.ResManager;

public class ExRecordKDStringHelper {

    public static String notScene() {
        return ResManager.loadKDString("请先选择推送场景。", "ExRecordKDStringHelper_0", "wtc-wtte-business");
    }

    public static String notMsg() {
        return ResManager.loadKDString("请先选择内容模板。", "ExRecordKDStringHelper_1", "wtc-wtte-business");
    }

    public static String notExit() {
        return ResManager.loadKDString("异常已更新，请刷新页面。", "ExRecordKDStringHelper_2", "wtc-wtte-business");
    }

    /**
     * sure and sureTips form a title and detail pair for a confirmed record, and the freeze, lock
     * and seal methods below follow the same pairing.
     */
    public static String sure() {
        return ResManager.loadKDString("数据异常已被确认", "ExRecordKDStringHelper_3", "wtc-wtte-business");
    }

    public static String sureTips() {
        return ResManager.loadKDString("已确认的异常记录不能进行催办，请重新选择。", "ExRecordKDStringHelper_4", "wtc-wtte-business");
    }

    public static String notPer() {
        return ResManager.loadKDString("无此人员权限", "ExRecordKDStringHelper_5", "wtc-wtte-business");
    }

    public static String notPerTips() {
        return ResManager.loadKDString("没有权限对此人员（考勤档案）进行催办操作。", "ExRecordKDStringHelper_6", "wtc-wtte-business");
    }

    public static String freeze() {
        return ResManager.loadKDString("数据已冻结", "ExRecordKDStringHelper_7", "wtc-wtte-business");
    }

    public static String freezeTips() {
        return ResManager.loadKDString("此记录已被冻结，无法催办。", "ExRecordKDStringHelper_8", "wtc-wtte-business");
    }

    public static String lock() {
        return ResManager.loadKDString("数据已锁定", "ExRecordKDStringHelper_9", "wtc-wtte-business");
    }

    public static String lockTips() {
        return ResManager.loadKDString("此记录已被锁定，无法催办。", "ExRecordKDStringHelper_10", "wtc-wtte-business");
    }

    public static String seal() {
        return ResManager.loadKDString("数据已封存", "ExRecordKDStringHelper_11", "wtc-wtte-business");
    }

    public static String sealTips() {
        return ResManager.loadKDString("此记录已被封存，无法催办。", "ExRecordKDStringHelper_12", "wtc-wtte-business");
    }

    /**
     * The name argument fills {0}, giving the title of the urging message for that person.
     */
    public static String exPushName(String name) {
        return ResManager.loadKDString("{0}的考勤异常催办提醒", "ExRecordKDStringHelper_13", "wtc-wtte-business", name);
    }

    public static String urging() {
        return ResManager.loadKDString("考勤异常催办提醒", "ExRecordKDStringHelper_14", "wtc-wtte-business");
    }

    /**
     * The count fills {0} inside full-width brackets, so passing 3 yields the pattern with 3 in
     * place of the placeholder.
     */
    public static String count(Integer count) {
        return ResManager.loadKDString("（{0}次）", "ExRecordKDStringHelper_15", "wtc-wtte-business", count);
    }

    public static String urgingSuccess() {
        return ResManager.loadKDString("催办成功", "ExRecordKDStringHelper_16", "wtc-wtte-business");
    }

    public static String urgingSuccessTips() {
        return ResManager.loadKDString("催办成功。", "ExRecordKDStringHelper_17", "wtc-wtte-business");
    }

    /**
     * Name and number fill {0} and {1} side by side, and info fills {2} after a line break, so
     * info can itself span several lines.
     */
    public static String messageContent(String name, String number, String info) {
        return ResManager.loadKDString("（{0}{1}）你好，请尽快处理考勤异常。具体如下：" +
                "\n{2}", "ExRecordKDStringHelper_18", "wtc-wtte-business", name, number, info);
    }

    public static String seeError() {
        return ResManager.loadKDString("消息发送失败，不支持查看。", "ExRecordKDStringHelper_19", "wtc-wtte-business");
    }

    /**
     * Only the message text states the 10,000 limit, and this method enforces nothing.
     */
    public static String maxNum() {
        return ResManager.loadKDString("最大催办数据不能超过1万条。", "ExRecordKDStringHelper_20", "wtc-wtte-business");
    }

    /**
     * Both methods return texts that differ only in a trailing full stop, each under its own
     * resource key.
     */
    public static String notResultTips() {
        return ResManager.loadKDString("不存在考勤异常，请重新选择。","ExRecordKDStringHelper_21", "wtc-wtte-business");
    }

    public static String notResultReason() {
        return ResManager.loadKDString("不存在考勤异常，请重新选择","ExRecordKDStringHelper_22", "wtc-wtte-business");
    }
}
