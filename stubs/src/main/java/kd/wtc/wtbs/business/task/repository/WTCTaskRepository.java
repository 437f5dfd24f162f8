// Stand-in for the wtbs app's task framework: a category's task repository.
package kd.wtc.wtbs.business.task.repository;

import kd.bos.orm.query.QFilter;

public interface WTCTaskRepository {

    QFilter NO_CUSTOM_CONDITION = null;

    void updateTask(kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity task);

    kd.wtc.wtbs.business.task.common.WTCTaskEntity loadTaskByTaskId(long taskId, QFilter customCondition);

    kd.bos.dataentity.entity.DynamicObject loadTaskDynByTaskId(Long taskId, QFilter customCondition);
}
