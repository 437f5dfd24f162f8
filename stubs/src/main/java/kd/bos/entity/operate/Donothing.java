// Stand-in for the host platform's do-nothing operation (an operation key with no data action, e.g. refresh).
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperateOption;

public class Donothing extends FormOperate {

    public Donothing(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
