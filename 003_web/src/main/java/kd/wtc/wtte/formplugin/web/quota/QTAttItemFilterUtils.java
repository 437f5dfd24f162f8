/*
 * Holds static helpers for the attendance items of quota carry adjustment: one builds the item
 * picker filter for a change effective date, the other checks each chosen item's first effective
 * date against the form's effective date. QTControlInfo pairs a field key with its display name,
 * so the check can read the field and name it in the message.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 定额进位调整的考勤项目过滤与校验
 */
public class QTAttItemFilterUtils {

    private QTAttItemFilterUtils() {
    }

    /**
     * 考勤项目F7的过滤条件：启用的、在变更生效日期有效的考勤项目
     *
     * @param startDate 变更生效日期
     * @return 过滤条件
     */
    public static QFilter getQTConfigItemFilter(Date startDate) {
        QFilter qFilter = new QFilter("enable", "=", "1");
        // Both bounds are inclusive, so an item whose range starts or ends on that date is still
        // offered.
        qFilter.and(new QFilter("bsed", "<=", startDate));
        qFilter.and(new QFilter("bsled", ">=", startDate));
        return qFilter;
    }

    /**
     * 校验所选考勤项目的首次生效日期不晚于变更生效日期
     *
     * @param dataEntity 进位调整数据
     * @param ctrlArr    考勤项目字段
     * @return 错误信息，校验通过为null
     */
    public static String checkFirstBSED(DynamicObject dataEntity, QTControlInfo[] ctrlArr) {
        Date bsed = dataEntity.getDate("bsed");
        for (QTControlInfo ctrl : ctrlArr) {
            DynamicObject attItem = dataEntity.getDynamicObject(ctrl.getKey());
            // Empty fields are skipped, and with no effective date on the form every field is
            // skipped, so the check passes.
            if (attItem == null || bsed == null) {
                continue;
            }
            Date firstBsed = attItem.getDate("firstbsed");
            // Times of day are dropped before comparing, so a first effective date on the same day
            // passes; only the first failing field is reported.
            if (firstBsed != null && WTCDateUtils.getZeroDate(firstBsed).after(WTCDateUtils.getZeroDate(bsed))) {
                return ResManager.loadKDString("“{0}”的考勤项目首次生效日期{1}晚于变更生效日期{2}，请重新选择。",
                        "QTAttItemFilterUtils_0", "wtc-wtte-formplugin", ctrl.getName(),
                        WTCDateUtils.date2Str(firstBsed, "yyyy-MM-dd"), WTCDateUtils.date2Str(bsed, "yyyy-MM-dd"));
            }
        }
        // Reached only when no field failed.
        return null;
    }

    /**
     * 考勤项目字段：字段标识与名称
     */
    public static class QTControlInfo {

        private final String key;

        private final String name;

        public QTControlInfo(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }
}
