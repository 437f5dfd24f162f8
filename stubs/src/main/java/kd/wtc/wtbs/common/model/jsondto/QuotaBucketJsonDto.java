// Stand-in for the wtbs app's bucket of a quota step in the JSON of a quota calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.List;

public class QuotaBucketJsonDto {

    private Long bucketId;
    private List<Long> parentBucketId;
    private Long stepId;
    private Long paramId;
    private String entityName;
    private List<QuotaRuleJsonDto> quotaRuleJsonDtoList;
    private List<QuotaAttitemJsonDto> quotaAttitemList;

    public Long getBucketId() {
        return bucketId;
    }

    public void setBucketId(Long bucketId) {
        this.bucketId = bucketId;
    }

    public List<Long> getParentBucketId() {
        return parentBucketId;
    }

    public void setParentBucketId(List<Long> parentBucketId) {
        this.parentBucketId = parentBucketId;
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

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

    public List<QuotaRuleJsonDto> getQuotaRuleJsonDtoList() {
        return quotaRuleJsonDtoList;
    }

    public void setQuotaRuleJsonDtoList(List<QuotaRuleJsonDto> quotaRuleJsonDtoList) {
        this.quotaRuleJsonDtoList = quotaRuleJsonDtoList;
    }

    public List<QuotaAttitemJsonDto> getQuotaAttitemList() {
        return quotaAttitemList;
    }

    public void setQuotaAttitemList(List<QuotaAttitemJsonDto> quotaAttitemList) {
        this.quotaAttitemList = quotaAttitemList;
    }
}
