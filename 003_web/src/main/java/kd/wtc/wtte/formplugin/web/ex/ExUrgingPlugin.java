/*
 * Form plugin for sending exception reminders with a chosen message template. On new data it
 * preselects the template the current user last used, and before the send operation it cancels
 * when no template is chosen. After a successful send it saves the template as the user's latest
 * and passes the exception record ids from the form's custom parameters to ExUrgingService. The
 * per-user template record is thus read when the form opens and rewritten after every successful
 * send.
 */
package kd.wtc.wtte.formplugin.web.ex;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtte.business.ex.ExRecordKDStringHelper;
import kd.wtc.wtte.business.ex.ExUrgingService;
import kd.wtc.wtte.common.constants.ExUrgingConstants;

/**
 * 异常催办界面插件（选择消息模板，发送催办）
 */
public class ExUrgingPlugin extends AbstractFormPlugin implements ExUrgingConstants {

    private static final Log LOG = LogFactory.getLog(ExUrgingPlugin.class);

    /**
     * 催办人上次使用的消息模板
     */
    private static final HRBaseServiceHelper TEM_RECORD_HELPER = new HRBaseServiceHelper(WTTE_EXURGINGTEMRECORD);

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Looked up by the current user id alone; with no record the template field stays as
        // created.
        DynamicObject temRecord = TEM_RECORD_HELPER.loadDynamicObject(
                new QFilter(URGINGUSERID, "=", UserServiceHelper.getCurrentUserId()));
        if (temRecord != null) {
            this.getModel().setValue(MSGTEMPLATE, temRecord.get(MSGTEMPLATE));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (HRStringUtils.equals(OP_SEND, operateKey) && this.getModel().getValue(MSGTEMPLATE) == null) {
            this.getView().showTipNotification(ExRecordKDStringHelper.notMsg());
            // Cancelling stops the send before it executes, and the tip tells the user a template
            // is needed.
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Other operations and failed sends leave both the stored template and the reminders
        // untouched.
        if (!HRStringUtils.equals(OP_SEND, args.getOperateKey()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        DynamicObject msgTemplateDy = (DynamicObject) this.getModel().getValue(MSGTEMPLATE);
        // Saved before the reminders go out, so the template is remembered even if urging then
        // throws.
        saveTemRecord(msgTemplateDy);
        List<?> idList = this.getView().getFormShowParameter().getCustomParam(CUSTOM_ID_LIST);
        // Each id goes through its string form, so numeric and string entries both become Long; a
        // non-numeric entry throws NumberFormatException.
        List<Long> exRecordIdList = idList.stream().map(id -> Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
        LOG.info("ExUrgingPlugin.afterDoOperation urging size={}", exRecordIdList.size());
        ExUrgingService.getInstance().urging(this.getView(), exRecordIdList, msgTemplateDy);
    }

    /**
     * 记录催办人本次使用的消息模板
     */
    private void saveTemRecord(DynamicObject msgTemplateDy) {
        long userId = UserServiceHelper.getCurrentUserId();
        DynamicObject temRecord = TEM_RECORD_HELPER.loadDynamicObject(new QFilter(URGINGUSERID, "=", userId));
        if (temRecord == null) {
            // A user with no record gets a new one carrying the user id, and later sends update
            // that same record.
            temRecord = TEM_RECORD_HELPER.generateEmptyDynamicObject();
            temRecord.set(URGINGUSERID, userId);
        }
        temRecord.set(MSGTEMPLATE, msgTemplateDy);
        TEM_RECORD_HELPER.saveOne(temRecord);
    }
}
