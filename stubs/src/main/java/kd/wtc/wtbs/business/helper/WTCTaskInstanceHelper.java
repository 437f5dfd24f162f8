// Stand-in for the wtbs app's task framework: the objects of a task category by its name.
package kd.wtc.wtbs.business.helper;

import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;

public class WTCTaskInstanceHelper {

    public static WTCTaskObjectFactory getObjectFactory(String category) {
        return new WTCTaskObjectFactory(category);
    }

    public static kd.wtc.wtbs.business.task.repository.WTCTaskRepository getRepository(String category) {
        return getObjectFactory(category).getRepository();
    }
}
