// Stand-in for the HR platform's extension proxy: runs the registered extension, else the default.
package kd.hr.hbp.business.service.diff;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T target;

    public HRPluginProxy(T target) {
        this.target = target;
    }

    /** No extension is registered with the stand-in: the default answers. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return Collections.singletonList(call.apply(target));
    }
}
