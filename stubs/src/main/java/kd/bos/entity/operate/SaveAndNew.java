// Stand-in for the host platform's save-and-new operation: a save that then opens a new bill.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperateOption;

public class SaveAndNew extends FormOperate {

    private final String oriOperateKey;

    public SaveAndNew(String oriOperateKey, OperateOption option) {
        super("saveandnew", option);
        this.oriOperateKey = oriOperateKey;
    }

    public String getOriOperateKey() {
        return oriOperateKey;
    }
}
