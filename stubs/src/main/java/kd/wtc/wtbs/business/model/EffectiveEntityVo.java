// Stand-in for the wtbs app's effective bill of a file (trip, overtime, leave or supplement sign bill).
package kd.wtc.wtbs.business.model;

import java.math.BigDecimal;
import java.util.Date;

public class EffectiveEntityVo {

    private Long id;
    private String billno;
    private String formId;
    private Long childType;
    private Date startDate;
    private Date endDate;
    private BigDecimal applyTime;
    private String unit;

    public EffectiveEntityVo(Long id, String billno, String formId, Long childType, Date startDate, Date endDate,
                             BigDecimal applyTime, String unit) {
        this.id = id;
        this.billno = billno;
        this.formId = formId;
        this.childType = childType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.applyTime = applyTime;
        this.unit = unit;
    }

    public Long getId() {
        return id;
    }

    public String getBillno() {
        return billno;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Long getChildType() {
        return childType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public BigDecimal getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(BigDecimal applyTime) {
        this.applyTime = applyTime;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
