// Stand-in for the wtbs app's task-detail list plug-in: a task's details of the state shown (1 success, 2 fail, 3 not run, 4 success or fail).
package kd.wtc.wtbs.formplugin.web.task;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class TaskDetailListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        Object taskId = getView().getFormShowParameter().getCustomParam("taskid");
        if (taskId == null) {
            return;
        }
        QFilter filter = new QFilter("taskid", "=", taskId);
        String showType = (String) getView().getFormShowParameter().getCustomParam("showtype");
        if ("4".equals(showType)) {
            filter.and(new QFilter("taskdetailstate", "in", new String[]{"1", "2"}));
        } else if (showType != null) {
            filter.and(new QFilter("taskdetailstate", "=", showType));
        }
        event.addCustomQFilter(filter);
    }
}
