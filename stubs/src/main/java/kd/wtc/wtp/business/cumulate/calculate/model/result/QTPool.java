// Stand-in for the wtp app's quota pool: the quota lines of one attendance file and quota type.
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTPool {

    private final List<QTLineDetail> lineDetailList = new ArrayList<>();

    public List<QTLineDetail> getLineDetailList() {
        return lineDetailList;
    }
}
