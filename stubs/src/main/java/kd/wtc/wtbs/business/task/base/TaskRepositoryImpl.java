// Stand-in for the wtbs app's task framework: the task repository (tasks live in the store).
package kd.wtc.wtbs.business.task.base;

public class TaskRepositoryImpl implements TaskRepository {

    private static final TaskRepositoryImpl INSTANCE = new TaskRepositoryImpl();

    public static TaskRepositoryImpl getInstance() {
        return INSTANCE;
    }
}
