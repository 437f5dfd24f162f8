// Stand-in for the wtbs app's personal attendance period reference passed to other apps.
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;

public class PerAttPeriodReportVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String perAttPeriodId;
    private Long periodId;
    private long fileVersionId;

    public String getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(String perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public long getFileVersionId() {
        return fileVersionId;
    }

    public void setFileVersionId(long fileVersionId) {
        this.fileVersionId = fileVersionId;
    }
}
