/*
 * Handles clicks on a scheduled job entry. Once the job has ended, it clears the entry and shows
 * the overview modal for the quota task whose id was stored as "wtcTaskId" in the job form
 * parameters. The overview opens only if that quota task has also ended.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.sample.MyTaskClick;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/**
 * 发起任务点击事件操作
 */
public class QTCalTaskClick extends MyTaskClick {

    private static final String WTC_TASK_ID = "wtcTaskId";

    /**
     * 点击事件处理
     *
     * @param args 点击事件参数
     */
    @Override
    public void click(ClickEventArgs args) {
        TaskInfo taskInfo = this.queryTask();
        // While the job is still running, the click does nothing.
        if (taskInfo.isTaskEnd()) {
            args.setClearTask(true);
            JobFormInfo jobFormInfo = this.getJobFormInfo();
            Map<String, Object> params = jobFormInfo.getParams();
            // Unboxing needs "wtcTaskId" to be present in the job parameters.
            long taskId = (Long) params.get(WTC_TASK_ID);
            toCalOverView(taskId, this.getMainView());
        }
    }

    private void toCalOverView(Long taskId, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_qtcaloverview");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("taskid", taskId);
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper
                .loadTaskByTaskId("wtte_qttie", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        // 已完成才可以查看概览信息
        if (wtcTaskEntity.getTaskStatus().isEnd()) {
            view.showForm(formShowParameter);
        }
    }
}
