/*
 * Fills a detail form when its data is created: the "info" custom parameter becomes the text of
 * the "info" label, and "exinfo" is written into the model field of that name.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 异常消息详情
 */
public class AbnormalDetailPlugin extends HRDynamicFormBasePlugin {

  @Override
  public void afterCreateNewData(EventObject e) {
    super.afterCreateNewData(e);
    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    String info = (String) formShowParameter.getCustomParam("info");
    String exinfo = (String) formShowParameter.getCustomParam("exinfo");
    Label label = this.getControl("info");
    label.setText(info);
    this.getModel().setValue("exinfo", exinfo);
  }
}
