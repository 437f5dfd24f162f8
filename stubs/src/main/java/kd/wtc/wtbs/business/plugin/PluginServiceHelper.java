// Stand-in for the wtbs app's plug-in registry: a wtbs_plugin row names the class (classpath) behind a plug-in id.
package kd.wtc.wtbs.business.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class PluginServiceHelper {

    public static <T> T getPluginObject(Class<T> type, Long pluginId) {
        DynamicObject plugin = Store.load("wtbs_plugin", pluginId);
        if (plugin == null) {
            throw new IllegalArgumentException("no plug-in " + pluginId);
        }
        try {
            return type.cast(Class.forName(plugin.getString("classpath")).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create plug-in " + plugin.getString("classpath"), e);
        }
    }
}
