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

    private String billno;
    private java.math.BigDecimal value;
    private String childType;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public java.math.BigDecimal getValue() {
        return value;
    }

    public void setValue(java.math.BigDecimal value) {
        this.value = value;
    }

    public String getChildType() {
        return childType;
    }

    public void setChildType(String childType) {
        this.childType = childType;
    }
}
