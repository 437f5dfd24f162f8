// Stand-in for the wtbs app's quota calculation phase in the JSON of a quota calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.List;

public class QuotaPhaseJsonDto {

    private String name;
    private List<QuotaStepJsonDto> steps;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QuotaStepJsonDto> getSteps() {
        return steps;
    }

    public void setSteps(List<QuotaStepJsonDto> steps) {
        this.steps = steps;
    }
}
