// Stand-in for the wtp app's personal period generation: the seal borders of a file's periods from its state.
package kd.wtc.wtp.business.attperiod.task;

import java.util.List;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class PerAttPeriodGenService {

    private static final PerAttPeriodGenService INSTANCE = new PerAttPeriodGenService();

    public static PerAttPeriodGenService getInstance() {
        return INSTANCE;
    }

    /**
     * Marks, among periods in date order, the last one sealed (ending on or before the file's seal date) and the
     * first one not sealed after it.
     */
    public void handleStorageData(List<PerAttPeriod> periods, AttStateInfoBO state) {
        periods.sort((a, b) -> a.getPerAttBeginDate().compareTo(b.getPerAttBeginDate()));
        PerAttPeriod lastSealed = null;
        PerAttPeriod firstNotSealed = null;
        for (PerAttPeriod period : periods) {
            boolean sealed = state.getStorageTo() != null && !period.getPerAttEndDate().after(state.getStorageTo());
            if (sealed) {
                lastSealed = period;
            } else if (firstNotSealed == null) {
                firstNotSealed = period;
            }
        }
        if (lastSealed != null) {
            lastSealed.setLastStorage(true);
        }
        if (firstNotSealed != null) {
            firstNotSealed.setFirstNotStorage(true);
        }
    }
}
