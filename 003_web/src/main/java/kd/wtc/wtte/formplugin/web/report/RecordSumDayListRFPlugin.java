/*
 * Backs the daily attendance-record report page: it restricts the filter lookups by permission and
 * by the selected organization, checks the filters before a query, and turns the filter into query
 * parameters for the report service. Rows read from the query are reduced to a file, date and
 * person key set, and the attendance-file ids of the result are cached between queries. The cache
 * is cleared in beforeQuery, refilled in afterProcessRowData and read when details are opened.
 * Toolbar operations and hyperlink clicks open related menus, lists and reports. The row-details
 * path is a two-step hand-off: hyperLinkClick stores the clicked row and then invokes the
 * "viewdetails" operation, which afterDoOperation handles by reading that stored row.
 */
package kd.wtc.wtte.formplugin.web.report;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.report.AttRecordSumListRFService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.enums.AttrecordPromptEnum;
import kd.wtc.wtte.common.model.BillQFilterModel;

/**
 * @Description 页面报表－日考勤统计
 */
public class RecordSumDayListRFPlugin extends RecordReportBaseFormPlugin implements BeforeF7SelectListener {
    /**
     * Row of the last "viewDetails" hyperlink click; the "viewdetails" branch of afterDoOperation
     * reads it, so it must be set by hyperLinkClick before that operation is invoked.
     */
    private DynamicObject selectedRow;
    private static final String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";

    private static final String WTPM_SUPSIGNPCQUERY = "wtpm_supsignpcquery";

    /**
     * Read once per plugin instance from the project parameter "kd.wtc.wtte.attreport.certGroup",
     * with "550" as the default; only the "vacationbill" operation checks that this certificate
     * group exists.
     */
    private final String GROUP_550 = WTCAppContextHelper.getProjectParams().getString("kd.wtc.wtte.attreport.certGroup", "550");

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter parameter = args.getFormShowParameter();
        // Replaces the caption given by the caller with the localized page title.
        parameter.setCaption(ResManager.loadKDString("考勤记录-日明细", "RecordSumDayListRFPlugin_0", WTC_WTTE_FORMPLUGIN, new Object[0]));
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the organization and attendance-period fields register this plugin as their lookup
        // listener here.
        BasedataEdit conOrg = (BasedataEdit) this.getView().getControl("con_org");
        conOrg.addBeforeF7SelectListener(this);
        BasedataEdit conAttperiod = (BasedataEdit) this.getView().getControl("attperiodentry");
        conAttperiod.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        super.beforeF7Select(args);
        String name = args.getProperty().getName();
        if ("con_org".equals(name)) {
            // 设置考勤组织权限过滤
            QFilter authOrgQFilter = HRAuthService.getInstance().getAllPermOrgs("wtte",
                    "wtdtd_attrecordbase", "id");
            if (authOrgQFilter != null) {
                args.addCustomQFilter(authOrgQFilter);
            }
        } else if ("con_empgroup".equals(name)) {
            // Limits employee groups to the business types returned for the current user.
            args.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        } else if ("con_showplan".equals(name) || "attperiodentry".equals(name)) {
            DynamicObject orgDy = this.getModel().getDataEntity().getDynamicObject("con_org");
            // Both the plan lookup and the period lookup depend on the organization; when checkOrg
            // rejects it the lookup is cancelled and nothing else is set.
            if (!AttRecordUtils.checkOrg(orgDy, this.getView())) {
                // 组织必录校验
                args.setCancel(true);
                return;
            }
            // 如果考勤期间的参数传递一下
            if ("attperiodentry".equals(name)) {
                // Passes the selected organization id as "useorg" so the period list can be
                // narrowed to it.
                args.getFormShowParameter().setCustomParam("useorg", orgDy.get("id"));
            }

        }
    }

    @Override
    protected QFilter getAuthAttFileQFilter() {
        // Permission filter for the attendance-file lookup, built on the "attfilevid" path.
        QFilter attFVidFiler = AttReportComUtil.getAttRecordF7ViewAuthQFilter("attfilevid");
        return attFVidFiler;
    }

    @Override
    protected void setAuthAttFileTree(ListShowParameter listShowParameter) {
        // These three parameters tell the file lookup tree which app, entity and organization path
        // to apply permissions against; setFileF7OrgPerm then applies the same entity and app.
        listShowParameter.setCustomParam("orgAppId", "wtte");
        listShowParameter.setCustomParam("orgEntityId", "wtdtd_attrecordbase");
        listShowParameter.setCustomParam("orgField", "attfilevid.affiliateadminorg");
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtdtd_attrecordbase", "wtte");
    }

    @Override
    protected QFilter getAuthEmpGroupQFilter() {
        return AttReportComUtil.getAttRecordF7ViewAuthQFilter("attfilevid.empgroup.number");
    }

    /**
     * 按考勤期间与归属日期的交集确定考勤档案F7的日期范围
     */
    @Override
    protected AttFileF7DateScope getAttFileF7DateScope() {
        // Owned dates are widened to whole days: the start goes to the start of its day and the
        // end to the last moment of its day. For example, a period of 1 to 31 March combined with
        // owned dates of 15 March to 10 April gives 15 March 00:00 to the end of 31 March.
        DynamicObject period = this.getModel().getDataEntity().getDynamicObject("attperiodentry");
        Date start = this.getModel().getDataEntity().getDate("owndatestart");
        if (start != null) {
            start = WTCDateUtils.getZeroDate(start);
        }
        Date end = this.getModel().getDataEntity().getDate("owndateend");
        if (end != null) {
            end = WTCDateUtils.getDayLastDate(end);
        }
        // Both owned dates are needed for this branch; if only one is filled and a period exists,
        // the period alone sets the scope.
        if (period != null && start != null && end != null) {
            Date pStart =  WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            // When the period and the owned-date range do not overlap there is no valid scope, so
            // null is returned.
            boolean hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(pStart, pEnd, start, end);
            if (hasIntersectionLCRC) {
                // The scope uses the later of the two starts and the earlier of the two ends.
                Date startDate = pStart.after(start) ? pStart : start;
                Date endDate = pEnd.before(end) ? pEnd : end;
                return new AttFileF7DateScope(startDate, endDate, true);
            } else {
                return null;
            }
        } else if (period != null) {
            Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            return new AttFileF7DateScope(pStart, pEnd, true);
        } else if (start != null && end != null) {
            // Without a period both owned dates are required; with only one of them the method
            // returns null.
            return new AttFileF7DateScope(start, end, true);
        } else {
            return null;
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Clears the cached file ids before each query so ids from an earlier result are not mixed
        // into the new one.
        clearCacheFileBoId(); // 清除档案bo缓存数据
    }

    @Override
    protected void afterProcessRowData(List<Map<String, Object>> dataList) {
        // Refills the file-id cache from the rows of the current result; the "viewdetails"
        // operation passes this cache on.
        cacheFileBoId(dataList);
    }

    /**
     * 填充查询报表的取数字段
     */
    @Override
    public List<String> selectParam() {
        // The row actions below need these fields: "viewdetails" reads attfileid, owndate and
        // personid, and the hyperlinks read attfileid and owndate.
        List<String> selectParam = new ArrayList<>(16);

        // 默认为考勤档案
        selectParam.add("attfileid");
        selectParam.add("owndate");
        selectParam.add("personid.number");
        selectParam.add("personid");
        return selectParam;
    }

    /**
     * 调用报表算法查询服务取数方法的查询参数
     */
    @Override
    public Map<String, Object> getQFilters() {
        // Values come from the filter of the view's current query parameter, not from the form
        // model, so they match the last query that was run.
        FilterInfo filterInfo = this.getView().getQueryParam().getFilter();
        Map<String, Object> resMap = super.getQFilters();
        // 核算组织
        resMap.put("orgid", filterDyCollection(filterInfo, "con_org"));
        resMap.put("owndatestart", filterInfo.getDate("owndatestart"));
        resMap.put("owndateend", filterInfo.getDate("owndateend"));
        return resMap;
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        // 组织必录性校验
        if (!AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"), this.getView())){
            return false;
        }
        // Blocks the query when there is no period and either owned date is missing. For example,
        // with no period, a start of 1 March and no end, mustFlag is true and a tip is shown.
        boolean mustFlag = filterInfo.getDynamicObject("attperiodentry") == null &&
            (filterInfo.getDate("owndatestart") == null || filterInfo.getDate("owndateend") == null);
        if (mustFlag){
            getView().showTipNotification(ResManager.loadKDString("“考勤期间”与“归属日期”至少一个必填。", "RecordSumDayListRFPlugin_1", WTC_WTTE_FORMPLUGIN, new Object[0]));
            return false;
        }
        // Base validation runs only after both local checks pass.
        return super.verifyQuery(queryParam);
    }


    /**
     * 查询后设置按钮可见
     */
    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // These toolbar items become visible only once a query has completed.
        this.getView().setVisible(Boolean.TRUE, "notevaperson", "baritemap2",
                "baritemap3", "exportexcel", "refresh",
                "close");
    }

    /**
     * 操作按钮触发的事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            // 未评估人员
            case "notevaperson":
                this.showNotEvaPerson();
                break;
            // 未评估单据
            case "notevabill":
                this.notEvaBill();
                break;
            // 花名册
            case "modifyroster":
                WtbsBusinessUtils.openMenu(this.getView(), "wts_rosterview", "wts");
                break;
            // 考勤档案
            case "modifyattfile":
                WtbsBusinessUtils.openMenu(this.getView(), "wtp_attfilebase", "wtam");
                break;
            // 休假申请单
            case "vacationbill":
                // The leave application menu opens only if the configured certificate group
                // exists; otherwise a no-valid-certificate tip is shown.
                if (WTCCertCommonHelper.checkGroupExist(GROUP_550)) {
                    WtbsBusinessUtils.openMenu(this.getView(), "wtabm_vaapply", "wtam");
                } else {
                    this.getView().showTipNotification(AttrecordPromptEnum.NO_EFFECTIVE_CERT.load());
                }
                break;
            // 出差申请单
            case "travelbill":
                WtbsBusinessUtils.openMenu(this.getView(), "wtam_busitripbill", "wtam");
                break;
            // 加班申请单
            case "otbill":
                WtbsBusinessUtils.openMenu(this.getView(), "wtom_overtimeapplybill", "wtam");
                break;
            // 补卡申请单
            case "reissuebill":
                WtbsBusinessUtils.openMenu(this.getView(), WTPM_SUPSIGNPCQUERY, "wtam");
                break;
            // 显示评估方案
            case "displayscheme":
                ListShowParameter evaForm = DataBaseEditService.getListShowParameter("wtte_dailydetscheme",
                        null, ShowType.MainNewTabPage);
                this.getView().showForm(evaForm);
                break;
            // 查看详情
            case "viewdetails":
                // The clicked row's date is used for both the begin and end parameters, so the
                // details page covers one day.
                long personId = selectedRow.getLong("personid");
                Date date = selectedRow.getDate("owndate");
                long attFileId = selectedRow.getLong("attfileid");
                FormShowParameter formShowParameter = DataBaseEditService
                        .getFormShowParameter("wtte_evadetails", ShowType.MainNewTabPage);
                formShowParameter.setCustomParam("personid", personId);
                formShowParameter.setCustomParam("CUS_PARAM_BEGIN_DATE",
                        WTCDateUtils.date2Str(date, "yyyy-MM-dd HH:mm:ss"));
                formShowParameter.setCustomParam("CUS_PARAM_END_DATE",
                        WTCDateUtils.date2Str(date, "yyyy-MM-dd HH:mm:ss"));
                formShowParameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID", attFileId);
                // Passes the ids cached from the current result along with the single file id of
                // the clicked row.
                formShowParameter.setCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID", getCacheFileBoId());
                this.getView().showForm(formShowParameter);
                break;
            default:
                break;
        }

    }

    private void showNotEvaPerson() {
        ListShowParameter notEvaPersonList = DataBaseEditService
                .getListShowParameter("wtte_notevaquerylist", null, ShowType.MainNewTabPage);
        // Uses the same parameters as the last report query, so the list matches the shown filter.
        Map<String, Object> qFilters = this.getQFilters();
        packUpNotEvaPersonListCustomParam(notEvaPersonList, qFilters);
        this.getView().showForm(notEvaPersonList);
    }

    /**
     * 未评估单据
     */
    private void notEvaBill() {
        FormShowParameter notEvaBill = DataBaseEditService.getFormShowParameter("wtte_notevabill",
                ShowType.MainNewTabPage);
        Map<String, Object> queryParam = this.getQFilters();
        BillQFilterModel billQFilterModel = AttRecordSumListRFService.getEvaBillFilterModel(queryParam);
        // A null audit date in the bill filter model is treated as no person data in the chosen
        // range; an error is shown and the form is not opened.
        if (billQFilterModel.getAuditDate() == null) {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("所选择的时间范围内无人员数据。", "RecordSumDayListRFPlugin_2", WTC_WTTE_FORMPLUGIN, new Object[0]));
            return;
        }
        // The filter model is serialized to JSON because the custom parameter carries it as a
        // string.
        notEvaBill.setCustomParam("billfilter", JSON.toJSONString(billQFilterModel));
        this.getView().showForm(notEvaBill);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        int rowIndex = args.getRowIndex();
        if (rowIndex == 1) {
            return;
        }
        String fieldName = args.getFieldName();
        // 跳转到考勤明细表
        switch (fieldName) {
            case "operation":
                showPageAttrecord(args);
                return;
            // 查看详情
            case "viewDetails":
                // The row must be stored before the operation is invoked, because afterDoOperation
                // reads selectedRow.
                this.selectedRow = args.getRowData();
                this.getView().invokeOperation("viewdetails");
                return;
            // 人员姓名不跳转
            case "personid.name":
                return;
            default:
                break;
        }
        //  attiem跳转明细
        Map<String, String> attItemMap = (Map<String, String>) AttReportService.getAttItemAndColumnMap(getQueryParam()).get("attiem");
        if (attItemMap.containsKey(fieldName)) {
            DynamicObject rowData2 = args.getRowData();
            FilterInfo filterInfo = new FilterInfo();

            Object ownDate = rowData2.get("owndate");

            try {
                // The row's date is turned into text and parsed as yyyy-MM-dd; a parse failure is
                // rethrown as a business exception with an empty error code.
                ownDate = HRDateTimeUtils.parseDate(String.valueOf(ownDate), "yyyy-MM-dd");
            } catch (ParseException e) {
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }

            if (ownDate != null) {
                filterInfo.addFilterItem("con_begindate", ownDate);
                filterInfo.addFilterItem("con_enddate", ownDate);
            }
            long attFileId = rowData2.getLong("attfileid");
            // Rows without an attendance file id (0) open nothing and show no message.
            if (attFileId == 0L) {
                return;
            }
            filterInfo.addFilterItem("con_attperson", attFileId);
            // The column key is passed through attIdDel to form the item filter value.
            filterInfo.addFilterItem("con_attitem", AttReportService.attIdDel(fieldName));
            filterInfo.addFilterItem("con_org", rowData2.get("orgid.id"));
            // Opens the record details only if matching rows exist in the detail entity; otherwise
            // a tip says the item was not generated.
            boolean hasData = hasData(filterInfo, "wtdtd_attrecorddetail", true);
            if (hasData) {
                AttRecordService.genShowRecord(this.getView(), filterInfo);
            }else {
                this.getView().showTipNotification(ResManager.loadKDString("考勤核算未生成此项目，无法跳转。", "RecordSumDayListRFPlugin_3", WTC_WTTE_FORMPLUGIN, new Object[0]));
            }
            return;
        }
    }

    private void showPageAttrecord(HyperLinkClickEvent args) {
        // Opens the record report in a new tab, filtered to the clicked row's file, organization
        // and a single owned day.
        DynamicObject row = args.getRowData();
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("con_attperson", row.getLong("attfileid"));
        filterInfo.addFilterItem("con_begindate",  row.getDate("owndate"));
        filterInfo.addFilterItem("con_enddate", row.getDate("owndate"));
        filterInfo.addFilterItem("con_org", row.get("orgid.id"));
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(reportShowParameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String propertyName = propertyChangedArgs.getProperty().getName();
        // Called for every property change, before the owned-date checks below.
        AttRecordUtils.clearViewKey(propertyName, this.getModel());

        switch (propertyName) {
            case "owndatestart":
                // Both date fields run the same range check, which is given the name of the field
                // that changed.
                AttRecordUtils.checkQwndate("owndatestart","owndateend", this.getView(), propertyName);
                break;
            case "owndateend":
                AttRecordUtils.checkQwndate("owndatestart","owndateend", this.getView(), propertyName);
                break;
            default:
                break;
        }
    }

}
