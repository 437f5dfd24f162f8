// Stand-in for the wtbs app's effective card of a file on a shift day.
package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

public class EffectiveCardVo {

    private final String effectiveCardType;
    private final String attCard;
    private final Date shiftDate;
    private final Date effectiveCardDate;
    private final Date mustpoint;
    private final String mustPointDesc;
    private final Long sourceId;

    public EffectiveCardVo(String effectiveCardType, String attCard, Date shiftDate, Date effectiveCardDate,
                           Date mustpoint, String mustPointDesc, Long sourceId) {
        this.effectiveCardType = effectiveCardType;
        this.attCard = attCard;
        this.shiftDate = shiftDate;
        this.effectiveCardDate = effectiveCardDate;
        this.mustpoint = mustpoint;
        this.mustPointDesc = mustPointDesc;
        this.sourceId = sourceId;
    }

    public String getEffectiveCardType() {
        return effectiveCardType;
    }

    public String getAttCard() {
        return attCard;
    }

    public Date getShiftDate() {
        return shiftDate;
    }

    public Date getEffectiveCardDate() {
        return effectiveCardDate;
    }

    public Date getMustpoint() {
        return mustpoint;
    }

    public String getMustPointDesc() {
        return mustPointDesc;
    }

    public Long getSourceId() {
        return sourceId;
    }
}
