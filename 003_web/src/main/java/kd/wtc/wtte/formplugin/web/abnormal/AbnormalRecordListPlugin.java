/*
 * Handles hyperlink clicks in a list of push records. A click on the "number" column loads the
 * record behind the focused row. Unless its push status is "2", it opens the modal
 * "wtte_expushdetail" form. The message's two content parts, fetched by its msgid, go to that form
 * as the "info" and "exinfo" custom parameters.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.business.abnormal.AbnormalPushService;
import kd.wtc.wtte.business.abnormal.AbnormalRecordHelper;
import kd.wtc.wtte.business.ex.ExRecordKDStringHelper;

/**
 * 异常消息日志
 */
public class AbnormalRecordListPlugin extends AbstractListPlugin {
  @Override
  public void billListHyperLinkClick(HyperLinkClickArgs args) {
    // The default hyperlink handling is cancelled for every column, so a click on any column other
    // than "number" does nothing.
    args.setCancel(true);
    IListView listView = (IListView) this.getView();
    // 行主键
    Long pkId = Long.valueOf(listView.getFocusRowPkId().toString());
    if (StringUtils.equals("number", args.getHyperLinkClickEvent().getFieldName())) {
      openRecordDetail(pkId);
    }
  }

  /**
   * 展示异常消息详情
   */
  private void openRecordDetail(Long pkId) {
    DynamicObject dynamicObject = AbnormalRecordHelper.queryRecordById(pkId);
    // If no record is found for the key, nothing opens.
    if (dynamicObject == null)
      return;
    //如果点击的是未成功的记录，应该提示下
    String pushstatus = dynamicObject.getString("pushstatus");
    // Status "2" shows an error notification instead of the detail; any other status goes on to
    // open the form.
    if (HRStringUtils.equals("2", pushstatus)) {
      this.getView().showErrorNotification(ExRecordKDStringHelper.seeError());
      return;
    }
    long msgid = dynamicObject.getLong("msgid");
    // The tuple's key becomes the "info" parameter and its value the "exinfo" parameter below.
    Tuple<String, String> contentTuple = AbnormalPushService.getMsgDetailContent(msgid);
    // 打开详情
    FormShowParameter formShowParameter = new FormShowParameter();
    formShowParameter.setFormId("wtte_expushdetail");
    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
    formShowParameter.setCustomParam("info", contentTuple.getKey());
    formShowParameter.setCustomParam("exinfo", contentTuple.getValue());

    formShowParameter.setCaption(ResManager.loadKDString("异常推送记录",
        "AbnormalRecordDetail", "wtc-wtte-formplugin"));
    this.getView().showForm(formShowParameter);
  }

}
