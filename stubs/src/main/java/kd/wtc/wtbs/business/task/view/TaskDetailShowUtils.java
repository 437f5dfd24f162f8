// Stand-in for the wtbs app's page of a task's detail: the task view opened on the task.
package kd.wtc.wtbs.business.task.view;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class TaskDetailShowUtils {

    public static String genCaption(String version) {
        return ResManager.loadKDString("查看核算任务-%s", "TaskDetailShowUtils_0", "wtc-wtbs-business", version);
    }

    public static void showTaskDetail(IFormView view, String formId, long taskId, String category, String caption) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(taskId);
        parameter.setCaption(caption);
        parameter.setCustomParam("category", category);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /** The task page of a category (number: the category + "taskview"). */
    public static void showTaskDetail(IFormView view, long taskId, String category, String caption) {
        showTaskDetail(view, category + "taskview", taskId, category, caption);
    }
}
