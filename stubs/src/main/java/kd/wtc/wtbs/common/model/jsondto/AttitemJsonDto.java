// Stand-in for the wtbs app's attendance item value in the JSON of a calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

import java.math.BigDecimal;
import java.util.List;

public class AttitemJsonDto {

    private Long attitemId;
    private String number;
    private String dataType;
    private String unit;
    private BigDecimal itemValue;
    private BigDecimal secondDecimal;
    private int seconds;
    private BigDecimal day;
    private List<AttitemTrimJsonDto> attitemTrimJsonDtoList;

    public Long getAttitemId() {
        return attitemId;
    }

    public void setAttitemId(Long attitemId) {
        this.attitemId = attitemId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }

    public BigDecimal getSecondDecimal() {
        return secondDecimal;
    }

    public void setSecondDecimal(BigDecimal secondDecimal) {
        this.secondDecimal = secondDecimal;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public BigDecimal getDay() {
        return day;
    }

    public void setDay(BigDecimal day) {
        this.day = day;
    }

    public List<AttitemTrimJsonDto> getAttitemTrimJsonDtoList() {
        return attitemTrimJsonDtoList;
    }

    public void setAttitemTrimJsonDtoList(List<AttitemTrimJsonDto> attitemTrimJsonDtoList) {
        this.attitemTrimJsonDtoList = attitemTrimJsonDtoList;
    }
}
