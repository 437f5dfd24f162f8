// Stand-in for the wtam app's business trip bill service: a file's audited trip bills, from the store.
package kd.wtc.wtam.business;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import standin.Bills;

public class BusitripBillService {

    public List<EffectiveEntityVo> getBusitripbill(Long attFileBoId, Date start, Date end) {
        return Bills.effective("wtam_busitripbill", attFileBoId, start, end);
    }
}
