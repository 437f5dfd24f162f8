/*
 * Form plug-in for a revision bill's edit page that passes each view event to a
 * RevisionViewService together with the current view, and checks the bill before it is saved or
 * submitted. Listener registration, new-data setup, F7 selection and property changes all go to
 * the service. The batch-add operation opens a batch page; when that page closes, its data reaches
 * closedCallBack under ACTIONID_TRIMBATCH and goes back to the service. On save or submit, the
 * header's revision start and end dates are first set from the entry rows. A pre-check and a
 * handler-based check then run, and a failure cancels the operation.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.business.revision.RevisionViewService;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.business.revision.handle.imp.ValiteBreakHandler;
import kd.wtc.wtte.business.utils.RevisionVailteUtil;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;
import kd.wtc.wtte.common.enums.RevisionFunEnum;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * @Description 修订单据编辑插件
 */
public class RevisionCommonEdit extends HRDataBaseEdit implements RevisionCommonConstants, BeforeF7SelectListener {

    private RevisionViewService service = RevisionViewService.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // This plug-in is passed as the listener, and its beforeF7Select hands each event straight
        // back to the service.
        service.registerListener(this.getView(), this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        service.setOrg(this.getView(), this.getView().getEntityId());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        service.beforeF7Select(beforeF7SelectEvent, this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        // Only the changed property's name goes to the service, so it never sees the old value,
        // the new value or the row index.
        service.propertyChanged(this.getView(), propertyChangedArgs.getProperty().getName());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(OP_ADDBATCH, operateKey)) {
            // The action id on this call-back is what lets closedCallBack tell the batch page's
            // return apart from other closing pages.
            service.openBatchPage(this.getView(), new CloseCallBack(this, ACTIONID_TRIMBATCH));
        } else if (HRStringUtils.equals("save", operateKey) || HRStringUtils.equals("submit", operateKey)) {
            // Cancelling stops the save or submit entirely, so nothing is stored unless isValite
            // returns true.
            if (!isValite()) {
                args.setCancel(true);
            }
        }
    }

    /**
     * 保存、提交前按修订校验链校验本单，不通过时打开失败结果
     */
    private boolean isValite() {
        // The true argument asks for the data entity together with its entry rows, because the
        // checks below read entryentity from it.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        // The header dates must be set before the request is built, so that the validators see the
        // span the entries cover.
        setRevisionDate(entryEntity);
        RevisionValiteReq revisionValiteReq = new RevisionValiteReq();
        revisionValiteReq.setRevisionVoList(entryEntity);
        revisionValiteReq.setSingleDynamicObject(dataEntity);
        revisionValiteReq.setRevisionFunEnum(RevisionFunEnum.getByOpenPage(this.getView().getEntityId()));
        // When the pre-check fails, the method returns without opening the result view; any
        // message comes from the pre-check itself.
        if (!RevisionVailteUtil.beforecheckSave(this.getView(), revisionValiteReq)) {
            return false;
        }
        AbstractValiteHandler abstractValiteHandler = WTCAppContextHelper.getBean(ValiteBreakHandler.class);
        // The new list starts empty, and 16 is only its initial capacity.
        if (RevisionVailteUtil.checkSave(revisionValiteReq, Lists.newArrayListWithExpectedSize(16), abstractValiteHandler)) {
            return true;
        }
        // Only rows with a non-empty FAILREASON are sent to the result view, together with the
        // total row count (for example, 2 failed rows out of 5).
        List<DynamicObject> failDyList = entryEntity.stream()
                .filter(dy -> HRStringUtils.isNotEmpty(dy.getString(FAILREASON)))
                .collect(Collectors.toList());
        service.showResult(this.getView(), failDyList, entryEntity.size(), this.getView().getEntityId());
        return false;
    }

    /**
     * 按分录最早开始日期、最晚结束日期设置单据头修订起止日期
     */
    private void setRevisionDate(DynamicObjectCollection entryEntity) {
        // Rows without a date are skipped. If no row has one, the header field keeps its current
        // value. For example, rows starting on day 3 and day 1 and ending on day 10 and with no
        // end date give a start of day 1 and an end of day 10.
        entryEntity.stream().map(dy -> dy.getDate(KEY_STARTDATE)).filter(Objects::nonNull).min(Date::compareTo)
                .ifPresent(date -> this.getModel().setValue(KEY_REVISIONSTARTDATE, date));
        entryEntity.stream().map(dy -> dy.getDate(KEY_ENDDATE)).filter(Objects::nonNull).max(Date::compareTo)
                .ifPresent(date -> this.getModel().setValue(KEY_REVISIONENDDATE, date));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // A call-back with no return data, such as a batch page closed without returning anything,
        // changes nothing.
        if (HRStringUtils.equals(ACTIONID_TRIMBATCH, closedCallBackEvent.getActionId()) && returnData != null) {
            service.closedCallBackOfBatch(this.getView(), returnData);
        }
    }
}
