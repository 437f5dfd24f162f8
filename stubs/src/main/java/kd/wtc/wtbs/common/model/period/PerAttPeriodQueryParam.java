// Stand-in for the wtbs app's query parameters of personal attendance periods.
package kd.wtc.wtbs.common.model.period;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam {

    private Set<Long> attFileBoIdSet;
    private QFilter extendQFilter;
    private Set<Long> attPersonIdSet;

    public Set<Long> getAttPersonIdSet() {
        return attPersonIdSet;
    }

    public void setAttPersonIdSet(Set<Long> attPersonIdSet) {
        this.attPersonIdSet = attPersonIdSet;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }
}
