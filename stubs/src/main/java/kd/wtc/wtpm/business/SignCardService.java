// Stand-in for the wtpm app's card service: a file's effective cards, from the store.
package kd.wtc.wtpm.business;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import standin.Bills;

public class SignCardService {

    public List<EffectiveCardVo> getEffectiveCard(Long attFileBoId, Date start, Date end) {
        return Bills.cards(attFileBoId, start, end);
    }
}
