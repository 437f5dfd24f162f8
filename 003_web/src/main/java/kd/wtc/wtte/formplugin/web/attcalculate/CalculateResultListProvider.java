/*
 * Formats each page of calculation result rows. After the base provider loads the page, a text
 * property "totaskpage" is added to the rows' type. Each row then gets its task time cost, written
 * as a localized hours/minutes/seconds string in "cost", and a fixed link label in "totaskpage".
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.TextProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public class CalculateResultListProvider extends ListDataProvider implements IAttCalculateConstants {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // 获取原始数据
        DynamicObjectCollection collection = super.getData(start, limit);

        TextProp toTaskPageCol = new TextProp();
        toTaskPageCol.setName("totaskpage");
        // The property goes on the shared row type before any row is touched, so the later
        // row.set("totaskpage") has a property to write to.
        collection.getDynamicObjectType().getProperties().add(toTaskPageCol);

        // 处理数据
        collection.forEach(row -> {
            // The cost is read as milliseconds. For example, 90061000 gives 1 second, 1 minute, 1
            // hour and 1 day, and the text becomes 25 hours 1 minute 1 second.
            long diff = row.getLong("taskid.timecost");
            if (diff > 0) {
                long sTime = diff / 1000 % 60;
                long mTime = diff / 1000 / 60 % 60;
                long hTime = diff / 1000 / 60 / 60 % 24;
                long dTime = diff / 1000 / 60 / 60 / 24;
                // Whole days are folded into the hour count, so the text never shows a day unit.
                hTime = hTime + dTime * 24;
                StringBuilder timeStr = new StringBuilder();
                // Any part equal to zero is left out, so a cost under one second, such as 500,
                // ends up as an empty string.
                if (hTime > 0) {
                    String hourDesc = ResManager.loadKDString("小时", "CalculateResultListProvider_0",
                        "wtc-wtte-formplugin", new Object[0]);
                    timeStr.append(hTime).append(hourDesc);
                }
                if (mTime > 0) {
                    String minuteDesc =  ResManager.loadKDString("分钟", "CalculateResultListProvider_1",
                        "wtc-wtte-formplugin", new Object[0]);
                    timeStr.append(mTime).append(minuteDesc);
                }
                if (sTime > 0) {
                    String secondDesc =  ResManager.loadKDString("秒", "CalculateResultListProvider_2",
                        "wtc-wtte-formplugin", new Object[0]);
                    timeStr.append(sTime).append(secondDesc);
                }
                row.set("cost", timeStr.toString());
            } else {
                // A cost of zero or less shows as blank instead of a duration.
                row.set("cost", "");
            }
            row.set("totaskpage",
                ResManager.loadKDString("查看核算任务", "CalculateResultListProvider_3",
                    "wtc-wtte-formplugin", new Object[0]));
        });
        return collection;
    }
}
