/*
 * Edit plugin for the incremental calculation log history: before binding it fills the display
 * field retrynumv with the stored retry count plus one, and it opens the form in view status every
 * time.
 */
package kd.wtc.wtte.formplugin.web.incrcalc;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/***
 * 增量算据日志历史编辑页面插件
 */
public class BillIncrCalcEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 展示的重试次数为实体重试次数加1，为空时展示1
        Integer retryNum = (Integer) this.getModel().getValue("retrynum");
        Integer retryNumView = retryNum == null ? 1 : retryNum + 1;
        // retrynumv is a separate field, so the stored retrynum keeps its raw value.
        this.getModel().setValue("retrynumv", retryNumView);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // 都为查看状态
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
