/*
 * Backs a quota summary report: it adjusts each displayed row, opens detail forms from amount
 * hyperlinks, narrows F7 pickers by permission and checks the query before it runs.
 * registerListener attaches this plugin to the report grid and to six filter pickers, so
 * hyperLinkClick and beforeF7Select both branch on field or property name. A drill-down click goes
 * to viewQTDetail, which turns the report's year filter into date-overlap QFilters (makeFilters)
 * and confirms the attendance file is still current. It then collects line-detail ids
 * (getDetailIds) and opens the form mapped in FORMID_MAP, passing ids and filters as custom
 * params. verifyQuery requires exactly one of the generation year or the usage year, which
 * makeFilters relies on.
 */
package kd.wtc.wtte.report.quota;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtte.business.utils.QTViewHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;

public class QTSummaryRFPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener, RowClickEventListener {
    /**
     * Maps an amount column key to the detail form opened for it; any other key gives null, and
     * viewQTDetail then opens with a null form id and no caption.
     */
    private static final Map<String,String> FORMID_MAP = Maps.newHashMapWithExpectedSize(10);
    protected static final String KEY_REPORT = "reportlistap";
    static {
        FORMID_MAP.put("usablevalue","wtte_usabledetail");
        FORMID_MAP.put("freezevalue","wtte_freezedetail");
        FORMID_MAP.put("usedvalue","wtte_useddetail");
        FORMID_MAP.put("useodvalue","wtte_useoddetail");
        FORMID_MAP.put("pastvalue","wtte_pastdetail");
        FORMID_MAP.put("cdedvalue","wtte_cdeddetail");
        FORMID_MAP.put("ownvalue","wtte_owndetail");
    }


    /**
     * Rewrites each row in place before display, treating missing amounts as zero so
     * BigDecimal.add never meets null. Example: pastvalue 2 and invalidvalue 1.5 show as 3.5 under
     * pastvalue.
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        // 过期和到期数据加总
        for (DynamicObject row : rowData) {
            // 过期数额 = 过期数额+失效数额
            BigDecimal pastValue = row.getBigDecimal("pastvalue");
            BigDecimal invalidValue = row.getBigDecimal("invalidvalue");
            pastValue = pastValue == null ? BigDecimal.ZERO: pastValue;
            invalidValue = invalidValue == null ? BigDecimal.ZERO: invalidValue;
            // The sum replaces pastvalue only; invalidvalue keeps its own value in the row.
            row.set("pastvalue",pastValue.add(invalidValue));
            // 作废数额 = 作废数额+冲抵冻结
            BigDecimal cdValue = row.getBigDecimal("cdedvalue");
            BigDecimal settlementValue = row.getBigDecimal("settlementvalue");
            cdValue = cdValue == null ? BigDecimal.ZERO: cdValue;
            settlementValue = settlementValue == null ? BigDecimal.ZERO: settlementValue;
            // Same pattern for cdedvalue: with cdedvalue null and settlementvalue 4, the column
            // shows 4.
            row.set("cdedvalue",cdValue.add(settlementValue));
        }
    }

    @Override
    public void registerListener(EventObject event) {
        // These control keys must match the form's controls; each picker shares this plugin as its
        // listener, so beforeF7Select tells them apart by property name.
        ReportList reportList = this.getView().getControl("reportlistap");
        reportList.addHyperClickListener(this);
        BasedataEdit conOrg = this.getView().getControl("con_org");
        conOrg.addBeforeF7SelectListener(this);
        BasedataEdit attPerson = this.getView().getControl("con_attperson");
        attPerson.addBeforeF7SelectListener(this);
        BasedataEdit admingOrg = this.getView().getControl("con_adminorg");
        admingOrg.addBeforeF7SelectListener(this);
        BasedataEdit affAdminOrg = this.getView().getControl("con_affiliateadminorg");
        affAdminOrg.addBeforeF7SelectListener(this);
        BasedataEdit empGroup = this.getView().getControl("con_empgroup");
        empGroup.addBeforeF7SelectListener(this);
        BasedataEdit qtType = this.getView().getControl("con_qttype");
        qtType.addBeforeF7SelectListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        // Routes by the clicked column: the file column opens the attendance file, three amount
        // columns do nothing, and every other column drills into quota details.
        switch (fieldName){
            // 超链跳转到考勤档案
            case "attfilebo":
                DynamicObject  row = event.getRowData();
                // The bo id of the attendance file, not the version id, is passed on to the file
                // page helper.
                long attFileVid = row.getLong("attfilebo.id");
                QTViewHelper.genShowAttFilePage(this, attFileVid, this.getView());
                break;
            // Clicks on these columns are ignored even though FORMID_MAP has entries for
            // usablevalue and freezevalue.
            case "usablevalue":
            case "freezevalue":
            case "frozened":
                break;
            default:
                // 假期余额明细的合并
                DynamicObject rowData = event.getRowData();
                // Any unlisted column ends up here, including ones with no FORMID_MAP entry.
                viewQTDetail(rowData, fieldName);
                break;
        }

    }

    /**
     *  跳转假期余额的合并
     *
     * @param rowData  选中行数据
     * @param fieldName 选中字段
     */
    private void viewQTDetail(DynamicObject rowData, String fieldName) {
        QFilter filter;
        // 列表查询条件
        ReportQueryParam queryParam = this.getView().getQueryParam();
        // 参数传递
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        // 传入查询条件,
        List<QFilter> qFilterList = makeFilters(queryParam.getFilter(), params);
        if (rowData == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "QTSummaryRFPlugin_1", "wtc-wtte-report"));
            return;
        }
        // 1.校验该档案数据是否存在（有数据变更导致在报表上查询出来的档案，实际被逻辑删除）
        long attFileBoId = rowData.getLong("attfilebo.id");
        // Looks up the current version of this file by bo id with usable status "-1" and no
        // permission check; any hit means the file should not be drilled into, so the user is told
        // to refresh.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setUsableStatus(WTCCollections.modifiableSet("-1"));
        attFileQueryParam.setBeCurrent(true);
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBoId(attFileBoId);
        List<DynamicObject> discardFile = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // 2.1 止动档案 提示数据已变更
        if (WTCCollections.isNotEmpty(discardFile)) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "QTSummaryRFPlugin_1", "wtc-wtte-report"));
            return;
        }
        // 2.2	非止动档案建立福利假期与外键ID、所属假期的关联
        long qtType = rowData.getLong("qtname.id");
        // Adds file and quota type equality to the year and status filters, so only this row's
        // line details are read.
        filter = new QFilter("attfilebo", "=", attFileBoId);
        qFilterList.add(filter);
        qFilterList.add(new QFilter("qttype", "=", qtType));

        // Detail ids are gathered before the zero check below, as the step comment says; a zero
        // value still discards them.
        List<Long> detailIds =  getDetailIds(fieldName, qFilterList, params);

        // 3、拼接list完毕后再判断数值是否为0报错提示
        BigDecimal fieldValue = rowData.getBigDecimal(fieldName);
        fieldValue = fieldValue == null ? BigDecimal.ZERO : fieldValue;
        // 过去：过期+失效
        if("pastvalue".equals(fieldName)){
            BigDecimal invalidValue = rowData.getBigDecimal("invalidvalue");
            fieldValue = fieldValue.add(invalidValue == null ? BigDecimal.ZERO : invalidValue);
        }
        // 作废+冻结中抵消数
        if("cdedvalue".equals(fieldName)){
            BigDecimal settlementValue = rowData.getBigDecimal("settlementvalue");
            fieldValue = fieldValue.add(settlementValue == null ? BigDecimal.ZERO : settlementValue);
        }
        int compare = fieldValue.compareTo(new BigDecimal(0));
        // compareTo is used rather than equals so that 0 and 0.00 both count as zero.
        if(0 == compare){
            this.getView().showTipNotification(ResManager.loadKDString("定额核算未生成此数据，无法跳转。", "QTSummaryRFPlugin_0", "wtc-wtte-report"));
            return;
        }

        params.put("detailIds", detailIds);
        params.put("fieldName", fieldName);
        FormShowParameter formShowParameter = new FormShowParameter();
        // Looked up after params are complete; the caption is only set when the form id exists and
        // its metadata is cached.
        String formId = getFormId(fieldName);
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        // 标题：明细表单名称-档案名称
        if (HRStringUtils.isNotEmpty(formId)) {
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            if (formConfig != null) {
                formShowParameter.setCaption(formConfig.getCaption().getLocaleValue() + "-"
                        + rowData.getString("attfilebo.name"));
            }
        }
        // 防止福利假期合并跳转 重复点击点开多次
        formShowParameter.setPageId(this.getView().getPageId() + attFileBoId + qtType + fieldName);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Reads wtp_qtlinedetail rows matching the filters and returns the detail ids for the clicked
     * column, also storing a line-id to detail-id map in params. The selected field list begins
     * with fieldName + "id", e.g. ownvalue selects ownvalueid.
     */
    private List<Long> getDetailIds(String fieldName, List<QFilter> qFilterList, Map<String, Object> params) {
        // 2. 查询wtp_qtlinedetail的数据
        DynamicObject[] dynamicObjects = QTLineDetailDBService.lineDetailDao.query(fieldName + "id,genstartdate,genenddate,usestartdate,useenddate,periodcircleid,periodnum,qttype,attfileid,ownvalue,usedvalue,useodvalue,genvalueid,genvalueid.attitemvid,genvalueid.gentime,invalidvalueid,invalidvalueid.attitemvid,invalidvalueid.gentime,slementvalueid,slementvalueid.attitemvid,slementvalueid.gentime",
                qFilterList.toArray( new QFilter[0]));
        // 存放行关系
        Map<Long, Long> lineToDetailMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        // 2.1筛选出打开列不为0的数据，真实id行就带出来，0的数据不带出
        List<Long> detailIdList = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // A line with no detail for this column yields 0 here.
            long id = dynamicObject.getLong(fieldName + "id.id");
            // 0的行也放入行关系
            if(0L == id){
                // Zero becomes Long.MIN_VALUE so the line still has an entry in the map and list
                // under a value distinct from the 0 this method otherwise adds.
                id = Long.MIN_VALUE;
            }
            lineToDetailMap.put(dynamicObject.getLong("id"), id);
            // One id per line, so duplicate detail ids across lines are kept.
            detailIdList.add(id);
            // 过期明细特殊处理
            if("pastvalue".equals(fieldName)){
                long invalidValueId = dynamicObject.getLong("invalidvalueid.id");
                // For pastvalue each line adds a second id, its invalid-value detail, added as
                // read even when 0; the list can then hold two entries per line.
                detailIdList.add(invalidValueId);
            }
            // 作废明细特殊处理
            if("cdedvalue".equals(fieldName)){
                long settlementValueId = dynamicObject.getLong("slementvalueid.id");
                // Likewise cdedvalue adds each line's settlement detail id, unchanged when 0.
                detailIdList.add(settlementValueId);
            }
        }
        // Keyed by the line's own id; a duplicate line id would overwrite the earlier entry.
        params.put("lineToDetailMap", lineToDetailMap);
        return detailIdList;
    }



    private String getFormId(String fieldName){
        return FORMID_MAP.get(fieldName);
    }

    /**
     * 根据用户选择的查询条件、填充、转换wtp_qtlinedetail查询的qfilter。
     * @param filterInfo
     * 	查询条件
     * @param params
     * 	传递给明细页面的参数
     * @return wtp_qtlinedetail的查询条件
     */
    private List<QFilter> makeFilters(FilterInfo filterInfo, Map<String, Object> params){
        // 过滤条件
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(3);
        // 当前表中的所有条件
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        // Only the two year filters become QFilters; every other filter item is read, converted
        // and then ignored.
        for (FilterItemInfo filterItem : filterItems) {
            String propName = filterItem.getPropName();
            // String values are parsed as long, so a non-numeric string value would throw
            // NumberFormatException here.
            Object value = typeCast(filterItem.getValue());
            if(value == null){
                continue;
            }
            // 年份的filter单独处理
            switch (propName){
                case "con_useyear":
                    // Keeps lines whose usage period overlaps the chosen year: start no later than
                    // year end and end no earlier than year start, so a period spanning the year
                    // boundary still matches.
                    qFilterList.add(new QFilter("usestartdate", "<=", WTCDateUtils.getEndDayOfYear((Date)value)));
                    qFilterList.add(new QFilter("useenddate", ">=", WTCDateUtils.getBeginDayOfYear((Date)value)));
                    params.put("year", value);
                    // querytype is "2" for usage year and "1" for generation year; verifyQuery
                    // keeps both from being set, so year and querytype are written once.
                    params.put("querytype", "2");
                    break;
                case "con_genyear":
                    // Same overlap test on the generation period.
                    qFilterList.add(new QFilter("genstartdate", "<=", WTCDateUtils.getEndDayOfYear((Date)value)));
                    qFilterList.add(new QFilter("genenddate", ">=", WTCDateUtils.getBeginDayOfYear((Date)value)));
                    params.put("year", value);
                    params.put("querytype", "1");
                    break;
            }
        }
        // These two status conditions are always appended, whatever the user filtered.
        qFilterList.add(new QFilter("busstatus", "=", "0"));
        qFilterList.add(new QFilter("initstatus", "=", "2"));

        return qFilterList;
    }

    /**
     * 对报表的单据类型进行类型转换
     * @param value 页面筛选条件的值
     * @return 转换类型后的结果
     */
    private Object typeCast(Object value){
        // Only strings are converted; Long, Date and every other type, including null, are
        // returned unchanged.
        Object result = null;
        if(value instanceof String){
            result = Long.parseLong((String)value);
        } else if (value instanceof Long) {
            result = value;
        } else if (value instanceof Date) {
            result = value;
        } else {
            result = value;
        }
        return result;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Branches on the picker's property name; unmatched names leave the F7 unchanged.
        String name = event.getProperty().getName();
        if("con_attperson".equals(name)){
            // The permission filter is added only when the helper returns one; the file tree is
            // configured in either case.
            QFilter authQFilter = QTViewHelper.getF7ViewAuthQFilter("attfileid");
            if (authQFilter != null){
                event.addCustomQFilter(authQFilter);
            }
            ListShowParameter listShowParameter = (ListShowParameter)event.getFormShowParameter();
            QTViewHelper.setAuthAttFileTree(listShowParameter);
        } else if ("con_adminorg" .equals(name)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // These params tie the admin-org picker to permissions on wtp_qtlinedetail, taking the
            // parent from the file's admin org.
            listShowParameter.setCustomParam("customHREntityNumber", "wtp_qtlinedetail");
            listShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            listShowParameter.setCustomParam("custom_parent_f7_prop", "attfileid.adminorg");
            listShowParameter.setAppId("wtte");
            // 将权限过滤参数解析到页面缓存中
            HRAuthService.getInstance()
                    .genPermOrgResultWithSubCache(listShowParameter, true, new PageCache(listShowParameter.getPageId()));
        } else if ("con_affiliateadminorg" .equals(name)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            listShowParameter.setCustomParam("customHREntityNumber", "wtp_qtlinedetail");
            listShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            // Identical to the admin-org branch except the parent comes from the file's affiliated
            // admin org.
            listShowParameter.setCustomParam("custom_parent_f7_prop", "attfileid.affiliateadminorg");
            listShowParameter.setAppId("wtte");
            // 将权限过滤参数解析到页面缓存中
            HRAuthService.getInstance()
                    .genPermOrgResultWithSubCache(listShowParameter, true, new PageCache(listShowParameter.getPageId()));
        } else if("con_empgroup".equals(name)){
            // Employee groups are limited both by view permission on the file's group number and
            // by the business-field types AttFileHelper returns.
            QFilter authQFilter = QTViewHelper.getF7ViewAuthQFilter("attfileid.empgroup.number");
            if (authQFilter != null){
                event.addCustomQFilter(authQFilter);
            }
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        } else if("con_qttype".equals(name)){
            FormShowParameter formShowParameter = event.getFormShowParameter();
            ListShowParameter listShowParameter = (ListShowParameter)formShowParameter;
            // The quota type list uses the current request's org as its use org.
            long orgId = RequestContext.get().getOrgId();
            listShowParameter.setUseOrgId(orgId);
        } else if ("con_org".equals(name)) {
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtp_qtlinedetail");
            // Users with permission on all orgs get no filter; others see only ids in their
            // permitted list.
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                event.addCustomQFilter(orgFilter);
            }
        }
	}

    /**
     * 校验事件
     * 1.管理组织：校验
     * 2.生成/使用年份：必填，校验不能同时有值
     * @param queryParam 校验条件
     * @return 是否通过校验
     */
	@Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // 1. 管理组织校验
        FilterInfo filterInfo = queryParam.getFilter();
        // checkOrg is expected to show its own message, since a false result simply stops the
        // query.
        if (!AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"), this.getView())) {
            return false;
        }
        // 2. 生成/使用年份非空，且不能同时有值
        if (filterInfo.getDate("con_useyear") == null && filterInfo.getDate("con_genyear") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("“生成年份”和“使用年份”至少1项必填。", "QTSummaryRFListPlugin_0", "wtc-wtte-report"));
            return false;
        }
        // Both years set would put both overlap ranges into the filter and let the second
        // overwrite year and querytype in params.
        if (filterInfo.getDate("con_useyear") != null && filterInfo.getDate("con_genyear") != null) {
            this.getView().showTipNotification(ResManager.loadKDString("“生成年份”和“使用年份”只能保留1项，请调整。", "QTSummaryRFListPlugin_1", "wtc-wtte-report"));
            return false;
        }
        // Runs the base check only after both year rules pass.
        return super.verifyQuery(queryParam);
    }
}
