/*
 * Runs the edit form of a quota carry-over adjustment bill, whose entry qtdetailcdrecd holds one
 * quota detail row. Lookups for the organisation, attendance file, quota detail and three
 * attendance item fields all route to beforeF7Select, which builds each filter from the bill's
 * current values. Picking a detail returns through closedCallBack under action "detail", which
 * copies the record into the entry and sets bsed from its use end date. Property changes show,
 * hide, require and clear field groups by cdmode, cdtype and three delay switches. The scd*
 * display fields mirror stored values: zero becomes null on load, and null becomes zero again
 * before save.
 */
package kd.wtc.wtte.formplugin.web.quota;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.userconfig.GridConfigDAO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.common.enums.QtTypeUnitEnum;
import kd.wtc.wtte.common.enums.qt.QTDetailScopeEnum;

/**
 * 定额结转调整单【编辑页面插件】
 */
public class QTDetailCarryAjEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 考勤档案dao
     */
    public static final HRBaseServiceHelper attFileDao = new HRBaseServiceHelper("wtp_attfilebase");
    /**
     * 需要保留的字段
     */
    private static final Set<String> SET = Sets.newHashSetWithExpectedSize(16);

    static {
        // The keys added here are the only entry columns setDefalutEntryShow leaves visible when
        // it first writes the grid configuration; a new column must be listed here to be shown by
        // default.
        SET.add("qtdetailid");
        SET.add("attfilepersonnum");
        SET.add("detailorg");
        SET.add("adminorg");
        SET.add("detailposition");
        SET.add("qttype");
        SET.add("qttypeunit");
        SET.add("usablevalue");
        SET.add("genstartdate");
        SET.add("genenddate");
        SET.add("usestartdate");
        SET.add("useenddate");
        SET.add("source");
    }

    /**
     * Allowed values of a quota detail's source field: the qtdetailidview lookup only offers
     * details whose source is one of the three codes added below.
     */
    private static List<String> sources = Lists.newArrayListWithExpectedSize(3);
    /**
     * Property names whose change makes propertyChanged delete the entry row and clear the three
     * attendance item fields, because the detail and items were picked under the old criteria.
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

    static {
        sources.add("DT-000");
        sources.add("DT-002");
        sources.add("DT-005");
    }

    private static final String ATTFILEVID_NAME = "attfilevid.name";
    /**
     * 调整定额结转记录实体
     */
    private static final String QTDETAILCDRECD = "qtdetailcdrecd";

    /***
     * 考勤项目过滤信息1
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] ctrlArr1;
    /***
     * 考勤项目过滤信息2
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] ctrlArr2;
    /***
     * 考勤项目过滤信息3
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] ctrlArr3;

    static {
        // beforeDoOperation picks one of these arrays by cdmode and passes it to
        // QTAttItemFilterUtils.checkFirstBSED: "A" uses ctrlArr1 (pastduration), "B" uses ctrlArr2
        // (cdduration and cdpastduration), and any other value uses ctrlArr3 (cdduration). These
        // are the same duration fields changeView4CDMode makes mandatory for each mode.
        ctrlArr1 = new QTAttItemFilterUtils.QTControlInfo[1];
        String name = ResManager.loadKDString("过期时长", "QTCarryDownEdit_4", "wtc-wtp-formplugin",
                new Object[0]);
        ctrlArr1[0] = new QTAttItemFilterUtils.QTControlInfo("pastduration", name);
        ctrlArr2 = new QTAttItemFilterUtils.QTControlInfo[2];
        String name1 = ResManager.loadKDString("结转时长", "QTCarryDownEdit_5", "wtc-wtp-formplugin",
                new Object[0]);
        ctrlArr2[0] = new QTAttItemFilterUtils.QTControlInfo("cdduration", name1);
        String name2 = ResManager.loadKDString("过期时长", "QTCarryDownEdit_6", "wtc-wtp-formplugin",
                new Object[0]);
        ctrlArr2[1] = new QTAttItemFilterUtils.QTControlInfo("cdpastduration", name2);
        ctrlArr3 = new QTAttItemFilterUtils.QTControlInfo[1];
        // ctrlArr3 reuses the label name1 because its only entry is the same cdduration field as
        // ctrlArr2[0].
        ctrlArr3[0] = new QTAttItemFilterUtils.QTControlInfo("cdduration", name1);
    }


    /**
     * Written into the switches cdsdelay, cdvdelay and cdedelay whenever their fields are hidden,
     * so a hidden switch reads back as false in afterBindData and propertyChanged.
     */
    private static final String false_str = "0";

    /**
     * Each of the six hooked fields sends its lookup to beforeF7Select, which branches on the
     * property name. The three attendance item controls are cast and hooked without a check, so
     * they must exist on the form. The org, attfileid and qtdetailidview controls are hooked only
     * when the view returns one.
     */
    @Override
    public void registerListener(EventObject e) {
        // 注册F7选择事件
        ((BasedataEdit) getControl("pastduration")).addBeforeF7SelectListener(this);
        ((BasedataEdit) getControl("cdduration")).addBeforeF7SelectListener(this);
        ((BasedataEdit) getControl("cdpastduration")).addBeforeF7SelectListener(this);

        BasedataEdit org = getView().getControl("org");
        if (!HRObjectUtils.isEmpty(org)) {
            org.addBeforeF7SelectListener(this);
        }

        BasedataEdit attfilebo = getView().getControl("attfileid");
        if (!HRObjectUtils.isEmpty(attfilebo)) {
            attfilebo.addBeforeF7SelectListener(this);
        }
        BasedataEdit qtDetail = getView().getControl("qtdetailidview");
        if (!HRObjectUtils.isEmpty(qtDetail)) {
            qtDetail.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Copies each stored value into its scd* display field, turning zero into null so an unset
        // value shows blank. For example, cdsdelayvalue 0 gives scdsdelayvalue null and 3 gives 3.
        // beforeDoOperation writes the scd* fields back, null becoming zero.
        int cdsDelayValue = (int) getModel().getDataEntity().getInt("cdsdelayvalue");
        getModel().setValue("scdsdelayvalue", cdsDelayValue == 0 ? null : cdsDelayValue);
        int cdeDelayValue = (int) getModel().getDataEntity().getInt("cdedelayvalue");
        getModel().setValue("scdedelayvalue", cdeDelayValue == 0 ? null : cdeDelayValue);
        BigDecimal cdValue = getModel().getDataEntity().getBigDecimal("cdvalue");
        getModel().setValue("scdvalue", CheckUtils.isZero(cdValue) ? null : cdValue);

        BigDecimal scdVdelayValue = getModel().getDataEntity().getBigDecimal("cdvdelayvalue");
        getModel().setValue("scdvdelayvalue", CheckUtils.isZero(scdVdelayValue) ? null : scdVdelayValue);

        getModel().getDataEntity().getDynamicObjectCollection(QTDETAILCDRECD);
        // A quota type generated by year (gentype "A") queries by queryyear; any other gentype,
        // including none, queries by querymonth.
        String genType = getModel().getDataEntity().getString("qttypeid.gentype");
        setViewModfyYear(HRStringUtils.equals("A", genType));
    }

    /**
     * Used only by afterCreateNewData. A SELECT_ORG_ID custom parameter from the opener wins and
     * must parse as a long. Otherwise the org comes from HRAuthService, as one the user holds
     * permission on for this form in app wtte.
     */
    private void setOrgId() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        String select_org_id = (String) getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        long orgId;
        if (HRStringUtils.isNotEmpty(select_org_id)) {
            orgId = Long.parseLong(select_org_id);
        } else {
            orgId = HRAuthService.getInstance().getUserHasPerOrgId(showParameter.getFormId(), "wtte");
        }
        getView().getModel().setValue("org", orgId);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // "detail" is the callback id that beforeF7Select puts on the qtdetailidview lookup, so
        // only closing that list reaches this branch.
        String actionId = closedCallBackEvent.getActionId();
        if ("detail".equals(actionId)) {
            if (null == closedCallBackEvent.getReturnData()) {
                //点击返回
                return;
            }
            //调整明细
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            // Only the first selected row is used; the lookup is set to single select, so there is
            // at most one.
            Object detailId = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).findFirst().get();
            // Reloads the full detail record by primary key, because the list row carries only the
            // key and the copy below needs amounts, dates and related references.
            DynamicObject detail = QTLineDetailDBService.lineDetailDao.loadSingle(detailId);

            // The entry keeps at most one row, and beforeDoOperation rejects more. An existing row
            // is overwritten in place with object references; otherwise a new row is created from
            // ids.
            DynamicObjectCollection dyList = getModel().getEntryEntity(QTDETAILCDRECD);
            if (!CollectionUtils.isEmpty(dyList)) {
                DynamicObject dynamicObject = dyList.get(0);
                dynamicObject.set("qtdetailid", detail);
                // The entry's version-style attendance file field takes the detail's attfileid,
                // and crossday comes from the detail's generation record
                // (genvalueid.crossenddate).
                dynamicObject.set("attfilevid", detail.get("attfileid"));
                dynamicObject.set("periodcircleid", detail.get("periodcircleid"));
                dynamicObject.set("source", detail.get("source"));
                dynamicObject.set("crossday", detail.get("genvalueid.crossenddate"));
                dynamicObject.set("qttype", detail.get("qttype"));
                dynamicObject.set("ownvalue", detail.getBigDecimal("ownvalue"));
                dynamicObject.set("usablevalue", detail.getBigDecimal("usablevalue"));
                dynamicObject.set("useodvalue", detail.getBigDecimal("useodvalue"));
                dynamicObject.set("freezevalue", detail.getBigDecimal("freezevalue"));
                dynamicObject.set("usedvalue", detail.getBigDecimal("usedvalue"));
                dynamicObject.set("canbeodvalue", detail.getBigDecimal("canbeodvalue"));
                dynamicObject.set("cdedvalue", detail.getBigDecimal("cdedvalue"));
                dynamicObject.set("pastvalue", detail.getBigDecimal("pastvalue"));
                //开始结束
                dynamicObject.set("genstartdate", detail.getDate("genstartdate"));
                dynamicObject.set("genenddate", detail.getDate("genenddate"));
                dynamicObject.set("usestartdate", detail.getDate("usestartdate"));
                dynamicObject.set("useenddate", detail.getDate("useenddate"));

                dynamicObject.set("periodnum", detail.getBigDecimal("periodnum"));
                //变更生效日期字段赋值
                this.getModel().setValue("bsed", detail.getDate("useenddate"));

            } else {
                // This branch fills a TableValueSetter with plain ids (getLong of "x.id") instead
                // of objects, then creates the row in one batch. Model init mode wraps the row
                // creation and the cache update.
                AbstractFormDataModel model = (AbstractFormDataModel) getModel();
                //表单插件初始化阶段
                model.beginInit();
                // addRow returns the setter, and the trailing 0 on each set below targets its
                // first and only row.
                TableValueSetter table = new TableValueSetter();
                TableValueSetter tableValueSetter = table.addRow();
                tableValueSetter.set("qtdetailid", detail.getLong("id"), 0);
                tableValueSetter.set("attfilevid", detail.getLong("attfileid.id"), 0);
                tableValueSetter.set("periodcircleid", detail.getLong("periodcircleid.id"), 0);
                tableValueSetter.set("source", detail.get("source"), 0);
                tableValueSetter.set("crossday", detail.get("genvalueid.crossenddate"), 0);
                tableValueSetter.set("qttype", detail.getLong("qttype.id"), 0);
                tableValueSetter.set("ownvalue", detail.getBigDecimal("ownvalue"), 0);
                tableValueSetter.set("usablevalue", detail.getBigDecimal("usablevalue"), 0);
                tableValueSetter.set("useodvalue", detail.getBigDecimal("useodvalue"), 0);
                tableValueSetter.set("freezevalue", detail.getBigDecimal("freezevalue"), 0);
                tableValueSetter.set("usedvalue", detail.getBigDecimal("usedvalue"), 0);
                tableValueSetter.set("canbeodvalue", detail.getBigDecimal("canbeodvalue"), 0);

                tableValueSetter.set("cdedvalue", detail.getBigDecimal("cdedvalue"), 0);
                tableValueSetter.set("pastvalue", detail.getBigDecimal("pastvalue"), 0);

                //开始结束
                tableValueSetter.set("genstartdate", detail.getDate("genstartdate"), 0);
                tableValueSetter.set("genenddate", detail.getDate("genenddate"), 0);
                tableValueSetter.set("usestartdate", detail.getDate("usestartdate"), 0);
                tableValueSetter.set("useenddate", detail.getDate("useenddate"), 0);
                tableValueSetter.set("periodnum", detail.getBigDecimal("periodnum"), 0);

                //变更生效日期字段赋值
                this.getModel().setValue("bsed", detail.getDate("useenddate"));

                model.batchCreateNewEntryRow(QTDETAILCDRECD, tableValueSetter);

                model.updateCache();
                //表单插件初始化阶段
                model.endInit();
            }
            getModel().getDataEntity().getDynamicObjectCollection(QTDETAILCDRECD);

            // afterBindData hides this panel on a new bill, so it appears only once a detail has
            // been picked. The refreshes push the panel and the changed entry to the client.
            getView().setVisible(Boolean.TRUE, "flexpanelap3");
            getView().updateView("flexpanelap3");
            getView().updateView(QTDETAILCDRECD);
            getModel().updateCache();
        }
    }

    /**
     * 是否按年进行调整
     *
     * @param isModfyYear
     */
    private void setViewModfyYear(boolean isModfyYear) {
        // Exactly one of queryyear and querymonth is visible and mandatory; beforeF7Select reads
        // the same one to build the period.
        if (isModfyYear) {
            //选择年，是按年
            getView().setVisible(Boolean.TRUE, "queryyear");
            getView().setVisible(Boolean.FALSE, "querymonth");
        } else {
            //选择月，是按月
            getView().setVisible(Boolean.FALSE, "queryyear");
            getView().setVisible(Boolean.TRUE, "querymonth");
        }
        DateEdit modfyyear = getView().getControl("queryyear");
        modfyyear.setMustInput(isModfyYear);

        DateEdit modfymonth = getView().getControl("querymonth");
        modfymonth.setMustInput(!isModfyYear);
    }

    @Override
    public void afterBindData(EventObject e) {
        // changeView4CDMode runs first because, when it hides the delay switches, it writes "0"
        // into them. The switch reads below then see false and hide the matching value and unit
        // fields. changeView4CDType runs last, after a hidden cdtype may have been cleared, so it
        // can hide both value and percent fields.
        changeView4CDMode();
        boolean cdsDelay = getModel().getDataEntity().getBoolean("cdsdelay");
        changeCDSDelayCTRLView(cdsDelay);
        boolean cdeDelay = getModel().getDataEntity().getBoolean("cdedelay");
        changeCDEDelayCTRLView(cdeDelay);
        boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
        changViewCDVMode(cdvDelay);
        changeView4CDType();
        //变更生效日期字段赋值
        DynamicObjectCollection dyList = getModel().getEntryEntity(QTDETAILCDRECD);
        if (!CollectionUtils.isEmpty(dyList)) {
            this.getModel().setValue("bsed", dyList.get(0).getDate("useenddate"));
        }
        // The label text comes from the form's prompt map under its own key "labelap6". The cast
        // to Label assumes a TipsSupport control with this key is a Label.
        Map<String, String> promptMap = WTCFormUtils.getPromptMap(getView());
        Control control = getView().getControl("labelap6");
        if (control instanceof TipsSupport) {
            TipsSupport tipsSupport = (TipsSupport) control;
            tipsSupport.hideTips(); // hide tips icon
            ((Label) control).setText(promptMap.get("labelap6"));
        }

        // The form must be opened with a BillShowParameter. For a new bill the detail panel stays
        // hidden until closedCallBack shows it.
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // 单据操作状态
        BillOperationStatus billStatus = formShowParameter.getBillStatus();
        if (BillOperationStatus.ADDNEW.equals(billStatus)) {
            getView().setVisible(Boolean.FALSE, "flexpanelap3");
            getView().updateView("flexpanelap3");
        }

        // The view setup above calls setValue (bsed, delay switches, cleared fields), so the
        // loaded bill is marked unchanged again to count as unmodified.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        // The three attendance item lookups need bsed, which is set only once a quota detail has
        // been chosen; without it the lookup is cancelled with a message. The item filter comes
        // from QTAttItemFilterUtils for that date. When the quota type has a unit, it is narrowed
        // to items whose unit matches, as mapped by QtTypeUnitEnum.getAttItemUnit.
        if ("pastduration".equals(propName) || "cdduration".equals(propName) || "cdpastduration".equals(propName)) {
            Date startDate = (Date) getModel().getDataEntity().getDate("bsed");
            if (startDate == null) {
                getView().showErrorNotification(ResManager.loadKDString("请选择定额明细记录。", "QTDetailCarryAjEdit_0",
                        "wtc-wtte-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // 设置考勤项目F7的过滤条件，并按定额类型的单位过滤
            QFilter qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(startDate);
            String path = "qttypeid.unit";
            String unit = getModel().getDataEntity().getString(path);
            if (unit != null) {
                qFilter.and("unit", "=", QtTypeUnitEnum.getAttItemUnit(unit));
            }
            // setCustomQFilters replaces the lookup's custom filter list with this single filter.
            beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
        }

        // An org filter is added only when the user lacks permission on all orgs; with full
        // permission the list is unfiltered.
        if ("org".equals(propName)) {
            // 组织根据数据权限过滤
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtte_qtdetailcarryaj");
            if (!allPermOrgs.hasAllOrgPerm()) {
                //有部分组织权限
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                beforeF7SelectEvent.addCustomQFilter(orgFilter);
            }
        } else if ("attfileid".equals(propName)){
            // 权限控制
            QFilter qFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), AppMetadataCache.getAppInfo("wtte").getId(), "wtte_qtdetailcarryaj", "attfileid", "47150e89000000ac", null);
            // The data rule filter comes from HRCSMServiceImpl for the current user, app wtte and
            // this form's attfileid property. The lookup is made single select, and
            // AttFileQueryServiceImpl then applies org permission to the same show parameter.
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(), "wtte_qtdetailcarryaj", "wtte");

        }  else if ("qtdetailidview".equals(propName)) {
            // getLong returns 0 when no attendance file is chosen, so a zero boid means no person
            // yet; the quota type and query date checks below follow the same pattern.
            Long attFileBoid = (Long) getModel().getDataEntity().getLong("attfileid.boid");
            if (attFileBoid == 0L) {//未指定人员
                getView().showErrorNotification(ResManager.loadKDString("请先选择人员信息。", "QTDetailCarryAjEdit_1",
                        "wtc-wtte-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            DynamicObject qttype = getModel().getDataEntity().getDynamicObject("qttypeid");
            if (qttype == null || qttype.getLong("id") == 0L) {//未指定定额类型
                getView().showErrorNotification(ResManager.loadKDString("请先选择定额类型。", "QTDetailCarryAjEdit_2",
                        "wtc-wtte-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            //已经选择条件开始过滤 条件,按人员 走过滤
            String qtdetailscope = getModel().getDataEntity().getString("qtdetailscope");
            // The base filter matches details of the same person (by boid, so any file version),
            // the same quota type and busstatus "0".
            QFilter qFilter = new QFilter("attfilebo", "=", attFileBoid);
            qFilter.and(new QFilter("qttype", "=", qttype.getLong("id")));
            qFilter.and(new QFilter("busstatus", "=", "0"));
            //按年; 按月
            String genType = qttype.getString("gentype");
            Date endDay;
            Date startDay;
            // The period is the whole year or month around the chosen day. For example, any day in
            // a month gives that month's first and last day as startDay and endDay.
            if ("A".equals(genType)) {
                Date day = getModel().getDataEntity().getDate("queryyear");
                if (day == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请先选择日期。", "QTDetailCarryAjEdit_3",
                            "wtc-wtte-formplugin"));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                endDay = WTCDateUtils.getEndDayOfYear(day);
                startDay = WTCDateUtils.getBeginDayOfYear(day);
            } else {
                Date day = getModel().getDataEntity().getDate("querymonth");
                if (day == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请先选择日期。", "QTDetailCarryAjEdit_3",
                            "wtc-wtte-formplugin"));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                endDay = WTCDateUtils.getEndDayOfMonth(day);
                startDay = WTCDateUtils.getBeginDayOfMonth(day);
            }

            //判断当前选择的查询范围
            if (QTDetailScopeEnum.DETAIL_GENSCOPE.getCode().equals(qtdetailscope)) {
                //按发生范围，发生区间与所选期间有交集
                qFilter.and(new QFilter("genstartdate", "<=", endDay));
                // With the line above this is an interval overlap test. A detail generated over a
                // range matches when it starts no later than the period end and ends no earlier
                // than the period start, so one spanning a month boundary matches both months.
                qFilter.and(new QFilter("genenddate", ">=", startDay));

            } else if (QTDetailScopeEnum.DETAIL_USESCOPE.getCode().equals(qtdetailscope)) {
                //按使用范围，所选期间的结束日期要在使用开始、结束范围内
                qFilter.and(new QFilter("usestartdate", "<=", endDay));
                // For the use scope both bounds are compared with endDay, so the detail's use
                // range must contain the last day of the period. When qtdetailscope is neither
                // code, no date filter is added.
                qFilter.and(new QFilter("useenddate", ">=", endDay));
            }
            // Only details from the listed sources qualify. They must have nothing expired,
            // carried over or settled, and a non-zero owned value.
            qFilter.and(new QFilter("source", "in", sources));
            qFilter.and(new QFilter("pastvalue", "=", BigDecimal.ZERO));
            qFilter.and(new QFilter("cdedvalue", "=", BigDecimal.ZERO));
            qFilter.and(new QFilter("settlementvalue", "=", BigDecimal.ZERO));
            //发生值不为0
            qFilter.and(new QFilter("ownvalue", "!=", BigDecimal.ZERO));
            // 该表单制定的组织
            long orgId = getModel().getDataEntity().getLong("org.id");
            // Restricts details to the org chosen on this bill header.
            qFilter.and(new QFilter("org", "=", orgId));
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setMultiSelect(false);
            // Unlike the attendance item branch, this adds to the lookup's existing custom filter
            // list. The "detail" callback sends the selection to closedCallBack.
            List<QFilter> filters = beforeF7SelectEvent.getCustomQFilters();
            filters.add(qFilter);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "detail"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // cdmode is checked with its own if, not the else-if chain below, because it only switches
        // field groups and needs none of the other handlers.
        if ("cdmode".equals(propertyName)) {
            changeView4CDMode();
        }
        if ("cdvdelay".equals(propertyName)) {
            boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
            changViewCDVMode(cdvDelay);
        } else if ("cdsdelay".equals(propertyName)) {
            boolean cdsDelay = getModel().getDataEntity().getBoolean("cdsdelay");
            changeCDSDelayCTRLView(cdsDelay);
        } else if ("cdedelay".equals(propertyName)) {
            boolean cdeDelay = getModel().getDataEntity().getBoolean("cdedelay");
            changeCDEDelayCTRLView(cdeDelay);
        } else if ("cdtype".equals(propertyName)) {
            changeView4CDType();
        } else if ("cdpercent".equals(propertyName)) {
            // cdpercent and cdpastpercent are kept summing to 100 while cdtype is "B". For
            // example, entering 30 in cdpercent sets cdpastpercent to 70, and the reverse works
            // the same way.
            changeCDPastPercentIfNeed();
        } else if ("cdpastpercent".equals(propertyName)) {
            changeCDPercentIfNeed();
        }
        if (HRStringUtils.equals("qttypeid", propertyName)) {
            //是否按年调整
            String genType = getModel().getDataEntity().getString("qttypeid.gentype");
            setViewModfyYear(HRStringUtils.equals("A", genType));
        }
        // qttypeid is also in DETAIL_QURY_PROP, so changing the quota type both switches the query
        // date field and clears the picked detail and items.
        if (DETAIL_QURY_PROP.contains(propertyName)) {
            clearEntry();
            this.clearAttitem();
        }
    }

    /**
     * The three attendance item fields are cleared because their lookup filter depends on bsed and
     * the quota type's unit, which the cleared criteria may change.
     */
    private void clearAttitem() {
        this.getModel().setValue("pastduration", null);
        this.getModel().setValue("cdduration", null);
        this.getModel().setValue("cdpastduration", null);
    }

    /**
     * Only row 0 is deleted, matching the one-row rule. The views refresh even when the entry was
     * already empty. bsed is not reset here.
     */
    private void clearEntry() {
        DynamicObjectCollection dyList = getModel().getEntryEntity(QTDETAILCDRECD);
        if (!CollectionUtils.isEmpty(dyList)) {
            getModel().deleteEntryRow(QTDETAILCDRECD, 0);
        }
        getView().updateView(QTDETAILCDRECD);
        getModel().updateCache();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // For save-and-new the source's original key (for example save or submit) is used, so the
        // checks below run for it too.
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        Object source = args.getSource();
        if (source instanceof SaveAndNew) {
            SaveAndNew saveAndNew = (SaveAndNew) source;
            operateKey = saveAndNew.getOriOperateKey();
        }
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                DynamicObject dataEntity = getModel().getDataEntity();
                String cdType = dataEntity.getString("cdtype");
                // A missing attendance file cancels the operation without a message.
                if (getModel().getValue("attfileid") == null) {
                    args.setCancel(true);
                    return;
                }
                // In ratio mode the two percentages must sum to exactly 100. compareTo ignores
                // scale, so 30 and 70.00 pass while 30 and 60 are rejected.
                if (WTCStringUtils.equals("B", cdType)) {
                    BigDecimal cdPercent = dataEntity.getBigDecimal("cdpercent");
                    BigDecimal cdPastPercent = dataEntity.getBigDecimal("cdpastpercent");
                    if (cdPastPercent.add(cdPercent).compareTo(BigDecimal.valueOf(100L)) != 0) {
                        args.setCancel(true);
                        getView().showErrorNotification(ResManager.loadKDString("“结转比例(%)”与“过期比例(%)”相加需要等于100。",
                                "QTDetailCarryAjEdit_4", "wtc-wtte-formplugin"));
                        return;
                    }
                }
                DynamicObjectCollection dyList = dataEntity.getDynamicObjectCollection(QTDETAILCDRECD);
                if (!CollectionUtils.isEmpty(dyList)) {
                    if (dyList.size() > 1) {
                        args.setCancel(true);
                        getView().showErrorNotification(ResManager.loadKDString("“调整明细记录”最多只能添加一条。",
                                "QTDetailCarryAjEdit_5", "wtc-wtte-formplugin"));
                        return;
                    }
                }

                QTAttItemFilterUtils.QTControlInfo[] ctrlArr;
                // cdmode "A" and "B" pick their own arrays; "C" and any other value fall back to
                // ctrlArr3.
                if (dataEntity.getString("cdmode").equals("A")) {
                    ctrlArr = ctrlArr1;
                } else if (dataEntity.getString("cdmode").equals("B")) {
                    ctrlArr = ctrlArr2;
                } else {
                    ctrlArr = ctrlArr3;
                }
                String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, ctrlArr);
                // A non-null message cancels the operation and is shown, but there is no return,
                // so the write-back below still runs.
                if (errMsg != null) {
                    args.setCancel(true);
                    getView().showErrorNotification(errMsg);
                }

                // Writes the scd* display values back into the stored fields, null becoming zero.
                // For example, a blank scdsdelayvalue saves as cdsdelayvalue 0, reversing what
                // beforeBindData did.
                Object scdsDelayValue = dataEntity.get("scdsdelayvalue");
                getModel().setValue("cdsdelayvalue", scdsDelayValue == null ? Integer.valueOf(0) : scdsDelayValue);
                Object scdeDelayValue = dataEntity.get("scdedelayvalue");
                getModel().setValue("cdedelayvalue", scdeDelayValue == null ? Integer.valueOf(0) : scdeDelayValue);
                Object scdValue = dataEntity.get("scdvalue");
                getModel().setValue("cdvalue", scdValue == null ? BigDecimal.ZERO : scdValue);
                Object scdvdValue = dataEntity.get("scdvdelayvalue");
                getModel().setValue("cdvdelayvalue", scdvdValue == null ? BigDecimal.ZERO : scdvdValue);

            // The last case falls through to here, and default only breaks; operations not listed
            // above pass unchecked.
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The adddetail operation opens the quota detail lookup by clicking its field, so the
        // person, quota type and date checks in beforeF7Select apply.
        if ("adddetail".equals(operateKey)) {
            BasedataEdit fieldEdit = this.getControl("qtdetailidview");
            //触发F7下拉
            fieldEdit.click();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs only for new bills: the org is defaulted first, then the entry grid column
        // configuration is seeded.
        setOrgId();
        setDefalutEntryShow();
    }

    /**
     * Acts only while cdtype is "B"; in other modes cdpastpercent is left alone.
     */
    private void changeCDPastPercentIfNeed() {
        BigDecimal cdPercent = getModel().getDataEntity().getBigDecimal("cdpercent");
        String cdType = this.getModel().getDataEntity().getString("cdtype");
        if (WTCStringUtils.equals("B", cdType)) {
            BigDecimal dis = BigDecimal.valueOf(100L).subtract(cdPercent);
            getModel().setValue("cdpastpercent", dis);
        }

    }

    /**
     * Mirror of changeCDPastPercentIfNeed: the local named cdPercent holds cdpastpercent, and its
     * complement to 100 goes into cdpercent.
     */
    private void changeCDPercentIfNeed() {
        BigDecimal cdPercent = getModel().getDataEntity().getBigDecimal("cdpastpercent");
        String cdType = this.getModel().getDataEntity().getString("cdtype");
        if (WTCStringUtils.equals("B", cdType)) {
            BigDecimal dis = BigDecimal.valueOf(100L).subtract(cdPercent);
            getModel().setValue("cdpercent", dis);
        }
    }

    /**
     * A null cdtype hides both the value and the percent fields. "A" shows only scdvalue and "B"
     * shows only the percent fields. Any other value leaves the fields as they are.
     */
    private void changeView4CDType() {
        String cdType = getModel().getDataEntity().getString("cdtype");
        if (cdType == null) {
            changeCDValueView(false);
            changeCDPercentView(false);
        } else if ("A".equals(cdType)) {
            //手工输入
            changeCDValueView(true);
            changeCDPercentView(false);
        } else if ("B".equals(cdType)) {
            //按比例结转
            changeCDValueView(false);
            changeCDPercentView(true);
        }
    }

    /**
     * Showing makes the value-delay amount and unit visible and mandatory. Hiding also nulls both,
     * so a blank scdvdelayvalue saves as cdvdelayvalue 0.
     */
    private void changViewCDVMode(boolean show) {
        if (show) {
            ((FieldEdit) getControl("scdvdelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "scdvdelayvalue");

            ((FieldEdit) getControl("cdvdelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdvdelayunit");

        } else {
            ((FieldEdit) getControl("scdvdelayvalue")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, "scdvdelayvalue");
            getModel().setValue("scdvdelayvalue", null);

            ((FieldEdit) getControl("cdvdelayunit")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, "cdvdelayunit");
            getModel().setValue("cdvdelayunit", null);
        }
    }

    /**
     * Maps cdmode to its visible field groups. Null hides everything, including the attitemconf
     * group. "A" shows only pastduration. "B" shows the dates, the start and end delay switches,
     * cdtype and both durations. "C" shows the value delay switch and cdvestday with cdduration as
     * the only duration.
     */
    private void changeView4CDMode() {
        String cdMode = getModel().getDataEntity().getString("cdmode");
        if (cdMode == null) {
            changePastDurationView(false);
            changeCDDateView(false);
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDView(false);
            changeCDVDelayView(false);
            getView().setVisible(false, "attitemconf");
        } else if ("A".equals(cdMode)) {
            changePastDurationView(true);
            changeCDDateView(false);
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDView(false);
            changeCDVDelayView(false);
            getView().setVisible(true, "attitemconf");
        } else if ("B".equals(cdMode)) {
            changePastDurationView(false);
            changeCDDateView(true);
            changeCDSDelayView(true);
            changeCDEDelayView(true);
            changeCDVDelayView(false);
            changeCDView(true);
            getView().setVisible(true, "attitemconf");
        } else if ("C".equals(cdMode)) {
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDVDelayView(true);
            changePastDurationView(false);
            ((FieldEdit) getControl("cdpastduration")).setMustInput(false);
            cleanStringValueIfExist("cdpastduration");
            getView().setVisible(Boolean.FALSE, "cdpastduration");
            ((FieldEdit) getControl("cdduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdduration");
            boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
            // In mode "C" the value delay amount and unit follow the current cdvdelay switch.
            changViewCDVMode(cdvDelay);
            getView().setVisible(true, "attitemconf");
        }

    }

    /**
     * Hiding nulls scdvalue, which beforeDoOperation then saves as cdvalue 0.
     */
    private void changeCDValueView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("scdvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "scdvalue");
        } else {
            ((FieldEdit) getControl("scdvalue")).setMustInput(false);
            getModel().setValue("scdvalue", null);
            getView().setVisible(Boolean.FALSE, "scdvalue");
        }
    }

    /**
     * Showing makes both percentages mandatory but only sets cdpercent visible. Hiding resets each
     * percentage to zero only when it holds a value.
     */
    private void changeCDPercentView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("cdpercent")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdpercent");
            ((FieldEdit) getControl("cdpastpercent")).setMustInput(true);

        } else {
            ((FieldEdit) getControl("cdpercent")).setMustInput(false);
            cleanBigDecimalValueIfExist("cdpercent");
            getView().setVisible(Boolean.FALSE, "cdpercent");

            ((FieldEdit) getControl("cdpastpercent")).setMustInput(false);
            cleanBigDecimalValueIfExist("cdpastpercent");
        }
    }

    /**
     * Showing makes the start delay amount and unit visible and mandatory. Hiding nulls
     * scdsdelayvalue, so it saves as cdsdelayvalue 0, and clears the unit only when it is set.
     */
    private void changeCDSDelayCTRLView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("scdsdelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "scdsdelayvalue");

            ((FieldEdit) getControl("cdsdelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdsdelayunit");
        } else {
            ((FieldEdit) getControl("scdsdelayvalue")).setMustInput(false);
            getModel().setValue("scdsdelayvalue", null);
            getView().setVisible(Boolean.FALSE, "scdsdelayvalue");

            ((FieldEdit) getControl("cdsdelayunit")).setMustInput(false);
            cleanStringValueIfExist("cdsdelayunit");
            getView().setVisible(Boolean.FALSE, "cdsdelayunit");
        }
    }

    /**
     * Same as changeCDSDelayCTRLView for the end delay amount and unit; a hidden scdedelayvalue
     * saves as cdedelayvalue 0.
     */
    private void changeCDEDelayCTRLView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("scdedelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "scdedelayvalue");

            ((FieldEdit) getControl("cdedelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdedelayunit");
        } else {
            ((FieldEdit) getControl("scdedelayvalue")).setMustInput(false);
            getModel().setValue("scdedelayvalue", null);
            getView().setVisible(Boolean.FALSE, "scdedelayvalue");

            ((FieldEdit) getControl("cdedelayunit")).setMustInput(false);
            cleanStringValueIfExist("cdedelayunit");
            getView().setVisible(Boolean.FALSE, "cdedelayunit");
        }
    }

    /**
     * Showing makes cdtype and both carry-over durations visible and mandatory. Hiding clears each
     * one that holds a value and hides it.
     */
    private void changeCDView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("cdtype")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdtype");
            // 结转时长需要设置字段必填
            ((FieldEdit) getControl("cdduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdduration");
            ((FieldEdit) getControl("cdpastduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdpastduration");

        } else {
            ((FieldEdit) getControl("cdtype")).setMustInput(false);
            cleanStringValueIfExist("cdtype");
            getView().setVisible(Boolean.FALSE, "cdtype");
            // 结转时长需要设置字段为非必填并隐藏
            ((FieldEdit) getControl("cdduration")).setMustInput(false);
            cleanStringValueIfExist("cdduration");
            getView().setVisible(Boolean.FALSE, "cdduration");
            ((FieldEdit) getControl("cdpastduration")).setMustInput(false);
            cleanStringValueIfExist("cdpastduration");
            getView().setVisible(Boolean.FALSE, "cdpastduration");
        }
    }

    /**
     * Hiding writes "0" into cdsdelay, which turns off the start delay value fields the next time
     * afterBindData reads the switch.
     */
    private void changeCDSDelayView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("cdsdelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdsdelay");
        } else {
            ((FieldEdit) getControl("cdsdelay")).setMustInput(false);
            getModel().setValue("cdsdelay", false_str);
            getView().setVisible(Boolean.FALSE, "cdsdelay");
        }
    }

    /**
     * Hiding writes "0" into cdvdelay and hides cdvestday without clearing its value.
     */
    private void changeCDVDelayView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("cdvdelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdvdelay");

            ((FieldEdit) getControl("cdvestday")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdvestday");
        } else {
            ((FieldEdit) getControl("cdvdelay")).setMustInput(false);
            getModel().setValue("cdvdelay", false_str);
            getView().setVisible(Boolean.FALSE, "cdvdelay");

            ((FieldEdit) getControl("cdvestday")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, "cdvestday");
        }
    }

    /**
     * Hiding writes "0" into cdedelay, the same as for the start delay switch.
     */
    private void changeCDEDelayView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("cdedelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdedelay");
        } else {
            ((FieldEdit) getControl("cdedelay")).setMustInput(false);
            getModel().setValue("cdedelay", false_str);
            getView().setVisible(Boolean.FALSE, "cdedelay");
        }
    }

    /**
     * Each time this group is shown, both dates are set to "B", replacing any earlier choice.
     * Because afterBindData calls changeView4CDMode, this also happens when a bill in mode "B" is
     * opened.
     */
    private void changeCDDateView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("cdstartdate")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdstartdate");
            getModel().setValue("cdstartdate", "B");
            ((FieldEdit) getControl("cdenddate")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "cdenddate");
            getModel().setValue("cdenddate", "B");

        } else {
            ((FieldEdit) getControl("cdstartdate")).setMustInput(false);
            cleanStringValueIfExist("cdstartdate");
            getView().setVisible(Boolean.FALSE, "cdstartdate");
            ((FieldEdit) getControl("cdenddate")).setMustInput(false);
            cleanStringValueIfExist("cdenddate");
            getView().setVisible(Boolean.FALSE, "cdenddate");
        }
    }

    /**
     * Hiding clears pastduration only when it holds a value.
     */
    private void changePastDurationView(boolean show) {
        if (show) {
            ((FieldEdit) getControl("pastduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, "pastduration");
        } else {
            ((FieldEdit) getControl("pastduration")).setMustInput(false);
            cleanStringValueIfExist("pastduration");
            getView().setVisible(Boolean.FALSE, "pastduration");
        }
    }

    /**
     * A field is set to null only when its string form is non-empty, so fields that are already
     * empty get no setValue call.
     */
    private void cleanStringValueIfExist(String... fieldNames) {
        DynamicObject dataEntity = getModel().getDataEntity();
        for (String fieldName : fieldNames) {
            if (!HRStringUtils.isEmpty(dataEntity.getString(fieldName))) {
                getModel().setValue(fieldName, null);
            }
        }
    }

    /**
     * Same emptiness test as cleanStringValueIfExist, but a filled field is reset to
     * BigDecimal.ZERO instead of null.
     */
    private void cleanBigDecimalValueIfExist(String... fieldNames) {
        DynamicObject dataEntity = getModel().getDataEntity();
        for (String fieldName : fieldNames) {
            if (!HRStringUtils.isEmpty(dataEntity.getString(fieldName))) {
                getModel().setValue(fieldName, BigDecimal.ZERO);
            }
        }
    }

    /**
     * Runs only while no grid configuration is saved for this form and entry. It takes the entry's
     * field list, hides every column whose key is not in SET and saves the result. Once a
     * configuration is saved, later opens keep it and SET is not applied again.
     */
    private void setDefalutEntryShow() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        List<GridConfigurationRow> cachedGridRowSets = gridConfigDAO.getGridConfig(showParameter.getFormId(), QTDETAILCDRECD);
        if (WTCCollections.isEmpty(cachedGridRowSets)) {
            List<GridConfigurationRow> setRows = GridConfigRenderUtils.getFieldApInfo(this.getView(),
                    showParameter.getFormId(), QTDETAILCDRECD);
            if (WTCCollections.isNotEmpty(setRows)) {
                for (GridConfigurationRow gridConfigurationRow : setRows) {
                    if (!SET.contains(gridConfigurationRow.getFieldKey())) {
                        gridConfigurationRow.setHide(true);
                    }
                }
                gridConfigDAO.saveGridConfig(showParameter.getFormId(), QTDETAILCDRECD, setRows);
            }
        }
    }


}
