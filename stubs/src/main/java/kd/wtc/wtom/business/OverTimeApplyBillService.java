// Stand-in for the wtom app's overtime bill service: a file's audited overtime bills, from the store.
package kd.wtc.wtom.business;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import standin.Bills;

public class OverTimeApplyBillService {

    public List<EffectiveEntityVo> getOverTimeApplyBill(Long attFileBoId, Date start, Date end) {
        return Bills.effective("wtom_overtimeapplybill", attFileBoId, start, end);
    }
}
