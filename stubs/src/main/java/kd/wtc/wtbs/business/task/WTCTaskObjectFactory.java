// Stand-in for the wtbs app's task framework: the objects of a task category.
package kd.wtc.wtbs.business.task;

import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCTaskObjectFactory {

    private final String category;

    public WTCTaskObjectFactory(String category) {
        this.category = category;
    }

    public WTCTaskRepository getRepository() {
        return new WTCCalTaskRepository(category);
    }
}
