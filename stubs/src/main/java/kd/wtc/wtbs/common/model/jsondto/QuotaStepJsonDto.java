// Stand-in for the wtbs app's quota calculation step in the JSON of a quota calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.List;

public class QuotaStepJsonDto {

    private Long stepId;
    private String name;
    private List<QuotaBucketJsonDto> bucketDto;

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QuotaBucketJsonDto> getBucketDto() {
        return bucketDto;
    }

    public void setBucketDto(List<QuotaBucketJsonDto> bucketDto) {
        this.bucketDto = bucketDto;
    }
}
