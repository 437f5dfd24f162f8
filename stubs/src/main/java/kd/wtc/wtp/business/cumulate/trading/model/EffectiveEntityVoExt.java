// Stand-in for the wtp app's bill that used a quota line: its effective period, the value it used and the quota detail.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;

public class EffectiveEntityVoExt extends EffectiveEntityVo {

    private BigDecimal value;
    private Long qtDetailId;

    public EffectiveEntityVoExt(Date startDate, Date endDate) {
        this(null, null, null, startDate, endDate);
    }

    public EffectiveEntityVoExt(Long billId, String billno, Long childType, Date startDate, Date endDate) {
        super(billId, billno, null, childType, startDate, endDate, null, null);
    }

    public Long getBillId() {
        return getId();
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public void setQtDetailId(Long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }
}
