// Stand-in for the wtbs app's account plan as its calculation leaves it in JSON: phases, their steps and buckets.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class AccountPlanJsonDto {

    private List<PhaseJsonDto> phaseList = new ArrayList<>();
    private transient List<BucketJsonDto> allBuckets;

    public List<PhaseJsonDto> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<PhaseJsonDto> phaseList) {
        this.phaseList = phaseList;
    }

    /** Every bucket of every step of every phase, gathered once. */
    public List<BucketJsonDto> takeAllBucketJsonDto() {
        if (allBuckets == null) {
            allBuckets = new ArrayList<>();
            for (PhaseJsonDto phase : phaseList) {
                for (StepJsonDto step : phase.getSteps()) {
                    if (step.getBucketDto() != null) {
                        allBuckets.addAll(step.getBucketDto());
                    }
                }
            }
        }
        return allBuckets;
    }

    /** Drops the gathered buckets (the phases stay). */
    public void clear() {
        allBuckets = null;
    }
}
