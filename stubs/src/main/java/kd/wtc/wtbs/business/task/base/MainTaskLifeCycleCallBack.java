// Stand-in for the wtbs app's task framework: what a category is told as its main task boots, is stopped and ends.
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public interface MainTaskLifeCycleCallBack {

    Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList);

    void onMainTaskBootSuccess(MainTask mainTask);

    void onAcceptTerminating(Long bizTaskId, String category);
}
