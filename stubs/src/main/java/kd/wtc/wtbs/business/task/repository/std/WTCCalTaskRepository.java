// Stand-in for the wtbs app's task framework: the repository of a calculation-like category over the store.
package kd.wtc.wtbs.business.task.repository.std;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public class WTCCalTaskRepository implements WTCTaskRepository {

    private final String category;

    public WTCCalTaskRepository(String category) {
        this.category = category;
    }

    @Override
    public void updateTask(kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity task) {
        standin.Store.save(task.getRow());
    }

    @Override
    public kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity loadTaskByTaskId(long taskId, QFilter customCondition) {
        return WTCTaskServiceHelper.loadTaskByTaskId(category, taskId, customCondition);
    }

    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(long mainTaskId, long subTaskId, QFilter filter) {
        return WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(category, mainTaskId, subTaskId, filter);
    }

    @Override
    public kd.bos.dataentity.entity.DynamicObject loadTaskDynByTaskId(Long taskId, QFilter customCondition) {
        return standin.Store.load(kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper.taskEntity(category), taskId);
    }
}
