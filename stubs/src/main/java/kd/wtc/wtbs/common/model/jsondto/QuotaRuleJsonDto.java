// Stand-in for the wtbs app's rule of a quota bucket in the JSON of a quota calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

public class QuotaRuleJsonDto {

    private Long paramId;
    private String entityName;

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
