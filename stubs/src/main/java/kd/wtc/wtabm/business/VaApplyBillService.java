// Stand-in for the wtabm app's leave bill service: a file's audited leave bills, from the store.
package kd.wtc.wtabm.business;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import standin.Bills;

public class VaApplyBillService {

    public List<EffectiveEntityVo> getVaApplyBill(Long attFileBoId, Date start, Date end) {
        return Bills.effective("wtabm_vaapply", attFileBoId, start, end);
    }
}
