// Stand-in for the host platform's handler of a click on a background task: the task is the wtbs task
// (params wtcTaskId and category of its job) and has ended when that task's state says so.
package kd.bos.schedule.form.sample;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;

public class MyTaskClick {

    private IFormView mainView;
    private JobFormInfo jobFormInfo;

    /** Called by the host when the user clicks the task (not a platform member). */
    public void init(IFormView mainView, JobFormInfo jobFormInfo) {
        this.mainView = mainView;
        this.jobFormInfo = jobFormInfo;
    }

    public void click(ClickEventArgs args) {
    }

    public IFormView getMainView() {
        return mainView;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public TaskInfo queryTask() {
        Object taskId = jobFormInfo.getParams().get("wtcTaskId");
        String category = (String) jobFormInfo.getParams().get("category");
        WTCCalTaskEntity task = taskId == null ? null
                : WTCTaskServiceHelper.loadTaskByTaskId(category, ((Number) taskId).longValue(), null);
        return new TaskInfo(task != null && task.getTaskStatus() != null && task.getTaskStatus().isEnd());
    }
}
