// Stand-in for the wtbs app's log factory: the host's logs.
package kd.wtc.wtbs.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class WTCLogFactory {

    public static Log getLog(Class<?> type) {
        return LogFactory.getLog(type);
    }
}
