// Stand-in for the host platform's permission service: a user holds a permission item of an entity of an app when
// a perm_userpermission row (user, app, entity, permitem) grants it.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        QFilter filter = new QFilter("user.id", "=", userId).and(new QFilter("app", "=", appId))
                .and(new QFilter("entity", "=", entityNumber)).and(new QFilter("permitem", "=", permItemId));
        return !Store.query("perm_userpermission", filter).isEmpty();
    }
}
