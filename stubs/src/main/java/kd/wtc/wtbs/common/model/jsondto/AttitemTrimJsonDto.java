// Stand-in for the wtbs app's revision (trim) of an attendance item value in the JSON of a calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

import java.math.BigDecimal;
import java.util.Date;

public class AttitemTrimJsonDto {

    private Date startDate;
    private Date endDate;
    private String trimType;
    private String revisionAdd;
    private BigDecimal value;
    private Long revisionHisId;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getTrimType() {
        return trimType;
    }

    public void setTrimType(String trimType) {
        this.trimType = trimType;
    }

    public String getRevisionAdd() {
        return revisionAdd;
    }

    public void setRevisionAdd(String revisionAdd) {
        this.revisionAdd = revisionAdd;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public Long getRevisionHisId() {
        return revisionHisId;
    }

    public void setRevisionHisId(Long revisionHisId) {
        this.revisionHisId = revisionHisId;
    }
}
