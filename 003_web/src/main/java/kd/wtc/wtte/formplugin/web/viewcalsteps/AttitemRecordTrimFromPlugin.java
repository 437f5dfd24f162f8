/*
 * Shows one repair entry read-only and lets the user open the repair bill behind it. Before
 * binding, the caller's adjustdetail text goes into the label, and revisionentryid and adjusttype
 * are copied into the model. Clicking the label reads those two model values back. It finds the
 * bill whose entry has that id and opens it in a new main tab in view mode.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

/**
 * 修复详情
 */
public class AttitemRecordTrimFromPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The label must be registered here, or click() never fires for it.
        Label label = (Label) this.getView().getControl("adjustdetail");
        label.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IFormView view = this.getView();
        // The form is forced into view status whatever status the caller passed.
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);

        FormShowParameter formParam = view.getFormShowParameter();
        Label label = (Label) this.getView().getControl("adjustdetail");
        label.setText((String) formParam.getCustomParam("adjustdetail"));
        // These values are stored in the model so click() can read them back later from the data
        // entity.
        this.getModel().setValue("revisionentryid", formParam.getCustomParam("revisionentryid"));
        this.getModel().setValue("adjusttype", formParam.getCustomParam("adjusttype"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // The adjust type, looked up with code "day", picks which bill form to open.
        String page = RevisionFunEnum.getByKeyAndCode(dynamicObject.getString("adjusttype"), "day").getOpenPage();
        showViewForm(dynamicObject.getLong("revisionentryid"), page);
    }

    /**
     * 按分录id查找修复单据并以查看状态打开
     */
    private void showViewForm(Long pkId, String pageApply) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageApply);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        HRBaseServiceHelper adjustRecordService = new HRBaseServiceHelper(pageApply);
        // This queries only the id of the bill whose entry matches pkId. If no bill has that
        // entry, nothing is opened.
        DynamicObject dynamicObject = adjustRecordService.queryOne("id", new QFilter("entryentity.id", "=", pkId));
        if (dynamicObject == null) {
            return;
        }
        billShowParameter.setCustomParam("checkRightAppId", "wtte");
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setPkId(dynamicObject.getLong("id"));
        getView().showForm(billShowParameter);
    }
}
