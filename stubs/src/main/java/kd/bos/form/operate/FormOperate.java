// Stand-in for the host platform's form operation being run.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    private final String operateKey;
    private final OperateOption option;

    public FormOperate(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option;
    }

    private kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedData;

    /** The rows of the list the operation runs from, set by the list (not a platform member). */
    public void setListSelectedData(kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    /** The focused (first selected) row of the list the operation runs from. */
    public kd.bos.entity.datamodel.ListSelectedRow getListFocusRow() {
        return listSelectedData == null || listSelectedData.isEmpty() ? null : listSelectedData.get(0);
    }

    @Override
    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
