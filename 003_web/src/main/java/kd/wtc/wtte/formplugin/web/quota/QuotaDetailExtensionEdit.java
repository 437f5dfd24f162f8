/*
 * Lets a user pick one quota line detail for an attendance file and quota type, either on the form
 * or through import, and copies that detail's period and date fields onto the record. On the form,
 * registerListener hooks the org, attendance-file and detail pickers. beforeF7Select narrows each
 * lookup: by permission, or for the detail by file, type, date window, scope, source, status and
 * org. closedCallBack copies the chosen detail into the model, and setDetailView then builds its
 * display label. propertyChanged clears the chosen detail whenever a field that decides which
 * details qualify changes. afterImportData applies the same source and org rules to imported rows
 * and fills the same fields from the loaded detail.
 */
package kd.wtc.wtte.formplugin.web.quota;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.AbstractFormView;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.common.enums.qt.QTDetailScopeEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 定额扩展编辑页
 * </p>
 */
public class QuotaDetailExtensionEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Import accepts a detail number only if it is "QU-" followed by exactly 13 uppercase letters
     * or digits; the anchors make find() require a full match, so a 12-character tail or a
     * lowercase letter fails.
     */
    Pattern pattern = Pattern.compile("^QU-([A-Z0-9]{13})$");

    private static final Log log = WTCLogFactory.getLog(QuotaDetailExtensionEdit.class);

    /**
     * Fields that decide which details qualify; propertyChanged clears the selected detail when
     * any of them changes, so a detail picked under old criteria cannot stay on the record.
     */
    public static final List<String> DETAIL_QURY_PROP = new ArrayList<String>() {
        {
            add("attfileid");
            add("qttypeid");
            add("qtdetailscope");
            add("queryyear");
            add("querymonth");
            add("org");
        }
    };

    /**
     * Allowed detail source codes; both the detail picker filter and the import check read this
     * list, so the two paths accept the same sources.
     */
    private static List<String> sources = Lists.newArrayListWithExpectedSize(3);

    static {
        sources.add("DT-000");
        sources.add("DT-002");
        sources.add("DT-005");
    }


    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // A new record gets its default org here; the detail picker later filters on that org.
        setOrgId();
    }


    @Override
    public void afterBindData(EventObject eventObject) {
        // getLong yields 0 when no detail is linked, and in that case setDetailView receives null
        // and only rebuilds the label from the dates already in the model.
        long detailId = (long)getModel().getDataEntity().getLong("qtdetailid.id");
        DynamicObject dy = null;
        if (detailId != 0) {
            dy = (DynamicObject)getModel().getDataEntity().getDynamicObject("qtdetailid");
        }
        setDetailView(dy);
        String genType = getModel().getDataEntity().getString("qttypeid.gentype");
        // Generation type "A" shows the year field; any other value shows the month field.
        setViewModfyYear(HRStringUtils.equals("A", genType));
        Map<String, String> promptMap = WTCFormUtils.getPromptMap(getView());
        // The label's tips are hidden and its text is replaced with the prompt text that
        // WTCFormUtils.getPromptMap returns for the same key.
        Control control = getView().getControl("labelap52");
        if (control instanceof TipsSupport){
            ((TipsSupport) control).hideTips();
            ((Label) control).setText(promptMap.get("labelap52"));
        }

        // setDetailView can write qtdetailid through setValue; clearing the changed flag keeps the
        // act of opening the form from counting as an edit.
        getModel().setDataChanged(false);
        super.afterBindData(eventObject);

    }

    /**
     * The SELECT_ORG_ID custom parameter, a numeric string, takes priority; without it, the org
     * comes from the user's permitted org for this form in the "wtte" app. A non-numeric value
     * makes Long.parseLong throw.
     */
    private void setOrgId(){
        FormShowParameter showParameter = (FormShowParameter)this.getView().getFormShowParameter();
        String select_org_id = (String)this.getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        long orgId;
        if (HRStringUtils.isNotEmpty(select_org_id)) {
            orgId = Long.parseLong(select_org_id);
        } else {
            orgId = HRAuthService.getInstance().getUserHasPerOrgId(showParameter.getFormId(), "wtte");
        }

        this.getView().getModel().setValue("org", orgId);
    }

    /**
     * 注册字段监听器
     */
    @Override
    public void registerListener(EventObject eventObject) {
        // The form registers itself as the before-F7 listener for three pickers, skipping any
        // control the view lacks; beforeF7Select then dispatches on the property name.
        BasedataEdit org = (BasedataEdit)getView().getControl("org");
        if (!HRObjectUtils.isEmpty(org)) {
            org.addBeforeF7SelectListener(this);
        }

        BasedataEdit attfilebo = (BasedataEdit)getView().getControl("attfileid");
        if (!HRObjectUtils.isEmpty(attfilebo)) {
            attfilebo.addBeforeF7SelectListener(this);
        }

        BasedataEdit qtDetail = (BasedataEdit)getView().getControl("qtdetailid");
        if (!HRObjectUtils.isEmpty(qtDetail)) {
            qtDetail.addBeforeF7SelectListener(this);
        }

    }

    /**
     * 字段点击事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName =beforeF7SelectEvent.getProperty().getName();

        if ("org".equals(propName)){
            // The org picker is limited to the permitted org ids unless the user has permission
            // for all orgs.
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtte_qtdetailextension");
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                beforeF7SelectEvent.addCustomQFilter(orgFilter);
            }
        }else if ("attfileid".equals(propName)){

            // The attendance-file picker gets the data-rule filter for the current user and app,
            // allows only a single selection, and has file org permission applied to its list
            // parameters.
            QFilter qFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), AppMetadataCache.getAppInfo("wtte").getId(),
                    "wtte_qtdetailextension", "attfileid", "47150e89000000ac", null);
            ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(), "wtte_qtdetailextension", "wtte");
        } else if ("qtdetailid".equals(propName)){
            // The detail picker needs its prerequisites in this order: attendance file, then quota
            // type, then the year or month date; the first one missing shows an error and cancels
            // the picker.
            Long attFileBoid = (Long)this.getModel().getDataEntity().getLong("attfileid.boid");
            if (attFileBoid.longValue() == 0L) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择人员信息。", "QuotaDetailMdfyEdit_0", "wtc-wtte-formplugin"));
                beforeF7SelectEvent.setCancel( true);
                return;
            } else {
                DynamicObject qttype = (DynamicObject)this.getModel().getDataEntity().getDynamicObject("qttypeid");
                if (qttype == null || qttype.getLong("id") == 0L) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择定额类型。", "QuotaDetailMdfyEdit_1", "wtc-wtte-formplugin"));
                    beforeF7SelectEvent.setCancel( true);
                    return;
                } else {
                    String qtdetailscope = (String)this.getModel().getDataEntity().getString("qtdetailscope");
                    QFilter qFilter = new QFilter("attfilebo", "in", attFileBoid);
                    qFilter.and(new QFilter("qttype", "=", qttype.getLong("id")));
                    String genType = qttype.getString("gentype");

                    Date endDay;
                    Date startDay;

                    // The date window is the whole year of queryyear for generation type "A",
                    // otherwise the whole month of querymonth; for example, a querymonth in March
                    // gives the first and last day of March.
                    if ("A".equals(genType)) {
                        Date day = (Date)this.getModel().getDataEntity().getDate("queryyear");
                        if (day == null) {
                            this.getView().showErrorNotification(ResManager.loadKDString("请先选择日期。", "QuotaDetailMdfyEdit_2", "wtc-wtte-formplugin"));
                            beforeF7SelectEvent.setCancel( true);
                            return;
                        }

                        endDay = (Date)WTCDateUtils.getEndDayOfYear(day);
                        startDay = (Date)WTCDateUtils.getBeginDayOfYear(day);
                    } else {
                        Date day = (Date)this.getModel().getDataEntity().getDate("querymonth");
                        if (day == null) {
                            this.getView().showErrorNotification(ResManager.loadKDString("请先选择日期。", "QuotaDetailMdfyEdit_2", "wtc-wtte-formplugin"));
                            beforeF7SelectEvent.setCancel( true);
                            return;
                        }

                        endDay = (Date)WTCDateUtils.getEndDayOfMonth(day);
                        startDay = (Date)WTCDateUtils.getBeginDayOfMonth(day);
                    }

                    // This is an overlap test: a detail range qualifies when its start is on or
                    // before the window end and its end is on or after the window start. With a
                    // March window, a generation range from mid-February to early March qualifies.
                    // A scope matching neither code adds no date filter.
                    if (QTDetailScopeEnum.DETAIL_GENSCOPE.getCode().equals(qtdetailscope)) {
                        qFilter.and(new QFilter("genstartdate", "<=", endDay));
                        qFilter.and(new QFilter("genenddate", ">=", startDay));
                    } else if (QTDetailScopeEnum.DETAIL_USESCOPE.getCode().equals(qtdetailscope)) {
                        qFilter.and(new QFilter("usestartdate", "<=", endDay));
                        qFilter.and(new QFilter("useenddate", ">=", startDay));
                    }
                    // The picker shows only details whose source is in the allowed list, whose
                    // busstatus is "0", and whose org is the form's org.
                    qFilter.and(new QFilter("source", "in", this.sources));

                    qFilter.and(new QFilter("busstatus", "=", "0"));
                    
                    long orgId = this.getModel().getDataEntity().getLong("org.id");
                    qFilter.and(new QFilter("org", "=", orgId));

                    ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                    listShowParameter.setMultiSelect(false);
                    beforeF7SelectEvent.getCustomQFilters().add(qFilter);
                    // The "detail" action id routes the picker's result to closedCallBack.
                    listShowParameter.setCloseCallBack(new CloseCallBack(this, "detail"));
                }
            }
        }
    }


    /**
     * 关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Only the "detail" action is handled; a null or empty result, for example when the picker
        // is closed, leaves the model unchanged.
        if ("detail".equals(actionId)) {
            if (null==closedCallBackEvent.getReturnData()){
                return;
            }
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            //返回值可能为空(点×关闭、点取消按钮、异常)
            if (returnData == null || returnData.isEmpty()) {
                return;
            }

            //直接获取第一行数据
            Object detailId = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).findFirst().get();
            DynamicObject detail = QTLineDetailDBService.lineDetailDao.loadSingle(detailId);
            // These values must be set before setDetailView runs, because it reads the generation
            // and use dates from the model to build the label.
            getModel().setValue("periodcircleid", detail.get("periodcircleid.id"));
            getModel().setValue("periodnum", detail.get("periodnum"));
            getModel().setValue("source", detail.get("source"));
            getModel().setValue("crossday", detail.get("genvalueid.crossenddate"));
            getModel().setValue("genstartdate", detail.get("genstartdate"));
            getModel().setValue("genenddate", detail.get("genenddate"));
            getModel().setValue("usestartdate", detail.get("usestartdate"));
            getModel().setValue("useenddate", detail.get("useenddate"));
            setDetailView(detail);
            getModel().updateCache();
        }

    }

    /**
     * 拼接定额明细显示样式
     *
     * @param detail 选中的定额明细，可为空
     */
    private void setDetailView(DynamicObject detail){
        // Builds the label as the type name, a space, the scope name, then the start and end dates
        // of the scope's range, each formatted yyyy.MM.dd and joined by "-".
        String qtdetailscope  =  (String) getModel().getDataEntity().getString("qtdetailscope");
        String qtTypeName =  (String) getModel().getDataEntity().getString("qttypeid.name");
        StringBuilder name = new StringBuilder();

        Date startDate = (Date) getModel().getValue("genstartdate");
        Date endDate = (Date) getModel().getValue("genenddate");
        Date useStartDate = (Date) getModel().getValue("usestartdate");
        Date useEndDate = (Date) getModel().getValue("useenddate");
        // With no generation start date, the method returns before linking any detail or sending
        // any label, so a null detail leaves the control as it was.
        if (startDate == null) {
            return;
        }

        if (detail!=null){
            getModel().setValue("qtdetailid", detail.get("id"));
        }

        if (!HRStringUtils.isEmpty(qtTypeName)) {
            name.append(qtTypeName);
            name.append(' ');
        }

        // The scope text appears only when a type name exists and the scope code resolves; the
        // generation scope uses the generation dates, and the use scope uses the use dates.
        if (!HRStringUtils.isEmpty(qtTypeName) && QTDetailScopeEnum.getCode(qtdetailscope)!=null){
            String nameStr = QTDetailScopeEnum.getCode(qtdetailscope).load();
            name.append(nameStr);
        }

        if (QTDetailScopeEnum.DETAIL_GENSCOPE == QTDetailScopeEnum.getCode(qtdetailscope)){
            String startDay = WTCDateUtils.date2Str(startDate, "yyyy.MM.dd");
            String endDay = WTCDateUtils.date2Str(endDate, "yyyy.MM.dd");
            name.append(startDay).append('-').append(endDay);
        }else if (QTDetailScopeEnum.DETAIL_USESCOPE == QTDetailScopeEnum.getCode(qtdetailscope)){
            String startDay = WTCDateUtils.date2Str(useStartDate, "yyyy.MM.dd");
            String endDay = WTCDateUtils.date2Str(useEndDate, "yyyy.MM.dd");
            name.append(startDay).append('-').append(endDay);
        }

        IClientViewProxy clientProxy = (IClientViewProxy)((AbstractFormView)this.getView()).getClientProxy();
        // The composed text goes to the client as the qtdetailid control's displayed value,
        // filling the first three slots and leaving the last two empty.
        clientProxy.setEntryProperty("qtdetailid", "v", new Object[]{name,name,name,"",""});
    }

    /**
     * 字段变化事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // A quota type change switches between the year and month inputs so that the right date is
        // required for the next detail lookup.
        if (HRStringUtils.equals("qttypeid", name)) {
            String genType = (String)getModel().getDataEntity().getString("qttypeid.gentype");
            setViewModfyYear(HRStringUtils.equals( "A", genType));
        }

        if (DETAIL_QURY_PROP.contains(name)){
            // The model value and the client display are both cleared, because the label was set
            // directly on the client in setDetailView.
            getModel().setValue("qtdetailid", null);
            IClientViewProxy clientProxy = (IClientViewProxy)((AbstractFormView)this.getView()).getClientProxy();
            clientProxy.setEntryProperty("qtdetailid", "v", new Object[]{"", "", "", "",""});
        }
    }

    /**
     * Restricts the delaymethod combo to one option driven by delayusedate: "A" offers option A,
     * and any other value offers option B. It then writes delayusedate's value into delaymethod
     * and refreshes the control.
     */
    private void delayMethodViwUpdate() {
        String delayDate = (String)getModel().getDataEntity().getString("delayusedate");
        List<ComboItem> items = new ArrayList<>();
        ComboEdit dataTypeEdit = (ComboEdit)getView().getControl("delaymethod");
        if (HRStringUtils.equals("A", delayDate)) {
            String methodName = ResManager.loadKDString("向过去调整", "QuotaDetailExtensionEdit_1", "wtc-wtte-formplugin");
            items.add(new ComboItem(new LocaleString(methodName), "A"));
        } else {
            String methodName = ResManager.loadKDString("向未来调整", "QuotaDetailExtensionEdit_2", "wtc-wtte-formplugin");
            items.add(new ComboItem(new LocaleString(methodName), "B"));
        }
        dataTypeEdit.setComboItems(items);
        getModel().setValue("delaymethod", delayDate);
        getView().updateView("delaymethod");
    }

    /**
     * Exactly one of the year and month fields is visible, and only the visible one is mandatory.
     */
    private void setViewModfyYear(boolean isModfyYear) {
        if (isModfyYear) {
            getView().setVisible(Boolean.TRUE, new String[]{"queryyear"});
            getView().setVisible(Boolean.FALSE, new String[]{"querymonth"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"queryyear"});
            getView().setVisible(Boolean.TRUE, new String[]{"querymonth"});
        }
        DateEdit modfyyear = (DateEdit)getView().getControl("queryyear");
        modfyyear.setMustInput(isModfyYear);
        DateEdit modfymonth = (DateEdit)getView().getControl("querymonth");
        modfymonth.setMustInput(!isModfyYear);
    }

    /**
     * Checks the imported row in this order: file present, file not discarded (usablestatus "-1"),
     * quota type present, detail number present and well-formed, scope present. The first check
     * that fails adds a cancel message and stops the import of that row.
     */
    public void afterImportData(ImportDataEventArgs importData){
        BillModel billModel = (BillModel)importData.getSource();
        DynamicObject dynamicObject = billModel.getDataEntity(true);
        Long attFileBoid = dynamicObject.getLong("attfileid.boid");
        Long qtTypleId = dynamicObject.getLong("qttypeid.id");
        String qtdetailscope  =  dynamicObject.getString("qtdetailscope");
        String detailNum = dynamicObject.getString("detailnum");//定额明细编码

        if (attFileBoid==null){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.attFileIsEmpty());
            importData.setCancel(true);
            return;
        }

        if ("-1".equals(dynamicObject.getString("attfileid.usablestatus"))){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.errorAttFileDiscard(dynamicObject.getString("attfileid.number")));
            importData.setCancel(true);
            return;
        }
        
        if (qtTypleId==null){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtTypleIsEmpty());
            importData.setCancel(true);
            return;
        }


        if (detailNum==null){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.detailNumIsEmpty());
            importData.setCancel(true);
            return;
        }

        Matcher matcher = pattern.matcher(detailNum);
        if (!matcher.find()){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.detailNumIsError(detailNum));
            importData.setCancel(true);
            return;
        }

        if (StringUtils.isEmpty(qtdetailscope)){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }
        
        

        // The number is converted to an id, and the pool for this file and type is loaded, limited
        // to that id and busstatus "0"; an empty pool or an empty detail list cancels with the
        // same missing-detail message.
        Long detailId = QTLineDetailNumHelper.convertId(detailNum);
        QFilter qFilter = new QFilter("id", "=", detailId);
        qFilter.and(new QFilter("busstatus", "=", "0"));
        List<QTPool> qtPools= QTLineDetailDBService.loadPoolBatch(Collections.singletonList(attFileBoid), Collections.singletonList(qtTypleId), qFilter);

        if (CollectionUtils.isEmpty(qtPools)){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }

        QTPool qtPool = qtPools.get(0);
        if (CollectionUtils.isEmpty(qtPool.getLineDetailList())){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>)qtPool.getLineDetailList().stream().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(qtLineDetails)){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }
        QTLineDetail qtLineDetail = qtLineDetails.get(0);

        StringBuilder dateName = new StringBuilder();
        // The detail's source must be in the same list the picker filter uses.
        if (!this.sources.contains(qtLineDetail.getSource())){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.sourceTyple());
            importData.setCancel(true);
            return;
        }

        // The detail must belong to the org on the imported row; a mismatch cancels the row.
        Long orgId = dynamicObject.getLong("org.id");
        if (!orgId.equals(qtLineDetail.getOrgId())){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.autDetail());
            importData.setCancel(true);
            return;
        }
        Date queryDate;
        // A generation scope takes the generation start date; every other scope takes the use
        // start date.
        if (QTDetailScopeEnum.DETAIL_GENSCOPE == QTDetailScopeEnum.getCode(qtdetailscope)){
            queryDate = qtLineDetail.getGenStartDate();
            String startDay = WTCDateUtils.date2Str(qtLineDetail.getGenStartDate(), "yyyy.MM.dd");
            String endDay = WTCDateUtils.date2Str(qtLineDetail.getGenEndDate(), "yyyy.MM.dd");
            dateName.append(startDay).append('-').append(endDay);
        }else{
            queryDate = qtLineDetail.getUseStartDate();
            String startDay = WTCDateUtils.date2Str(qtLineDetail.getUseStartDate(), "yyyy.MM.dd");
            String endDay = WTCDateUtils.date2Str(qtLineDetail.getUseEndDate(), "yyyy.MM.dd");
            dateName.append(startDay).append('-').append(endDay);
        }


        // The start date goes into queryyear or querymonth by generation type, so the same year or
        // month field the picker reads is filled for the imported row.
        String genType = dynamicObject.getString("qttypeid.gentype");
        if (!"A".equals(genType)) {
            dynamicObject.set("querymonth", queryDate);
        }else{
            dynamicObject.set("queryyear", queryDate);
        }


        // References are set as empty objects carrying only their id.
        DynamicObject emptyQTObj = QTLineDetailDBService.lineDetailDao.generateEmptyDynamicObject();
        emptyQTObj.set("id", qtLineDetail.getId());
        dynamicObject.set("qtdetailid", emptyQTObj);

        // The period cycle reference points to the wtbd_cycset entity, using the detail's cycle
        // id.
        HRBaseServiceHelper cycServiceHelper = new HRBaseServiceHelper("wtbd_cycset");
        DynamicObject emptyTypleObj = cycServiceHelper.generateEmptyDynamicObject();
        emptyTypleObj.set("id", qtLineDetail.getpCycleId());
        dynamicObject.set("periodcircleid", emptyTypleObj);

        // These assignments mirror closedCallBack, so imported rows hold the same fields as rows
        // picked on the form.
        dynamicObject.set("periodnum", qtLineDetail.getPeriodNum());

        dynamicObject.set("source", qtLineDetail.getSource() );
        dynamicObject.set("crossday",qtLineDetail.getCrossEnddate());
        dynamicObject.set("genstartdate", qtLineDetail.getGenStartDate());
        dynamicObject.set("genenddate", qtLineDetail.getGenEndDate());
        dynamicObject.set("usestartdate", qtLineDetail.getUseStartDate());
        dynamicObject.set("useenddate", qtLineDetail.getUseEndDate());

    }


}
