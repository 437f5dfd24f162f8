// Stand-in for the wtbs app's quota item value in the JSON of a quota calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

import java.math.BigDecimal;
import java.util.Date;

public class QuotaAttitemJsonDto {

    private Long attitemId;
    private BigDecimal itemValue;
    private Date useStartDate;
    private Date useEndDate;
    private Date genStartDate;
    private Date genEndDate;

    public Long getAttitemId() {
        return attitemId;
    }

    public void setAttitemId(Long attitemId) {
        this.attitemId = attitemId;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }
}
