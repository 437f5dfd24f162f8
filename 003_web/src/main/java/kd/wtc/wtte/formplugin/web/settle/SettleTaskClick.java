/*
 * When a scheduled settlement task's entry is clicked after the task has ended, clears the task
 * and shows the settlement result for the id in its "wtcTaskId" param; clicks before the end are
 * ignored.
 */
package kd.wtc.wtte.formplugin.web.settle;

import java.util.Map;

import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.sample.MyTaskClick;
import kd.wtc.wtte.business.settle.SettleFormService;

/**
 * Description 结算相关任务点击
 */
public class SettleTaskClick extends MyTaskClick {

    /**
     * 定时任务自定义参数名称
     */
    private static final String WTC_TASK_ID = "wtcTaskId";

    @Override
    public void click(ClickEventArgs args) {
        TaskInfo taskInfo = queryTask();
        if (taskInfo.isTaskEnd()) {
            // 任务结束后直接显示执行结果
            args.setClearTask(true);
            JobFormInfo jobFormInfo = getJobFormInfo();
            Map<String, Object> params = jobFormInfo.getParams();
            if (params != null && params.get(WTC_TASK_ID) != null) {
                // The param is cast to long, so it must be stored as a Long.
                long taskId = (long) params.get(WTC_TASK_ID);
                SettleFormService.getInstance().showViewSettleByTaskId(taskId, null, getMainView());
            }
        }
    }
}
