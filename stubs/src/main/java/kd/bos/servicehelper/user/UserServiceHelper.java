// Stand-in for the host platform's user service: the current user of the request context.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public class UserServiceHelper {

    /** The current user's bos_user row (the fields asked are all there). */
    public static kd.bos.dataentity.entity.DynamicObject getCurrentUser(String fields) {
        return standin.Store.load("bos_user", getCurrentUserId());
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
