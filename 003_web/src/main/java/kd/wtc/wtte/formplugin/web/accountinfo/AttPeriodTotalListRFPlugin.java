/*
 * Drives the period-summary attendance report: it restricts F7 pickers by organization permission
 * and by the chosen organization, checks the filter before each query, and turns hyperlink clicks
 * and toolbar operations into other report, list or form pages. The file business-object ids of a
 * result set are cleared in beforeQuery and cached in afterProcessRowData, and the details page
 * later receives that cache as the set the user may see. The viewDetails link stores its row in
 * viewDetailsRow and fires the viewdetails operation, whose afterDoOperation branch opens the page
 * from that row, so the two steps share that field.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import com.alibaba.fastjson.JSON;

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
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.ICustomForm;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.report.AttRecordSumListRFService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.model.BillQFilterModel;
import kd.wtc.wtte.formplugin.web.report.RecordReportBaseFormPlugin;

/**
 * <p>
 * 描述：
 * 期间汇总查询插件
 * </p>
 */

public class AttPeriodTotalListRFPlugin extends RecordReportBaseFormPlugin implements ICustomForm, BeforeF7SelectListener {

    private static final String ATTPERIODTOTALLISTRFPLUGIN_01 = "AttPeriodTotalListRFPlugin_01";
    /**
     * Row of the last viewDetails link click; set in hyperLinkClick and read by genShowDetails
     * when the viewdetails operation finishes, so it is null until such a click happens.
     */
    private DynamicObject viewDetailsRow;

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        // The caption comes from resource key AttPeriodTotalListRFPlugin_0, so it follows the
        // user's language.
        parameter.setCaption(ResManager.loadKDString("考勤记录-期间汇总", "AttPeriodTotalListRFPlugin_0", "wtc-wtte-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Registers this plugin as F7 listener for the organization and attendance-period pickers
        // so beforeF7Select can filter or cancel them.
        BasedataEdit conOrg = this.getView().getControl("con_org");
        conOrg.addBeforeF7SelectListener(this);
        BasedataEdit conAttperiod = this.getView().getControl("attperiodentry");
        conAttperiod.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        String name = event.getProperty().getName();
        if ("con_org".equals(name)){
            // Limits the organization picker to organizations the user has permission for on
            // wtctd_atttotalbase in the wtte app; a null filter adds no restriction.
            QFilter authOrgQFilter = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey("wtte",
                    "wtctd_atttotalbase", "id");
            if (authOrgQFilter != null) {
                event.addCustomQFilter(authOrgQFilter);
            }
        } else if ("con_empgroup".equals(name)) {
            // The employee-group picker shows only groups whose bussinessfield is in the
            // authorized group types.
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        } else if ("con_showplan".equals(name) || "attperiodentry".equals(name)) {
            DynamicObject orgDy = (DynamicObject) this.getModel().getDataEntity().get("con_org");
            // Scheme and period pickers need an organization first; when checkOrg rejects the
            // current one, the picker is cancelled and does not open.
            if (!AttRecordUtils.checkOrg(orgDy, this.getView())) {
                event.setCancel(true);
                return;
            }
            if ("attperiodentry".equals(name)) {
                // The period picker gets the selected organization id as useorg so the opened list
                // can scope its periods to it.
                event.getFormShowParameter().setCustomParam("useorg", orgDy.get("id"));
            }
        }
    }

    @Override
    protected QFilter getAuthAttFileQFilter() {
        // The file-picker and employee-group authorization filters both come from the same
        // total-record F7 rule, each keyed by the field path that picker filters on.
        return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter("attfilevid");
    }

    @Override
    protected void setAuthAttFileTree(ListShowParameter listShowParameter) {
        listShowParameter.setCustomParam("orgAppId", "wtte");
        listShowParameter.setCustomParam("orgEntityId", "wtctd_atttotalbase");
        listShowParameter.setCustomParam("orgField", "attfilevid.affiliateadminorg");
        // Custom params name the permission app, entity and org field for the file F7 tree before
        // the service applies its organization permission.
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtctd_atttotalbase", "wtte");
    }

    @Override
    protected QFilter getAuthEmpGroupQFilter() {
        return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter("attfilevid.empgroup.number");
    }

    /**
     * 数据源加载前
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        //冻结开关
        if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
            // When the frozen switch is off, the frozen control is hidden; Boolean.FALSE.equals
            // keeps a null result from hiding it.
            this.getView().setVisible(Boolean.FALSE, new String[]{"frozen"});
        }
    }

    @Override
    public List<String> selectParam() {
        // Extra fields selected for each row; the hyperlink handlers below read attfileid,
        // perattperiodid, perperiodbegindate, perperiodenddate and personid from row data.
        List<String> selectParam = new ArrayList<>(16);
        selectParam.add("attfileid");
        selectParam.add("perattperiodid");
        selectParam.add("perattperiodid.name");
        selectParam.add("perperiodbegindate");
        selectParam.add("perperiodenddate");
        selectParam.add("personid.name");
        selectParam.add("personid.number");
        selectParam.add("personid");
        selectParam.add("seq");
        return selectParam;
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        // A query runs only when the organization passes checkOrg, one of the two date criteria is
        // present, and the parent checks succeed.
        if (!AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"), this.getView())) {
            return false;
        }

        // True only when no period is chosen and the own-date range is incomplete; e.g. no period
        // with a start set but a null end blocks the query, while a period alone passes.
        boolean mustFlag = filterInfo.getDynamicObject("attperiodentry") == null
                && (filterInfo.getDate("owndatestart") == null || filterInfo.getDate("owndateend") == null);
        if (mustFlag) {
            this.getView().showTipNotification(ResManager.loadKDString("“考勤期间”与“归属日期”至少一个必填。", "RecordSumDayListRFPlugin_1", "wtc-wtte-formplugin"));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // The cache is cleared before each query and refilled in afterProcessRowData, so ids from
        // an earlier query do not carry into the new one.
        clearCacheFileBoId();
    }

    /**
     * (行数据处理后)
     */
    @Override
    protected void afterProcessRowData(List<Map<String, Object>> dataList) {
        // Caches the file business-object ids of the processed rows; genShowDetails passes them on
        // as the visible set.
        cacheFileBoId(dataList);
    }

    /**
     * 描述：操作按钮
     *
     * @return 错误信息列表
     */
    private List<Map<String, String>> operaButton() {
        List<Map<String, String>> errorMapList = new ArrayList<>(16);
        return errorMapList;
    }

    /**
     * 成功数
     */
    public int okOperate(Map<String, Object> customMap, ClosedCallBackEvent closedCallBackEvent) {
        List<Map<String, String>> errorMapList = operaButton();
        // The success count is the number of selected rows minus the error entries that
        // operaButton reports.
        int oknum = getSelectedRows().size() - errorMapList.size();
        return oknum;
    }

    /**
     * 总数
     */
    public int allNumOperate(Map<String, Object> map, ClosedCallBackEvent closedCallBackEvent) {
        // The total count is the selected-row count.
        return getSelectedRows().size();
    }

    /**
     * 操作名称
     */
    public String operateName(String operateKey) {
        return null;
    }

    /**
     * 成功明细提示
     */
    public String msg(String operateKey, int size, boolean isSingle) {
        return null;
    }

    /**
     * 描述：超链点击
     *
     * @return void
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        super.hyperLinkClick(event);
        if (event.getRowIndex() == 1) {
            return;
        }
        String fieldName = event.getFieldName();
        switch (fieldName){
            case "operation": {
                // Opens the daily details report for the clicked row's period.
                showPageAttrecord(event);
                break;
            }
            case "viewrecordsum": {
                DynamicObject rowData = event.getRowData();
                FilterInfo filterInfo = new FilterInfo();
                // 考勤人员、考勤期间、考勤组织
                filterInfo.addFilterItem("con_attperson", rowData.getLong("attfileid"));
                filterInfo.addFilterItem("con_attperiod", rowData.get("perattperiodid"));
                filterInfo.addFilterItem("con_org", rowData.get("orgid.id"));
                AttRecordService.genShowRecordSum(getView(), filterInfo);
                break;
            }
            case "dailyrecord": {
                AttRecordService.genShowDailyRecord(event, this.getView());
                break;
            }
            case "viewDetails": {
                viewDetailsRow = event.getRowData();
                // The details page is opened from afterDoOperation once viewdetails completes,
                // using the row stored just before.
                getView().invokeOperation("viewdetails");
                break;
            }
            default:
                break;
        }

        // Runs after the switch for every clicked field: if the field is an attendance-item column
        // of the current query, the click also opens that item's record sum.
        Map<String, String> attitemMap = (Map<String, String>) AttReportService.getAttItemAndColumnMap(getQueryParam()).get("attiem");
        if (attitemMap.containsKey(fieldName)) {
            DynamicObject rowData = event.getRowData();
            FilterInfo filterInfo = new FilterInfo();
            // 考勤期间
            Object perAttPeriodId = rowData.get("perattperiodid");
            // The period filter is added only when the row carries a non-null, non-empty period
            // id.
            if (perAttPeriodId != null && !"".equals(String.valueOf(perAttPeriodId))) {
                filterInfo.addFilterItem("con_attperiod", perAttPeriodId);
            }
            long attFileId = rowData.getLong("attfileid");
            // A zero file id ends the click with no navigation and no notification.
            if (attFileId == 0L) {
                return;
            }
            // 考勤人员、考勤项目、考勤组织
            filterInfo.addFilterItem("con_attperson", attFileId);
            // The item filter is derived from the column key through attIdDel.
            filterInfo.addFilterItem("con_attitem", AttReportService.attIdDel(fieldName));
            filterInfo.addFilterItem("con_org", rowData.get("orgid.id"));
            // Navigation happens only when wtctd_atttotaldetail has matching data; otherwise a tip
            // says accounting did not generate this item.
            if (hasData(filterInfo, "wtctd_atttotaldetail",false)) {
                AttRecordService.genShowRecordSum(getView(), filterInfo);
            } else {
                getView().showTipNotification(
                        ResManager.loadKDString("考勤核算未生成此项目，无法跳转。",
                                "RecordsumdaylistRFPlugin_03", "wtc-wtte-formplugin"));
            }
        }
    }

    private void genShowDetails() {
        // Reads the person, period and file ids from the row stored by the last viewDetails click.
        long personId = viewDetailsRow.getLong("personid");
        long attPeriodId = viewDetailsRow.getLong("perattperiodid");
        long attFileId = viewDetailsRow.getLong("attfileid");

        // 创建详情界面参数
        FormShowParameter formShowParameter = DataBaseEditService
                .getFormShowParameter("wtte_evadetails", ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("personid", personId);
        formShowParameter.setCustomParam("CUS_PARAM_PERIOD_ID", attPeriodId);
        // 设置档案bo
        formShowParameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID", attFileId);
        // 设置当前用户能看到的档案boid
        formShowParameter.setCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID", getCacheFileBoId());
        getView().showForm(formShowParameter);
    }

    /**
     * 描述：跳转到考勤记录
     */
    private void showPageAttrecord(HyperLinkClickEvent event) {
        DynamicObject row = event.getRowData();
        // Builds a daily-details report whose own-date range is the row's per-period begin and end
        // dates, limited to the row's person and organization and to unfrozen, unlocked records,
        // and opened in a new main tab.
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_dailydetailslist");
        FilterInfo filterInfo = new FilterInfo();
        // 归属日期
        filterInfo.addFilterItem("owndatestart", row.get("perperiodbegindate"));
        filterInfo.addFilterItem("owndateend", row.get("perperiodenddate"));
        // 考勤人员、考勤组织
        AttRecordService.setAttFileF7Data(row, filterInfo);
        // 是否冻结
        filterInfo.addFilterItem("frozen", "0");
        // 是否被锁定
        filterInfo.addFilterItem("lock", "0");
        // The filter travels inside the query param, so the target report opens with these
        // conditions preset.
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(reportShowParameter);
    }

    /**
     * (取数后处理)
     */
    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        // After the parent's handling, the toolbar buttons are made visible.
        super.afterQuery(queryParam);
        // 按钮显示
        this.getView().setVisible(Boolean.TRUE, new String[] { "notevaperson", "frozenbutton", "lockbutton",
                "storagebutton", "exportexcel", "refresh", "close" });
    }

    /**
     * 操作后执行
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Dispatches on the operation key; keys not listed are ignored.
        String operateKey = args.getOperateKey();

        switch (operateKey) {
            case "notevaperson": {
                notEvaPerson();
                break;
            }
            case "notevabill": {
                notEvaBill();
                break;
            }
            case "displayscheme" : {
                // Opens the scheme list in a new main tab with no extra parameters.
                ListShowParameter evaForm = DataBaseEditService.getListShowParameter("wtte_persumscheme", null, ShowType.MainNewTabPage);
                this.getView().showForm(evaForm);
                break;
            }
            case "viewdetails" : {
                genShowDetails();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 未被考核清单
     */
    private void notEvaPerson() {
        ListShowParameter notEvaPersonList = DataBaseEditService.getListShowParameter("wtte_notevaquerylist", null,
                ShowType.MainNewTabPage);
        // The not-evaluated list receives the current query filters, including the own-date range
        // that getQFilters adds.
        packUpNotEvaPersonListCustomParam(notEvaPersonList, getQFilters());
        this.getView().showForm(notEvaPersonList);
    }

    /**
     * 未生成的考核单清单
     */
    private void notEvaBill() {
        FormShowParameter notEvaBill = DataBaseEditService.getFormShowParameter("wtte_notevabill", ShowType.MainNewTabPage);
        // The bill filter model is built from the current query filters; a null audit date means
        // the chosen range has no person data, so an error is shown instead of the page.
        BillQFilterModel billQFilterModel = AttRecordSumListRFService.getEvaBillFilterModel(getQFilters());
        if (billQFilterModel.getAuditDate() == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("所选择的时间范围内无人员数据。",
                    "RecordsumdaylistRFPlugin_0", "wtc-wtte-formplugin"));
            return;
        }
        // The model reaches the bill page as a JSON string in the billfilter parameter.
        notEvaBill.setCustomParam("billfilter", JSON.toJSONString(billQFilterModel));
        this.getView().showForm(notEvaBill);
    }

    @Override
    public Map<String, Object> getQFilters() {
        // Adds the own-date range from the view's query filter to the parent's filter map; either
        // date may be null.
        FilterInfo filterInfo = this.getView().getQueryParam().getFilter();
        Map<String, Object> resMap = super.getQFilters();
        resMap.put("owndatestart", filterInfo.getDate("owndatestart"));
        resMap.put("owndateend", filterInfo.getDate("owndateend"));
        return resMap;
    }

    /**
     * 重写工作档案F7时间范围设置
     * 考勤期间与考勤时间交集
     */
    @Override
    protected AttFileF7DateScope getAttFileF7DateScope() {
        // The scope for the file picker is the overlap of the chosen period and the own-date
        // range, widened to whole days.
        DynamicObject period = (DynamicObject)this.getModel().getDataEntity().get("attperiodentry");
        Date start = (Date)this.getModel().getDataEntity().get("owndatestart");
        if (start != null) {
            // Start moves to the beginning of its day and end to the last moment of its day, so a
            // range from day 10 to day 20 covers both days in full.
            start = WTCDateUtils.getZeroDate(start);
        }
        Date end = (Date)this.getModel().getDataEntity().get("owndateend");
        if (end != null) {
            end = WTCDateUtils.getDayLastDate(end);
        }

        if (period != null && start != null && end != null) {
            Date pStart = WTCDateUtils.getZeroDate((Date)period.get("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate((Date)period.get("enddate"));
            boolean hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(pStart, pEnd, start, end);
            if (hasIntersectionLCRC) {
                // The overlap takes the later start and the earlier end; e.g. a period of day 1 to
                // day 30 with a range of day 10 to day 40 gives day 10 to day 30, and no overlap
                // returns null.
                Date startDate = pStart.after(start) ? pStart : start;
                Date endDate = pEnd.before(end) ? pEnd : end;
                return new AttFileF7DateScope(startDate, endDate, true);
            } else {
                return null;
            }
        } else if (period != null) {
            // When only a period is chosen, the scope is the whole period.
            Date pStart = WTCDateUtils.getZeroDate((Date)period.get("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate((Date)period.get("enddate"));
            return new AttFileF7DateScope(pStart, pEnd, true);
        } else if (start != null && end != null) {
            // When only a complete own-date range is given, the scope is that range; every other
            // combination returns null.
            return new AttFileF7DateScope(start, end, true);
        } else {
            return null;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        // Every property change first goes through clearViewKey with the changed field name.
        AttRecordUtils.clearViewKey(name, this.getModel());
        switch (name) {
            case "owndatestart":
                // A change to either date validates the start-end pair, passing the name of the
                // field that changed.
                AttRecordUtils.checkQwndate("owndatestart", "owndateend",this.getView(), name);
                break;
            case "owndateend":
                AttRecordUtils.checkQwndate("owndatestart", "owndateend", this.getView(), name);
                break;
            default:
                break;
        }
    }
}
