// Stand-in for the wtbs app's bill helpers: the person of the current user (its bos_user row's "person"), cached on
// the page.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.servicehelper.user.UserServiceHelper;
import standin.Store;

public class BillUnifyService {

    public static Long getUserId(IPageCache pageCache) {
        String cached = pageCache.get("userPersonId");
        if (cached != null) {
            return Long.valueOf(cached);
        }
        DynamicObject user = Store.load("bos_user", UserServiceHelper.getCurrentUserId());
        if (user == null || user.getLong("person.id") == 0L) {
            return null;
        }
        pageCache.put("userPersonId", String.valueOf(user.getLong("person.id")));
        return user.getLong("person.id");
    }
}
