// Stand-in for the wtbs app's quota account plan as its calculation leaves it in JSON: phases, their steps and buckets.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class QuotaAccountPlanJsonDto {

    private List<QuotaPhaseJsonDto> phaseList = new ArrayList<>();
    private transient List<QuotaBucketJsonDto> allBuckets;

    public List<QuotaPhaseJsonDto> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<QuotaPhaseJsonDto> phaseList) {
        this.phaseList = phaseList;
    }

    /** Every bucket of every step of every phase, gathered once. */
    public List<QuotaBucketJsonDto> takeAllBucketJsonDto() {
        if (allBuckets == null) {
            allBuckets = new ArrayList<>();
            for (QuotaPhaseJsonDto phase : phaseList) {
                for (QuotaStepJsonDto step : phase.getSteps()) {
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
