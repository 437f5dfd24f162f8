/*
 * Form plugin for a dialog that adds one quota line detail by hand for one attendance file and
 * quota type. On qtadd, beforeDoOperation requires org and quota type and runs checkValue (nonzero
 * quantity, file not discarded, file tag not a stop-attendance tag). It then calls
 * genLineDetailRealTime, which fetches the generation component through msGet, checks the dates,
 * and builds and saves the line with its own-value and usable-value vertical details. Any returned
 * message cancels the operation. After a successful qtadd the parent list refreshes and the dialog
 * closes. Changing org asks for confirmation, and the page cache keys oldValue and erfile let
 * Cancel restore the old org.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;
import kd.wtc.wtte.business.quota.QuotaImportHelper;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.business.utils.QTImportUtils;
import kd.wtc.wtte.business.utils.QTViewHelper;
import kd.wtc.wtte.common.constants.AttSettleKDString;

/**
 * @Description 考勤定额明细新增页面插件
 */
public class QTAddPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final Log log = LogFactory.getLog(QTAddPlugin.class);
    /**
     * DAO for the vertical detail entity; each added line stores two rows here, an own-value
     * detail and a usable-value detail.
     */
    private final static HRBaseServiceHelper VERTICAL_DETAIL_DAO = new HRBaseServiceHelper("wtte_quotadetail");
    /**
     * Queries attendance tags, and is used only to find tags whose attendance status is stop.
     */
    private static final HRBaseServiceHelper HR_BASE_SERVICE_HELPER = new HRBaseServiceHelper("wtbd_attendtag");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // All three base data fields send their F7 selection to beforeF7Select below; a control
        // that is absent is skipped.
        BasedataEdit qttype = (BasedataEdit)this.getView().getControl("qttype");
        if (!HRObjectUtils.isEmpty(qttype)) {
            qttype.addBeforeF7SelectListener(this);
        }
        BasedataEdit org = (BasedataEdit)this.getView().getControl("org");
        if (!HRObjectUtils.isEmpty(org)) {
            org.addBeforeF7SelectListener(this);
        }
        BasedataEdit attfilebo = (BasedataEdit)this.getView().getControl("attfilebo");
        if (!HRObjectUtils.isEmpty(attfilebo)) {
            attfilebo.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // The org passed by the opener as custom param org fills the new record; without it the
        // field stays empty and qtadd will be cancelled.
        Object orgId = this.getView().getFormShowParameter().getCustomParam("org");
        if (orgId != null){
            this.getView().getModel().setValue("org", orgId);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only qtadd is handled, and the first failing check cancels it. A missing org or quota
        // type cancels with no message.
        if ("qtadd".equals(operateKey)){
            if (this.getModel().getValue("org") == null) {
                args.setCancel(true);
                return;
            }
            if (this.getModel().getValue("qttype") == null) {
                args.setCancel(true);
                return;
            }
            // checkValue shows its own tip for a bad quantity or file, except when no file is
            // chosen.
            if (!checkValue()){
                args.setCancel(true);
                return;
            }

            // genData saves the line during this step, before the operation itself runs; a
            // non-null result is an error message and cancels qtadd.
            String tips = genData();
            if (tips != null){
                this.getView().showErrorNotification(tips);
                args.setCancel(true);
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only a successful qtadd refreshes the parent and closes; a cancelled or failed one
        // leaves the dialog open for correction.
        if ("qtadd".equals(operateKey) && operationResult.isSuccess()) {
            refreshParentView();
            this.getView().close();
        }
    }

    /**
     * Refreshes the billlistap list on the parent form and sends the pending actions to the parent
     * so the refresh reaches it. It does nothing if there is no parent or no such control.
     */
    private void refreshParentView(){
        IFormView parentView = this.getView().getParentView();
        if (parentView != null){
            BillList billlistap = (BillList)parentView.getControl("billlistap");
            if (billlistap != null){
                billlistap.refresh();
                this.getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * 判断必填项是否都填写
     */
    private boolean checkMustInput() {
        // useenddate is not required here because genLineDetailRealTime later fills it from the
        // component when it is empty.
        IDataModel model = this.getView().getModel();
        if (model.getValue("attfilebo") == null) {
            return false;
        }
        if (model.getValue("usestartdate") == null) {
            return false;
        }
        if (model.getValue("genstartdate") == null) {
            return false;
        }
        if (model.getValue("qtvalue") == null) {
            return false;
        }
        if (model.getValue("qttype") == null) {
            return false;
        }
        return true;
    }

    /**
     * 实时生成定额明细数据
     */
    private String genLineDetailRealTime() {
        // Returns null on success and a localized message on failure; nothing is saved until every
        // check below has passed.
        if (!checkMustInput()){
            return ResManager.loadKDString("请填写页必填项。", "QTAddPlugin_13", "wtc-wtte-formplugin");
        }
        IDataModel model = this.getView().getModel();
        // id is the file version id stored on the line, and the org comes from the file, not from
        // the form's org field.
        Long attFileVId = (Long) ((DynamicObject)model.getValue("attfilebo")).get("id");
        Long orgId = (Long) ((DynamicObject)model.getValue("attfilebo")).get("org.id");
        Date useStartDate = (Date) this.getModel().getValue("usestartdate");
        Date useEndDate = (Date) this.getModel().getValue("useenddate");
        Date genStartDate = (Date) model.getValue("genstartdate");
        BigDecimal qtValue = (BigDecimal) this.getModel().getValue("qtvalue");
        // msGet throws KDBizException if the lookup fails, and that exception propagates out of
        // beforeDoOperation instead of becoming a returned tip.
        QTLineDetailComponent component = msGet();
        String qtTypeName="";
        DynamicObject qtDy = (DynamicObject) model.getValue("qttype");
        boolean isDpConvert = (boolean) this.getModel().getValue("isdpconvert");
        if (qtDy != null){
            qtTypeName = qtDy.getString("name");
        }
        // No component and an unusable component give the same message, since both mean the
        // generation start date hit no valid generation cycle.
        if (component == null){
            return ResManager.loadKDString("“{0}”的开始日期未命中有效的生成周期，请至【定额生成配置】查询【生成周期】后再试。", "QTAddPlugin_2", "wtc-wtte-formplugin", qtTypeName);
        }else if(!QuotaImportHelper.isUsableComponent(component)){
            return ResManager.loadKDString("“{0}”的开始日期未命中有效的生成周期，请至【定额生成配置】查询【生成周期】后再试。", "QTAddPlugin_2", "wtc-wtte-formplugin", qtTypeName);
        }
        // An entered use end may not fall before use start or generation start; for example, a use
        // end one day before use start is rejected here.
        if(useEndDate != null && useEndDate.before(useStartDate)){
            return ResManager.loadKDString("使用结束日期不能小于使用开始日期。", "QTAddPlugin_5", "wtc-wtte-formplugin",
                    WTCDateUtils.date2Str(useStartDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(useEndDate, "yyyy-MM-dd"));
        }
        if(useEndDate != null && useEndDate.before(genStartDate)){
            return ResManager.loadKDString("使用结束日期不能小于生成开始日期。", "QTAddPlugin_10", "wtc-wtte-formplugin",
                    WTCDateUtils.date2Str(useEndDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(genStartDate, "yyyy-MM-dd"));
        }
        // The component's configured use end must not fall before the entered use start; the
        // message names the file number.
        if(component.getUseEndDate().before(useStartDate)){
            String number = (String) ((DynamicObject)model.getValue("attfilebo")).get("number");
            return ResManager.loadKDString("{0}定额使用配置中开始时间晚于结束日期，请检查【考勤档案】下【定额方案】内的【定额使用配置】。", "QTAddPlugin_5", "wtc-wtte-formplugin", number);
        }
        // An empty use end takes the component's use end, so the saved line gets an end date.
        useEndDate = useEndDate != null ? useEndDate : component.getUseEndDate();

        QTLineDetail lineDetail = new QTLineDetail();
        // Each call creates a new line with a fresh global id.
        lineDetail.setId(DB.genGlobalLongId());
        lineDetail.setOrgId(orgId);
        lineDetail.setAttFileBoId(component.getAttFileBoId());
        lineDetail.setAttFileVid(attFileVId);
        lineDetail.setQtTypeId(component.getQtTypeId());
        lineDetail.setpCycleId(component.getpCycleId());
        lineDetail.setPeriodNum(component.getPeriodNum());
        // All four dates are cut to midnight; generation start comes from the form and generation
        // end from the component.
        lineDetail.setGenStartDate(WTCDateUtils.getZeroDate(genStartDate));
        lineDetail.setGenEndDate(WTCDateUtils.getZeroDate(component.getGenEndDate()));
        lineDetail.setUseStartDate(WTCDateUtils.getZeroDate(useStartDate));
        lineDetail.setUseEndDate(WTCDateUtils.getZeroDate(useEndDate));
        // Source is the fixed code DT-002 for every line added through this dialog.
        lineDetail.setSource("DT-002");
        // Generated, own and usable values all start at the entered quantity; entering 5 gives 5
        // for each.
        lineDetail.setGenValue(qtValue);
        lineDetail.setOwnValue(qtValue);
        lineDetail.setUsableValue(qtValue);
        // The vertical details are built from the line, and their ids are then copied back into
        // it, so the line must already hold its id and values here.
        DynamicObject ovVerticalDetail = QTImportUtils.genOwnValueVerticalDetail(lineDetail,component);
        lineDetail.setOwnValueId(ovVerticalDetail.getLong("id"));
        DynamicObject uvVerticalDetail = QTImportUtils.genUsableValueVerticalDetail(lineDetail,component);
        lineDetail.setUsableValueId(uvVerticalDetail.getLong("id"));
        lineDetail.setDpConvert(isDpConvert);
        // The vertical details are saved first, then the line that refers to them by id; these are
        // two separate save calls.
        VERTICAL_DETAIL_DAO.save(new DynamicObject[]{ovVerticalDetail, uvVerticalDetail});
        QTLineDetailDBService.saveLineDetail(lineDetail);

        // Success is shown on the parent form because this dialog closes after the operation
        // succeeds.
        IFormView parentView = this.getView().getParentView();
        if(parentView != null){
            parentView.showSuccessNotification(ResManager.loadKDString("新增成功。", "QTAddPlugin_3", "wtc-wtte-formplugin"));
        }
        return null;
    }

    /***
     * 查询考勤档案与定额类型对应的定额明细生成配置
     */
    private QTLineDetailComponent msGet() {
        IDataModel model = this.getView().getModel();
        // The lookup uses the file's boid and person plus the quota type and generation start
        // date. Only the first returned component is used, and an empty result gives null.
        Long attFileBoId = (Long) ((DynamicObject)model.getValue("attfilebo")).get("boid");
        Long personId = (Long) ((DynamicObject)model.getValue("attfilebo")).get("attperson.id");
        Long qtTypeId = (Long) ((DynamicObject)model.getValue("qttype")).getPkValue();
        Date genStartDate = (Date)model.getValue("genstartdate");

        // Any failure is logged and rethrown as a business exception with a service-interrupted
        // message. Callers therefore get a component, null, or that exception.
        try {
            QTLineDetailComponent arg = new QTLineDetailComponent();
            arg.setAttPersonId(personId);
            arg.setAttFileBoId(attFileBoId);
            arg.setQtTypeId(qtTypeId);
            arg.setGenStartDate(genStartDate);
            List<QTLineDetailComponent> comList = QuotaImportHelper.queryLineDetailComponent(Collections.singletonList(arg));
            return comList.stream().findFirst().orElse(null);
        } catch (Exception exp) {
            log.error("call qt real time gen service fail:", exp);
            throw new KDBizException(ResManager.loadKDString("定额核算服务中断，请联系运维人员或稍后再试。", "QTAddPlugin_8", "wtc-wtte-formplugin"));
        }
    }

    private String genData() {
        // Wrapper that returns null on success or the error message from genLineDetailRealTime.
        String tips;
        tips = genLineDetailRealTime();
        return tips;
    }

    /***
     * 页面定额数量及考勤档案校验
     */
    public boolean checkValue() {
        // Null and zero share one message; a negative quantity passes this check.
        Object value = this.getModel().getValue("qtvalue");
        if (value == null){
            this.getView().showTipNotification(ResManager.loadKDString("新增定额明细时【定额数量】不可为0或空，请调整。", "QTAddPlugin_4", "wtc-wtte-formplugin"));
            return false;
        }
        BigDecimal qtvalue = (BigDecimal)value;
        // compareTo is used rather than equals so that 0.00 also counts as zero, since equals also
        // compares scale.
        if (qtvalue.compareTo(new BigDecimal(0)) == 0){
            this.getView().showTipNotification(ResManager.loadKDString("新增定额明细时【定额数量】不可为0或空，请调整。", "QTAddPlugin_4", "wtc-wtte-formplugin"));
            return false;
        }

        DynamicObject attfileDy = (DynamicObject) this.getModel().getValue("attfilebo");
        // A missing file returns false without showing a message.
        if (attfileDy == null){
            return false;
        }
        // 考勤档案不能为已废弃状态的考勤档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id,number,usablestatus");
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        // Looks up the current version of the same file boid with no permission check and no
        // attendance status filter, limited to usable status -1. Any hit is reported as a
        // discarded file.
        attFileQueryParam.setBoId(attfileDy.getLong("boid"));
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (WTCCollections.isNotEmpty(attFileBoDyList)) {
            this.getView().showTipNotification(QuotaKDStringHelper.errorAttFileDiscard(attfileDy.getString("number")));
            return false;
        }
        // 考勤档案的考勤标签不能为停止考勤的标签
        DynamicObject[] tagArr = HR_BASE_SERVICE_HELPER.query("id",
                new QFilter[]{new QFilter("attendstatus", "=", AttStatusEnum.ATT_STOP.getCode())});
        Set<Long> stopTagSet =
                Arrays.stream(tagArr).map(dd -> dd.getLong("id")).collect(Collectors.toSet());

        // The file's tag id is tested against the set of stop-attendance tag ids loaded above.
        long attTagId = attfileDy.getLong("atttag.id");
        if (stopTagSet.contains(attTagId)) {
            this.getView().showTipNotification(
                    QuotaKDStringHelper.errorAttFileTag(attfileDy.getString("name"), attfileDy.getString("number")));
            return false;
        }

        return true;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        // The quota type list is limited to types usable by the chosen org; with no org the list
        // is not limited.
        if ("qttype".equals(propName)) {
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            Object org = this.getModel().getValue("org");
            if (org != null){
                listShowParameter.setUseOrgId( ((DynamicObject)org).getLong("id"));
            }
        }else if ("org".equals(propName)){
            // The org list is limited to orgs the user may access for wtp_qtlinedetail in app
            // wtte, unless the user has permission on all orgs.
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtp_qtlinedetail");
            if (allPermOrgs.hasAllOrgPerm() == false) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                beforeF7SelectEvent.addCustomQFilter(orgFilter);
            }
        }else if ("attfilebo".equals(propName)) {
            // The file list gets the view-permission filter on attfileid when one exists, and its
            // tree is set to the permitted files.
            QFilter authQFilter = QTViewHelper.getF7ViewAuthQFilter("attfileid");
            if (authQFilter != null) {
                beforeF7SelectEvent.addCustomQFilter(authQFilter);
            }
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            QTViewHelper.setAuthAttFileTree(listShowParameter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if ("org".equals(name)) {
            // erfile marks the change made by the Cancel branch of confirmCallBack when it
            // restores the old org; it is removed here so the restore does not ask again.
            if (HRStringUtils.isNotEmpty(this.getPageCache().get("erfile")))
            {
                this.getPageCache().remove("erfile");
                return;
            }
            // The new org is already set when the question is shown; the old pk is cached so
            // Cancel can put it back.
            this.getView().showConfirm(AttSettleKDString.getChangeOrgTips(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("org"));

            Object oldValue = args.getChangeSet()[0].getOldValue();
            if (oldValue != null){
                this.getPageCache().put("oldValue", String.valueOf(((DynamicObject)oldValue).getPkValue()));
            }
            return;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if ("org".equals(callBackId)) {
            // Yes keeps the new org and clears the fields that depend on it. Otherwise erfile is
            // set before org is set back to the cached pk string, so the resulting propertyChanged
            // is skipped.
            if (event.getResult() == MessageBoxResult.Yes) {
                clearData();
            } else {
                this.getPageCache().put("erfile", "true");
                this.getModel().setValue("org", this.getPageCache().get("oldValue"));

            }
        }
    }

    private void clearData(){
        // Clears quota type, file, quantity and both start dates; useenddate and isdpconvert keep
        // their values.
        this.getModel().setValue("qttype", null);
        this.getModel().setValue("attfilebo", null);
        this.getModel().setValue("qtvalue", null);
        this.getModel().setValue("genstartdate", null);
        this.getModel().setValue("usestartdate", null);
        this.getView().updateView();
    }
}
