/*
 * Backs the two attendance record report forms, the detail report "wtte_recordreport" and the
 * summary report "wtte_recordsumreport"; almost every method branches on the current form id to
 * pick entity numbers, permission filters and service helpers. registerListener hooks row and
 * hyperlink clicks on the report list and F7 lookups on seven filter fields. beforeF7Select then
 * narrows or configures each lookup before it opens, and propertyChanged clears filters that
 * depend on a changed one. verifyQuery rejects incomplete or inconsistent filters before a query
 * runs. After data loads, summary rows are rounded to their own precision, and numeric filter
 * values are shown without trailing zeros.
 */
package kd.wtc.wtte.report.attrecord;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * @Description: 考勤记录表单插件
 */
public class AttRecordNewRFPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, IAttRecordReportConstants, BeforeF7SelectListener, RowClickEventListener {

    /**
     * Sets the caption from the form id; any other form id keeps its default caption.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        if ("wtte_recordreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-明细项目", "AttRecordRFPlugin_0", "wtc-wtte-report", new Object[0]));
        } else if ("wtte_recordsumreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-汇总项目", "AttRecordRFPlugin_1", "wtc-wtte-report", new Object[0]));
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Hyperlink clicks on this list reach hyperLinkClick and row clicks reach entryRowClick.
        ReportList reportListAp = this.getView().getControl("reportlistap");
        reportListAp.addHyperClickListener(this);
        reportListAp.addRowClickListener(this);
        // Each key must name a base data control on this form, because addListen treats the
        // control as a BasedataEdit and registers this plugin for its F7 events.
        addListen("con_adminorg");
        addListen("con_affiliateadminorg");
        addListen("con_attperson");
        addListen("con_empgroup");
        addListen("con_org");
        addListen("con_attperiod");
        addListen("con_attitem");
    }

    private void addListen(String controlKey) {
        BasedataEdit basedataEdit = this.getView().getControl(controlKey);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Hands the clicked row's data to AttRecordService, which stores it against the view. A click
     * whose row has no data is ignored.
     */
    public void entryRowClick(RowClickEvent evt) {
        Object src = evt.getSource();
        ReportList report = (ReportList) src;
        DynamicObject rowData = (DynamicObject) report.getReportModel().getRowData(evt.getRow());
        if (rowData != null) {
            AttRecordService.cacheCurrentData(getView(), rowData);
        }
    }

    /**
     * Dispatches on the filter field's property name; each branch adjusts the lookup before it
     * opens, and fields not listed here get no extra handling.
     */
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        if ("con_attperson".equals(name)) {
            // Person lookup is limited on "attfilevid" by the form's view-permission filter; when
            // the form id matches neither report, the filter is null and nothing is added.
            QFilter authQFilter = getF7ViewAuthQFilter("attfilevid");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            setAuthAttFileTree(listShowParameter);
        } else if ("con_adminorg".equals(name)) {// 考勤行政组织
            // Unlike the other branches, the organisation branches leave the event alone: they
            // write custom params onto this report's own show parameter and cache it so the values
            // stay with the page. The two organisation branches differ only in the parent F7
            // property.
            if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "wtdtd_attrecordbase");
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "wtctd_atttotalbase");
            }
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.adminorg");
            this.getView().cacheFormShowParameter();
        } else if ("con_affiliateadminorg".equals(name)) {// 归属行政组织
            if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "wtdtd_attrecordbase");
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "wtctd_atttotalbase");
            }
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.affiliateadminorg");
            this.getView().cacheFormShowParameter();
        } else if ("con_empgroup".equals(name)) { //考勤人员类别
            QFilter authQFilter = getF7ViewAuthQFilter("attfilevid.empgroup.number");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            // Besides the permission filter, person categories are limited to the business field
            // types returned by AttFileHelper.getAuthEmpGroupType.
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        } else if ("con_org".equals(name)) {
            QFilter authQFilter = getOrgQFilter();
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
        } else if ("con_attperiod".equals(name)) {
            // The period lookup depends on the chosen organisation. If AttRecordUtils.checkOrg
            // rejects it, the lookup is cancelled and the method returns early, before orgDy is
            // dereferenced. Otherwise the organisation id goes to the lookup as "useorg".
            DynamicObject orgDy = getModel().getDataEntity().getDynamicObject("con_org");
            if (!AttRecordUtils.checkOrg(orgDy, this.getView())) {
                event.setCancel(true);
                return;
            }
            event.getFormShowParameter().setCustomParam("useorg", orgDy.get("id"));
        } else if ("con_attitem".equals(name)) {
            // The detail report offers item types "1" and "2", and the summary report offers "2"
            // and "3", so type "2" appears in both. For any other form id no type filter is added.
            QFilter itemType = null;
            if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                itemType = new QFilter("itemtype", "in", Arrays.asList(new String[]{"1", "2"}));
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                itemType = new QFilter("itemtype", "in", Arrays.asList(new String[]{"2", "3"}));
            }
            if (null != itemType)
                event.getCustomQFilters().add(itemType);
        }
    }

    /**
     * Returns the organisations the user may access in app "wtte" for the base entity that matches
     * the form, or null for an unknown form id, in which case beforeF7Select adds no filter.
     */
    private QFilter getOrgQFilter() {
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            return HRAuthService.getInstance().getAllPermOrgs("wtte", "wtdtd_attrecordbase", "id");
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            return HRAuthService.getInstance().getAllPermOrgs("wtte", "wtctd_atttotalbase", "id");
        } else {
            return null;
        }
    }


    private QFilter getF7ViewAuthQFilter(String propKey) {
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            return AttReportComUtil.getAttRecordF7ViewAuthQFilter(propKey);
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter(propKey);
        }
        return null;
    }

    /**
     * Gives the attendance-file lookup the same app, permission entity and organisation field as
     * the report, so its organisation tree is limited by the same permissions. The app and
     * organisation field params are set even when the form id matches neither report.
     */
    private void setAuthAttFileTree(ListShowParameter listShowParameter) {
        listShowParameter.setCustomParam("orgAppId", "wtte");
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            listShowParameter.setCustomParam("orgEntityId", "wtdtd_attrecordbase");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter,"wtdtd_attrecordbase", "wtte");
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            listShowParameter.setCustomParam("orgEntityId", "wtctd_atttotalbase");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter,"wtctd_atttotalbase", "wtte");
        }
        listShowParameter.setCustomParam("orgField", "attfilevid.affiliateadminorg");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the person lookup's close is handled: AttFileF7Utils writes the returned selection
        // back into "con_attperson".
        if ("con_attperson".equals(actionId)) {
            // 处理考勤档案返回数据
            AttFileF7Utils.dealCallbackSetSelectRows(this.getModel(), closedCallBackEvent.getReturnData(), "con_attperson");
        }

    }

    /**
     * The framework has already rendered the filter text; each BigDecimal value is rewritten there
     * without trailing zeros. For example, "Label：8.500" becomes "Label：8.5". A replacement
     * happens only when the text contains the display name, a full-width colon and the plain value
     * exactly. Each such item's property name must resolve to a FieldEdit control.
     */
    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        List<FilterItemInfo> filterItems = evt.getFilter().getFilterItems();
        for (FilterItemInfo filterItem : filterItems) {
            Object value = filterItem.getValue();
            if (null != value && value instanceof BigDecimal) {
                String str = ((BigDecimal) value).toPlainString();
                String stripTrailingZeros =  ((BigDecimal) value).stripTrailingZeros().toPlainString();
                FieldEdit fieldEdit = this.getView().getControl(filterItem.getPropName());
                String displayName = fieldEdit.getProperty().getDisplayName().toString() + "：";
                String filterStr = evt.getFormatedFilterString().replace(displayName + str, displayName + stripTrailingZeros);
                evt.setFormatedFilterString(filterStr);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The page-cache flag makes the filter grid conditions initialise once per page, even if
        // initialize runs again for the same page.
        if (getPageCache().get("hasInitializeFlag") == null) {
            if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecord_query", this.getControl("filtergridap"), "wtte_attrecord_query");
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecordsum_query", this.getControl("filtergridap"), "wtte_attrecordsum_query");
            }
            getPageCache().put("hasInitializeFlag", "true");
        }
    }

    @Override
    public void afterBindData(EventObject env) {
        super.afterBindData(env);
        // Unlike the one-time setup in initialize, the filter grid is reformatted for the current
        // form on every data bind.
        AttRecordFilterGridUtils.formatFilterGrid(this.getControl("filtergridap"), this.getView().getFormShowParameter().getFormId());
    }

    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Passes along a service helper for the form's detail entity; it is null when the form id
        // matches neither report.
        AttRecordService.genShowPageByLinkClick(this,event,getHrBaseServiceHelper(),this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only successful operations open a page, chosen by AttRecordService from the operation
        // key.
        if(args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String operateKey = ((FormOperate) args.getSource()).getOperateKey();
            AttRecordService.genShowPageByOpareteColumn(operateKey,this.getView(),getHrBaseServiceHelper());
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = (FilterInfo) queryParam.getFilter();
        this.getView().getFormShowParameter().getFormId();
        // 校验考勤组织
        if (!AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"), this.getView())) {
            return false;
        }
        // 考勤期间和归属日期至少填一个
        boolean mustFlag = filterInfo.getDynamicObject("con_attperiod") == null
                && (filterInfo.getDate("con_begindate") == null || filterInfo.getDate("con_enddate") == null);
        // mustFlag is true when there is no period and either date is missing. For example, with
        // no period, a begin date set and no end date, the query is blocked, because a single date
        // does not count.
        if (mustFlag) {
            this.getView().showTipNotification(ResManager.loadKDString("“考勤期间”和“归属日期”至少填一个。", "AttRecordRFPlugin_3", "wtc-wtte-report", new Object[0]));
            return false;
        }
        String value = filterInfo.getString("con_value");
        // The min/max check applies only when "con_value" is "3" and both bounds are filled. For
        // example, min "5" and max "2" is rejected, and equal bounds pass. Both strings are parsed
        // as BigDecimal, so non-numeric text would throw NumberFormatException.
        if (WTCStringUtils.isNotEmpty(value) && "3".equals(value)) {
            String minValue = filterInfo.getString("con_minvalue");
            String maxValue = filterInfo.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(minValue) && WTCStringUtils.isNotEmpty(maxValue)) {
                BigDecimal minBigValue = new BigDecimal(minValue);
                BigDecimal maxBigValue = new BigDecimal(maxValue);
                if (minBigValue.compareTo(maxBigValue) > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("最大值应大于或等于最小值", "AttRecordRFPlugin_4", "wtc-wtte-report", new Object[0]));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the helper for the detail-level entity: "wtdtd_attrecorddetail" for the detail report
     * and "wtctd_atttotaldetail" for the summary report, or null otherwise.
     */
    private HRBaseServiceHelper getHrBaseServiceHelper() {
        String formId = this.getView().getFormShowParameter().getFormId();
        HRBaseServiceHelper serviceHelper = null;
        if ("wtte_recordreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        } else if ("wtte_recordsumreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        }
        return serviceHelper;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        switch (name) {
            case "con_org":
                // Periods are tied to an organisation through the "useorg" lookup param, so
                // changing the organisation clears the period.
                Set<String> clearSet = Sets.newHashSetWithExpectedSize(16);
                clearSet.add("con_attperiod");
                AttRecordUtils.clearViewKey(clearSet,this.getModel());
                break;
            case "con_begindate":
            case "con_enddate":
                // Either date change triggers the same pair check, with the changed field's name
                // passed so AttRecordUtils knows which date moved.
                AttRecordUtils.checkQwndate("con_begindate", "con_enddate", this.getView(), name);
                break;
            case "con_value":
                // 清除最小值最大值字段
                Object value = getModel().getValue("con_value");
                // The min and max fields matter only when "con_value" is "3", the same condition
                // verifyQuery uses, so any other choice clears them.
                if (!"3".equals(value)) {
                    AttRecordUtils.clearViewKey(Sets.newHashSet("con_minvalue", "con_maxvalue"), getModel());
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        // Only the summary report rounds values. Each row's "valuelong" is set to the scale given
        // by its own "dataaccuracy", with ties rounding down: at accuracy 2, 2.345 becomes 2.34
        // and 2.346 becomes 2.35.
        if("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            for(DynamicObject row:rowData) {
                BigDecimal valueLong = row.getBigDecimal("valuelong");
                int dataAccuracy = row.getInt("dataaccuracy");
                row.set("valuelong",  valueLong.setScale(dataAccuracy, BigDecimal.ROUND_HALF_DOWN));
            }
        }
    }
}
