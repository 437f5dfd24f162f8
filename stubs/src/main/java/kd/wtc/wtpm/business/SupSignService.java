// Stand-in for the wtpm app's supplement sign bill service: a file's audited supplement sign bills, from the store.
package kd.wtc.wtpm.business;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import standin.Bills;

public class SupSignService {

    public List<EffectiveEntityVo> getSupsign(Long attFileBoId, Date start, Date end) {
        return Bills.effective("wtpm_supsignpc", attFileBoId, start, end);
    }
}
