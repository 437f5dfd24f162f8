// Stand-in for the wtbs app's task framework: the task repository.
package kd.wtc.wtbs.business.task.base;

public interface TaskRepository {
}
