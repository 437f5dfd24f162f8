// Stand-in for the wtp app's effective period of a bill that used a quota line.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Date;

public class EffectiveEntityVoExt {

    private final Date startDate;
    private final Date endDate;

    public EffectiveEntityVoExt(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
