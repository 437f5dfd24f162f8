/*
 * Serves the attendance record reports. It turns a clicked hyperlink or operation-column key into
 * the list, bill, form or report page to open. It also formats attendance items as text,
 * configures report columns, and builds the QFilter lists that the daily and period-summary report
 * queries run with. cacheCurrentData stores the clicked row's ids in the page cache under
 * currentRowData, and genShowPageByOpareteColumn reads them back through getCurrentDataFromCache,
 * so the row must be cached first or the handlers see an empty map. In the filter builders most
 * conditions are added only when their filter value is present, owndate bounds are appended as
 * separate >= and <= filters, and summary queries replace the date range with the ids of the
 * organisation's attendance periods that overlap it.
 */
package kd.wtc.wtte.business.viewcalsteps;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodDetailService;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.jsondto.AttitemJsonDto;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;

/**
 *@desc 明细工具类
 */
public class AttRecordService implements IAttRecordReportConstants {

    private static final Log log = LogFactory.getLog(AttRecordService.class);
    /**
     * Bound to the wtte_datajson entity. genShowViewCalculateStepPage queries it by person, owning
     * date and version to confirm that calculation steps were stored for a record.
     */
    private static HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_datajson");
    /**
     * Resource project name passed with every ResManager.loadKDString call in this class to look
     * up its localised messages.
     */
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";

    /**
     * 考勤期间最大过滤量，取自参数 kd.wtc.wtte.RF.attPeriod.maxCount，默认100
     */
    private static final int ATTPERIOD_MAX_COUNT = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtte.RF.attPeriod.maxCount", 100);
    /**
     * Throws so that this static-only class cannot be instantiated, not even through reflection.
     */
    private AttRecordService(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * @description f7过滤条件与表达式过滤条件适用
     * @param filterDyCollection 过滤条件值列表
     * @param attFileId 过滤条件数据库字段
     * @param qFilterList 查询过滤条件列表
     * @return void
     */
    private static void convertQfLiter(DynamicObjectCollection filterDyCollection, String attFileId, List<QFilter> qFilterList) {
        // A null collection means the user chose nothing, so no condition is added and the list is
        // left untouched.
        if(filterDyCollection == null){
            return;
        }
        // Collects the boid of each selected row, not its id, and filters the given field with an
        // in condition on those values. An empty but non-null collection still adds an in filter,
        // with an empty value list.
        List<Object> fileBoIds = (List)filterDyCollection.stream().map(dyn-> dyn.get("boid")).collect(Collectors.toList());
        qFilterList.add(new QFilter(attFileId,"in", fileBoIds));
    }

    /**
     * @description 根据超链接事件中的字段值，生成相应的打开页面对象，并打开
     * @param event
     * @param serviceHelper
     * @param view
     * @return void
     */
    public static void genShowPageByLinkClick(IFormPlugin formPlugin, HyperLinkClickEvent event,
                                               HRBaseServiceHelper serviceHelper, IFormView view) {
        String fieldName = event.getFieldName();
        DynamicObject rowData = event.getRowData();
        // The record id is read for every click, but only the attendance item branch uses it.
        Long rowId = rowData.getLong("id");
        // Field names other than the three handled here are ignored, so clicking them opens no
        // page.
        switch (fieldName){//根据超链接字段确定不同逻辑
            case "personid"://跳转到档案
                genShowAttFilePage(formPlugin,event,view);
                break;
            case "shift"://跳转到班次
                genShowShiftPage(rowData.getLong("shift.id"),view);
                break;
            case "attitemname"://跳转到考勤项目
                genShowAttItemPage(rowId,view,serviceHelper);
                break;
            default:
                break;
        }
    }

    /**
     * @description 打开操作列中的操作按钮对应的页面
     * @param operateKey
     * @param view
     * @param serviceHelper
     * @return void
     */
    public static void genShowPageByOpareteColumn(String operateKey, IFormView view, HRBaseServiceHelper serviceHelper) {
        // Each branch reads the row stored by cacheCurrentData through the same page cache, so
        // that call must happen before the key is dispatched. Keys other than the four handled
        // here do nothing.
        switch (operateKey){//根据操作键确定不同逻辑
            case "showhistory"://查看历史
                // The cached id key holds the attendance record id, which the history page
                // resolves to person, date and item.
                genShowAttRecordHisPage((Long) getCurrentDataFromCache(view).get("id"), view, serviceHelper);
                break;
            case "showcalculate"://查看核算步骤
                genShowViewCalculateStepPage((Long) getCurrentDataFromCache(view).get("id"), view, serviceHelper);
                break;
            case "showdetails"://明细项目
                // The details and summary-history handlers take the whole cached map, because they
                // need the file, period, item and organisation ids together.
                genShowRecordDetails(view,getCurrentDataFromCache(view));
                break;
            case "showsumhistory"://汇总打开明细查看历史
                genShowRecordSumHis(view,getCurrentDataFromCache(view));
                break;
            default:
                break;
        }
    }

    /**
     * @description 缓存当前行数据的考勤档案id、考勤期间id和考勤项目id和考勤记录id
     * @param view
     */
    public static void cacheCurrentData(IFormView view,DynamicObject rowData) {
        // The map keys are the names the open-page handlers read back. personid.id holds the
        // attendance file id, attperiod.id the period, attitemname.id the item version taken from
        // attitemvid, id the record id, and con_org the organisation id.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        map.put("personid.id", rowData.getLong("attfile.id"));
        map.put("attperiod.id", rowData.getLong("attperiod.id"));
        map.put("attitemname.id", rowData.getLong("attitemvid"));
        map.put("id", rowData.getLong("id"));
        map.put("con_org", rowData.get("orgid.id"));
        // Stored per page under currentRowData and overwritten on each call, so only the most
        // recently clicked row is kept.
        new WTCPageCache(view).put("currentRowData", map);
    }

    /**
     * @description 从缓存中获取当前行数据的考勤档案id、考勤期间id、考勤项目id、考勤记录id
     * @param view
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    private static Map<String, Object> getCurrentDataFromCache(IFormView view) {
        // Returns an empty immutable map instead of null when nothing is cached, so callers can
        // call get without a null check and simply receive null values.
        Map<String, Object> map = (Map) new WTCPageCache(view).get("currentRowData", Map.class);
        if (null == map) {
            return Collections.emptyMap();
        }
        return map;
    }

    /**
     * @description 汇总打开考勤明细历史
     * @param view
     * @param rowData
     * @return void
     */
    private static void genShowRecordSumHis(IFormView view,Map<String, Object> rowData) {
        ListShowParameter parameter = new ListShowParameter();
        // Opens the shared record list form over the summary-detail history entity, shown as an
        // 800 by 600 modal dialog.
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtctd_atttotaldetailhis");
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);

        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        // The three equality filters limit the history to the cached row's file, period and item
        // version. A key missing from the map gives null as the compared value.
        qFilters.add(new QFilter("attmain.attfileid","=",rowData.get("personid.id")));
        qFilters.add(new QFilter("perattperiodid.id","=",rowData.get("attperiod.id")));
        qFilters.add(new QFilter("attitemvid.id","=",rowData.get("attitemname.id")));

        parameter.getListFilterParameter().setQFilters(qFilters);
        view.showForm(parameter);
    }

    /**
     * @description 查看数据对应的核算步骤
     */
    private static void genShowViewCalculateStepPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper) {
        // Loads only the fields needed for the step page. A null result means the record no longer
        // exists, which checkNullNotice reports before returning.
        DynamicObject dynamicObject = serviceHelper.queryOne("attmain.personid,attitemid,attmain.versionid,sourceattitemids,owndate", rowId);
        if (checkNullNotice(dynamicObject, view)) return;
        String sourceAttItemIds = dynamicObject.getString("sourceattitemids");
        // A blank or "0" source item list means the item keeps no calculation steps, so a tip is
        // shown and nothing opens.
        if (WTCStringUtils.isEmpty(sourceAttItemIds) || WTCStringUtils.equals(sourceAttItemIds, "0")) {
            String isEmpty = ResManager.loadKDString("当前考勤项目不支持存储核算步骤，无法查看。","AttRecordService_12",WTC_WTTE_BUSINESS, new Object[0]);
            view.showTipNotification(isEmpty);
            return;
        }
        // Splitting "101,,102" gives ["101","","102"], and the isNotEmpty filter drops the empty
        // piece, so parentIds becomes the strings ["101","102"].
        String[] split = sourceAttItemIds.split(",");
        Map<String, Object> params = new HashMap<>(16);
        params.put("parentIds", Arrays.stream(split).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList()));
        params.put("personid", dynamicObject.getLong("attmain.personid.id"));
        params.put("attitemid", dynamicObject.getLong("attitemid.id"));
        params.put("owndate", dynamicObject.getDate("owndate"));
        params.put("versionid", dynamicObject.getString("attmain.versionid"));
        // Requires exactly one wtte_datajson row for the same person, owning date and version. No
        // row means the calculation task did not store steps. More than one means duplicate
        // calculation versions, shown as an error. Only a single match lets the page open.
        DynamicObject[] query = hrServiceHelper.query(new QFilter[]{
                new QFilter("personid", "=", dynamicObject.getLong("attmain.personid.id")),
                new QFilter("owndate", "=", dynamicObject.getDate("owndate")),
                new QFilter("version", "=", dynamicObject.getString("attmain.versionid"))
        });
        if (query.length == 0) {
            String noneTask = ResManager.loadKDString("未在考勤核算任务中开启【存储核算步骤】，无法查看核算步骤。", "AttRecordService_1", WTC_WTTE_BUSINESS, new Object[0]);
            view.showTipNotification(noneTask);
            return;
        } else if (query.length > 1) {
            String moreTask = ResManager.loadKDString("存在重复核算版本，请检查计算任务报告。", "AttRecordService_2", WTC_WTTE_BUSINESS, new Object[0]);
            view.showErrorNotification(moreTask);
            return;
        }
        // The step form opens read-only in a new main tab, receives the collected ids as custom
        // params, and is captioned with the localised prefix followed by the person's name.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        String personname = dynamicObject.getString("attmain.personid.name");
        String titleString = ResManager.loadKDString("核算步骤-", "AttRecordService_3", WTC_WTTE_BUSINESS, new Object[0]);
        formShowParameter.setCaption(titleString + personname);
        view.showForm(formShowParameter);
    }

    /**
     * @description 查看考勤历史记录
     * @param rowId
     * @param view
     * @param serviceHelper
     * @return void
     */
    private static void genShowAttRecordHisPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper) {
        DynamicObject dynamicObject = serviceHelper.queryOne("attmain.personid,owndate,attitemtype,attitemid", rowId);
        if (checkNullNotice(dynamicObject, view)) return;
        Map<String, Object> params = new HashMap<>(16);
        // Person and item are read as referenced objects, and 0 replaces an empty reference so the
        // custom params never hold a null id.
        Object pid = dynamicObject.getDynamicObject("attmain.personid") == null ? 0 : dynamicObject.getDynamicObject("attmain.personid").getPkValue();
        params.put("personid", pid);
        params.put("owndate", dynamicObject.getDate("owndate"));
        Object pk = dynamicObject.getDynamicObject("attitemid") == null ? 0 : dynamicObject.getDynamicObject("attitemid").getPkValue();
        params.put("attitemid", pk);
        params.put("attitemtype", dynamicObject.getString("attitemtype"));
        // The history list gets its conditions as custom params, not as list QFilters as in
        // genShowRecordSumHis.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtdtd_attrecorddetailhis");
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        parameter.setMultiSelect(true);
        parameter.setCustomParams(params);
        view.showForm(parameter);

    }

    /**
     * @description 跳转到考勤项目
     * @param rowId
     * @param view
     * @param serviceHelper
     * @return void
     */
    private static void genShowAttItemPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper){
        // Looks the record up by id and follows its attitemid reference to reach the attendance
        // item's primary key, which becomes the bill to open.
        DynamicObject attItem = serviceHelper.queryOne("attitemid",new QFilter[]{new QFilter("id","=",rowId)});
        if (checkNullNotice(attItem, view)) return;
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtbd_attitem");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        Object pkValue = attItem.getDynamicObject("attitemid").getPkValue();
        // Suffixing the view's page id with the item key gives each opened item a distinct page id
        // under this view.
        parameter.setPageId(view.getPageId() + "-" + pkValue);
        parameter.setPkId(pkValue);
        parameter.setCustomParam("checkRightAppId", "wtp");
        view.showForm(parameter);
    }

    /**
     * @description 跳转到班次
     * @param pkId
     * @param view
     * @return void
     */
    private static void genShowShiftPage(Long pkId, IFormView view){
        if (checkNullNotice(pkId, view)) return;
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtbd_shift");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        // Built the same way as the item page id, using the shift key as the suffix.
        parameter.setPageId(view.getPageId() + "-" + pkId);
        parameter.setPkId(pkId);
        parameter.setCustomParam("checkRightAppId", "wtp");
        view.showForm(parameter);
    }

    /**
     * @description 跳转到人员
     * @param view
     * @return void
     */
    public static void genShowAttFilePage(IFormPlugin formplugin,HyperLinkClickEvent event, IFormView view){
        long attFileVid;
        DynamicObject rowData = event.getRowData();
        // Rows of the daily details report carry the file version under attfilevid, while other
        // report rows carry it under attfilevid_id, so the key is chosen by the row's entity name.
        if("wtte_dailydetailslist".equals(rowData.getDataEntityType().getName())){
            attFileVid = rowData.getLong("attfilevid");
        }
        else {
            attFileVid = rowData.getLong("attfilevid_id");
        }
        // Queries the attendance file by that single version id with the usual property set. An
        // empty result opens nothing and shows no message.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(
                AttFileQueryParam.usuallyProperties,
                Collections.singletonList(attFileVid));
        if (WTCCollections.isNotEmpty(dynamicObjects)) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            // A null first element is reported as a missing historical file for the summary
            // person.
            if(dynamicObject == null){
                view.showErrorNotification(ResManager.loadKDString("未找到对应的汇总记录人员的历史档案。", "AttRecordService_4", WTC_WTTE_BUSINESS, new Object[0]));
            }else{
                // The detail form is opened with the id field of the queried file object.
                Object attFileId = dynamicObject.getLong("id");
                AttFileBusiness.showAttFileDetailForm(view, formplugin, null, attFileId);
            }
        }
    }

    /**
     * @description 查看汇总记录明细项目
     * @param view
     * @param rowData
     * @return void
     */
    private static void genShowRecordDetails(IFormView view,Map<String, Object> rowData) {
        // Opens the record report in a new tab, pre-filtered by the cached period, person and
        // organisation.
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");

        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("con_attperiod",rowData.get("attperiod.id"));//考勤期间
        filterInfo.addFilterItem("con_attperson",rowData.get("personid.id"));//考勤人员
        filterInfo.addFilterItem("con_org", rowData.get("con_org"));//考勤组织
        // The report filters items by business id, so the cached item version id is resolved to
        // its boid in wtbd_attitem. Any exception here is only logged as a warning, and the report
        // then opens without an item filter.
        try{//考勤项目
            DynamicObject dy = new HRBaseServiceHelper("wtbd_attitem")
                    .queryOriginalOne("boid", new QFilter("id", "=", rowData.get("attitemname.id")));
            long boId = dy.getLong("boid");
            filterInfo.addFilterItem("con_attitem", boId);
        } catch (Exception e) {
            log.warn(e);
        }
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);

        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        view.showForm(reportShowParameter);
    }

    /**
     * @description 根据考勤项目列表，拼接考勤项目的内容表
     * @param attItemJsonDtoList
     * @return java.lang.String
     */
    public static String genAttItemStr(List<AttitemJsonDto> attItemJsonDtoList) {
        StringBuilder sBuilder = new StringBuilder();
        // Loads the names of all listed items in one query before the loop, rather than one query
        // per item.
        DynamicObject[] attItemDys = queryAttItemName(attItemJsonDtoList);
        for (AttitemJsonDto attItemJsonDto : attItemJsonDtoList) {
            // Seconds come from secondDecimal when it is present, truncated by intValue, and
            // otherwise from the plain seconds field. For example, a secondDecimal of 3725.9 is
            // formatted as 3725 seconds.
            int tmp = null != attItemJsonDto.getSecondDecimal() ? attItemJsonDto.getSecondDecimal().intValue() : attItemJsonDto.getSeconds();
            String dateStr = WTCDateUtils.secondToTime(tmp, "h:m:s");
            // Appends one text block for each name row whose primary key equals the DTO's item id.
            // A DTO with no matching row contributes nothing to the result.
            Arrays.stream(attItemDys)
                    .filter(attItemDy -> attItemDy.getPkValue().equals(attItemJsonDto.getAttitemId()))
                    .forEach(attItemDy -> bulitStr(sBuilder, attItemDy, dateStr, attItemJsonDto));
        }
        return sBuilder.toString();
    }

    /**
     * @description 拼接字符串
     * @param sBuilder
     * @param dynamicObject
     * @param dateStr
     * @param attItemJsonDto
     * @return void
     */
    private static void bulitStr(StringBuilder sBuilder, DynamicObject dynamicObject, String dateStr, AttitemJsonDto attItemJsonDto) {
        // Each item becomes one line of localised label and value pairs, separated by commas and
        // ended by a full-width semicolon and a newline. Days are rounded half-up to 6 places and
        // trailing zeros are stripped, so 1.5000004 prints as 1.5 and 2.0 prints as 2.
        sBuilder.append(ResManager.loadKDString("编码：", "AttRecordService_5", WTC_WTTE_BUSINESS, new Object[0])).append(attItemJsonDto.getNumber()).append(",".toCharArray())
                .append(ResManager.loadKDString("项目名称：", "AttRecordService_6", WTC_WTTE_BUSINESS, new Object[0])).append(dynamicObject.getString("name")).append(",".toCharArray())
                .append(ResManager.loadKDString("时长：", "AttRecordService_7", WTC_WTTE_BUSINESS, new Object[0])).append(dateStr).append(",".toCharArray())
                .append(ResManager.loadKDString("天数：", "AttRecordService_8", WTC_WTTE_BUSINESS, new Object[0])).append(attItemJsonDto.getDay().setScale(6, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()).append("；".toCharArray())
                .append('\n');
    }

    /**
     * @description 查询考勤项目表的考勤项目名称
     * @param attItemJsonDtoList
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    private static DynamicObject[] queryAttItemName(List<AttitemJsonDto> attItemJsonDtoList) {
        // Gathers every DTO's item id, duplicates included, into one in filter on wtbd_attitem and
        // loads only the name field.
        List<Long> attItemIds = Lists.newArrayListWithCapacity(attItemJsonDtoList.size());
        attItemJsonDtoList.forEach(attitemJsonDto -> attItemIds.add(attitemJsonDto.getAttitemId()));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        return helper.query("name", new QFilter[]{new QFilter("id", "in", attItemIds)});
    }

    /**
     * @description 查看汇总数据对应的每日明细
     * @param event
     * @param view
     * @return void
     */
    public static void genShowDailyRecord(HyperLinkClickEvent event, IFormView view) {
        DynamicObject rowData = event.getRowData();
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_dailydetailslist");

        FilterInfo filterInfo = new FilterInfo();
        // Puts the summary row's attendance file id under attperinf, the key the daily list reads
        // as its person filter.
        setAttFileF7Data(rowData, filterInfo);//考勤档案
        // The summary row's perattperiodid becomes the attperiodentry filter, the key the daily
        // filter builders read as the period.
        filterInfo.addFilterItem("attperiodentry",rowData.get("perattperiodid"));//考勤期间
        // The detail scheme is taken from the summary scheme selected on the current form, not
        // from the clicked row.
        filterInfo.addFilterItem("con_showplan",view.getModel().getDataEntity().getLong("con_showplan.dailydetscheme.id"));//明细方案
        filterInfo.addFilterItem("frozen","0");
        filterInfo.addFilterItem("lock","0");
        filterInfo.addFilterItem("con_org",rowData.get("orgid.id"));//考勤组织
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);

        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        view.showForm(reportShowParameter);
    }

    /**
     * @description 档案id，组合过滤
     * @param rowData
     * @param filterInfo
     */
    public static void setAttFileF7Data(DynamicObject rowData, FilterInfo filterInfo) {
        filterInfo.addFilterItem("attperinf",rowData.getLong("attfileid"));//考勤档案
    }

    /**
     * @description 查看每日汇总记录
     * @param view
     * @param filterInfo
     * @return void
     */
    public static void genShowRecordSum(IFormView view, FilterInfo filterInfo) {
        // Opens the period summary report in a new main tab and passes the caller's filter through
        // unchanged.
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordsumreport");
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * @description 查看每日记录
     * @param view
     * @param filterInfo
     * @return void
     */
    public static void genShowRecord(IFormView view, FilterInfo filterInfo) {
        // Works the same way as genShowRecordSum, but opens the daily record report.
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * @description 设置列的隐藏和冻结
     * @param rColumn
     * @param columns
     * @param seq
     * @return void
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        String key = rColumn.getFieldKey();
        switch (key){
            // calculatedate is turned into a date column shown with seconds. It is neither frozen
            // nor hidden.
            case "calculatedate":
                rColumn.setFieldType("date");
                DateFormatObject dateFormatObject = new DateFormatObject();
                dateFormatObject.setDateFormat("yyyy-MM-dd HH:mm:ss");
                FormatObject formatObject = new FormatObject();
                formatObject.setDateFormat(dateFormatObject);
                rColumn.setUserFormat(formatObject);
                break;
            // Identity and period columns are frozen so they stay visible while the report scrolls
            // sideways.
            case "personid"://人员
            case "attpersonnumber"://人员编号
            case "attperiod"://所属期间
            case "ascriptionyear"://所属年
            case "ascriptionmonth"://所属月
            case "owndate"://所属日期
                rColumn.setFreeze(true);
                columns.set(seq,rColumn);
                break;
            // Each history column is hidden when its app switch is off. checkboxfield1 governs the
            // summary history column and checkboxfield the detail history column, the same
            // switches that sumOperationColumn and operationColumn test.
            case "showsumhistory"://查看历史
                if(!isSaveSumHis("checkboxfield1")){
                    rColumn.setHide(true);
                    columns.set(seq,rColumn);
                }
                break;
            case "showhistory"://查看历史
                if(!isSaveSumHis("checkboxfield")){
                    rColumn.setHide(true);
                    columns.set(seq,rColumn);
                }
                break;
            default:
        }

    }

    /**
     * @description 判断是否保存核算记录
     * @return boolean
     */
    public static boolean isSaveSumHis(String key) {
        // Reads the named boolean for the current organisation from the cached parameters of the
        // wtte app. A missing value counts as false.
        long orgId = RequestContext.get().getOrgId();
        String appId = AppMetadataCache.getAppInfo("wtte").getId();
        AppParam appParam = new AppParam(appId, orgId);
        Boolean isSaveSumHis = (Boolean)SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
        return isSaveSumHis == null ? false : isSaveSumHis;
    }

    /**
     * @description 设置操作列，记录明细
     * @param column
     * @return void
     */
    public static void operationColumn(AbstractReportColumn column) {
        // The column is cast before its key is checked, so callers must pass a
        // ReportOperationColumn. Only the operationcolumnap column is changed.
        if(((ReportOperationColumn)column).getFieldKey().equals("operationcolumnap")){
            ReportOperationColumn operationColumn = (ReportOperationColumn) column;
            List<OperationColItem> colItems = Lists.newArrayList();
            // 考勤记录明细是否保存
            boolean isSaveHis = AttRecordService.isSaveSumHis("checkboxfield");
            // The history button is added only when detail history saving is on. The
            // calculation-step button is always added, so this column always ends up with at least
            // one button.
            if (isSaveHis) {
                // 查看历史
                OperationColItem showHistory = new OperationColItem();
                // 名称
                showHistory.setOperationName(new LocaleString(ResManager.loadKDString("查看历史", "AttRecordService_9", WTC_WTTE_BUSINESS, new Object[0])));
                // 标识
                showHistory.setOperationKey("showhistory");
                // ID值方便在高级界面设置操作列使用与条件
                showHistory.setId("showhistory");
                colItems.add(showHistory);
            }
            OperationColItem showCalculate = new OperationColItem();
            showCalculate.setOperationName(new LocaleString(ResManager.loadKDString("核算步骤", "AttRecordService_10", WTC_WTTE_BUSINESS, new Object[0])));
            // The operation keys set here must match the keys dispatched by
            // genShowPageByOpareteColumn; otherwise clicking the button does nothing.
            showCalculate.setOperationKey("showcalculate");
            showCalculate.setId("showcalculate");
            colItems.add(showCalculate);

            if (CollectionUtils.isEmpty(colItems)) {
                operationColumn.setHide(true);
            } else {
                // 设置操作按钮
                operationColumn.setOperationColItems(colItems);
            }
        }
    }

    /**
     * @description 设置操作列，汇总明细
     * @param column
     * @return void
     */
    public static void sumOperationColumn(AbstractReportColumn column) {
        if(((ReportOperationColumn)column).getFieldKey().equals("operationcolumnap")){
            ReportOperationColumn operationColumn = (ReportOperationColumn) column;
            List<OperationColItem> colItems = Lists.newArrayList();

            // The details button is always present. The summary history button is added only when
            // checkboxfield1 is on, and its key showsumhistory routes to genShowRecordSumHis.
            OperationColItem showCalculate = new OperationColItem();
            showCalculate.setOperationName(new LocaleString(ResManager.loadKDString("明细项目", "AttRecordService_11", WTC_WTTE_BUSINESS, new Object[0])));
            showCalculate.setOperationKey("showdetails");
            showCalculate.setId("showdetails");
            colItems.add(showCalculate);

            // 考勤记录汇总与历史明细是否保存
            boolean isSaveSumHis = AttRecordService.isSaveSumHis("checkboxfield1");
            if (isSaveSumHis) {
                // 查看历史
                OperationColItem showHistory = new OperationColItem();
                // 名称
                showHistory.setOperationName(new LocaleString(ResManager.loadKDString("查看历史", "AttRecordService_9", WTC_WTTE_BUSINESS, new Object[0])));
                // 标识
                showHistory.setOperationKey("showsumhistory");
                // ID值方便在高级界面设置操作列使用与条件
                showHistory.setId("showsumhistory");
                colItems.add(showHistory);
            }

            if (CollectionUtils.isEmpty(colItems)) {
                operationColumn.setHide(true);
            } else {
                // 设置操作按钮
                operationColumn.setOperationColItems(colItems);
            }
        }
    }

    /**
     * @description 为空提示
     * @param dyn
     * @param view
     * @return boolean
     */
    private static boolean checkNullNotice(Object dyn, IFormView view) {
        // Shows a localised "data has been updated, query again" error and returns true when the
        // looked-up value is null, so the caller can stop right away.
        if (dyn == null) {
            view.showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。", "AttRecordService_0", WTC_WTTE_BUSINESS, new Object[0]));
            return true;
        }
        return false;
    }
    /**
     * 获取基础过滤条件
     *
     * @param reportQueryParam 界面封装的过滤条件。
     * @return 条件
     */
    public static List<QFilter> getBaseFilter(boolean sum,ReportQueryParam reportQueryParam,String entityNumber){

        // Builds the shared conditions for detail queries (sum false) or summary queries (sum
        // true). They are added in this order: period, dates, organisations, persons, data
        // permission, then the common filter.
        FilterInfo filter = reportQueryParam.getFilter();
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(7);
        // 考勤期间
        DynamicObject periodDy = filter.getDynamicObject("con_attperiod");
        // A chosen period always adds its id. For detail queries its begin and end dates also
        // bound owndate, so a period from 1 to 31 March keeps only owndate values inside that
        // span.
        if(periodDy!=null) {
            AttRecordUtils.addQFilter(periodDy.getLong("id"), "perattperiodid", qFilterList);
            if(!sum){
                Date periodBeginDate = periodDy.getDate("begindate");
                if (null != periodBeginDate) {
                    qFilterList.add(new QFilter("owndate", ">=", periodBeginDate));
                }
                Date periodEndDate = periodDy.getDate("enddate");
                if (null != periodEndDate) {
                    qFilterList.add(new QFilter("owndate", "<=", periodEndDate));
                }
            }
        }

        // For detail queries the user's dates are added next to the period bounds, not in place of
        // them.
        Date beginDate = filter.getDate("con_begindate");
        Date endDate = filter.getDate("con_enddate");

        /*
         * 汇总查询只通过考勤期间来过滤，与用户选择的日期无关
         * */
        if(!sum){
            // 开始时间
            if (beginDate != null) {
                qFilterList.add(new QFilter("owndate", ">=", beginDate));
            }
            // 截止时间
            if (endDate != null) {
                qFilterList.add(new QFilter("owndate", "<=", endDate));
            }
        }
        /*
         * 汇总查询按日期范围对考勤期间进行过滤
         * */
        if (sum && beginDate != null && endDate != null) {
            // Summary queries need both dates. The range is then converted into the ids of the
            // selected organisation's attendance periods that overlap it.
            DynamicObject orgDynamicObject = filter.getDynamicObject("con_org");
            addAttPeriodFilter(beginDate, endDate, orgDynamicObject, qFilterList);
        }
        //考勤组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,DynamicObject.class,"con_org"), "orgid", qFilterList);

        //行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,DynamicObjectCollection.class,"con_adminorg"), "attfilevid.adminorg", qFilterList);

        //人员
        convertQfLiter( AttRecordUtils.filterDyCollection(filter,DynamicObjectCollection.class,"con_attperson"),"attfileid", qFilterList);

        //归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,DynamicObjectCollection.class,"con_affiliateadminorg"), "attfilevid.affiliateadminorg", qFilterList);

        //人员组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,DynamicObjectCollection.class,"con_empgroup"), "attfilevid.empgroup", qFilterList);

        // 数据权限
        long currUserId = RequestContext.get().getCurrUserId();
        // Adds the current user's data permission rule on orgid for the given entity. A null rule
        // adds no restriction.
        QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtte", entityNumber, "orgid", "47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilterList.add(dataQFilter);
        }

        // 公共过滤
        String commFilterEntityName = sum ? "wtte_attrecordsum_query" : "wtte_attrecord_query";
        // The common filter comes from the query entity matching the mode: wtte_attrecordsum_query
        // for summaries and wtte_attrecord_query for details.
        QFilter commFilter = filter.getCommFilter().get(commFilterEntityName);
        if (null != commFilter) {
            qFilterList.add(commFilter);
        }
        // List.remove(Object) removes only the first null entry, if there is one.
        qFilterList.remove(null);

        return qFilterList;

    }

    /**
     * @description 按日期范围和组织增加考勤期间过滤
     * @return void
     */
    private static void addAttPeriodFilter(Date beginDate, Date endDate, DynamicObject orgDynamicObject, List<QFilter> qFilterList) {
        // 考勤统计限制在考勤期间范围
        List<Long> attPeriodList = getAttPeriodsByDateRangeAndOrg(beginDate, endDate, orgDynamicObject.getLong("id"));
        // When no period overlaps the range, the filter uses the id -1, which matches no period,
        // rather than leaving the summary rows without a period condition.
        if (CollectionUtils.isEmpty(attPeriodList)) {
            qFilterList.add(new QFilter("perattperiodid", "=", -1L));
        } else {
            // 考勤期间数量超过上限时，只取前ATTPERIOD_MAX_COUNT条记录
            if (attPeriodList.size() > ATTPERIOD_MAX_COUNT) {
                // Longer lists are cut to the first ATTPERIOD_MAX_COUNT ids, 100 by default. For
                // example, with 130 overlapping periods the first 100 returned are kept and the
                // other 30 are not searched.
                attPeriodList = WTCCollections.subList(attPeriodList, 0, ATTPERIOD_MAX_COUNT);
            }
            qFilterList.add(new QFilter("perattperiodid", "in", attPeriodList));
        }
    }

    /**
     * @description 据日期范围和组织获取考勤期间id列表
     * @param beginDate 开始时间
     * @param endDate 结束时间
     * @param orgId 组织id
     * @return java.util.List<java.lang.Long>
     */
    private static List<Long> getAttPeriodsByDateRangeAndOrg(Date beginDate, Date endDate, Long orgId) {
        // 获取组织引用的考勤期间
        List<Long> attPeriodIds = AttPeriodDetailService.getInstance().getAttPeriodIdsByOrgId(orgId);
        // 获取自然日期与时间段日期有交集的考勤期间
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        // An entry overlaps when it begins on or before endDate and ends on or after beginDate. A
        // 10 to 20 March range overlaps an entry for 1 to 15 March but not one for 21 to 31 March.
        // Only entries whose masterid is among the organisation's periods count.
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id", new QFilter[]{new QFilter("begindate", "<=", endDate),
                new QFilter("enddate", ">=", beginDate),
                new QFilter("masterid", "in", attPeriodIds)});
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 获取明细组织的过滤条件
     *
     * @param reportQueryParam 界面封装的过滤条件。
     * @return 条件
     */
    public static List<QFilter> getDetailFilter(boolean sum,ReportQueryParam reportQueryParam){

        // Adds the item and value conditions. Unlike getBaseFilter, a chosen period adds only its
        // id for summary queries and only its date bounds for detail queries.
        FilterInfo filter = reportQueryParam.getFilter();
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(7);

        // 考勤期间
        DynamicObject periodDy = filter.getDynamicObject("con_attperiod");
        if(periodDy!=null) {
            if(!sum){
                Date periodEndDate = periodDy.getDate("enddate");
                if (null != periodEndDate) {
                    qFilterList.add(new QFilter("owndate", "<=", periodEndDate));
                }
                Date periodBeginDate = periodDy.getDate("begindate");
                if (null != periodBeginDate) {
                    qFilterList.add(new QFilter("owndate", ">=", periodBeginDate));
                }
            }else{
                AttRecordUtils.addQFilter(periodDy.getLong("id"), "perattperiodid", qFilterList);
            }
        }

        Date endDate = filter.getDate("con_enddate");
        Date beginDate = filter.getDate("con_begindate");
        /*
         * 汇总明细查询只通过考勤期间来过滤，与日期无关
         * */
        if(!sum){
            // 截止时间
            if (endDate != null) {
                qFilterList.add(new QFilter("owndate", "<=", endDate));
            }
            // 开始时间
            if (beginDate != null) {
                qFilterList.add(new QFilter("owndate", ">=", beginDate));
            }
        }

        /*
         * 汇总查询按日期范围对考勤期间进行过滤
         * */
        if (sum && beginDate != null && endDate != null) {
            // Same conversion as in getBaseFilter: a complete date pair becomes the overlapping
            // period ids of the selected organisation.
            DynamicObject orgDynamicObject = filter.getDynamicObject("con_org");
            addAttPeriodFilter(beginDate, endDate, orgDynamicObject, qFilterList);
        }

        //考勤项目
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter,DynamicObjectCollection.class,"con_attitem"), "attitemid", qFilterList);

        // 考勤项目快照
        String orginItem = filter.getString("con_orginitem");
        // Snapshot choice 1 keeps rows with attitemtype 0 and choice 2 keeps rows with attitemtype
        // 1. Any other value adds no condition.
        if ("1".equals(orginItem)) {
            qFilterList.add(new QFilter("attitemtype", "=", "0"));
        } else if ("2".equals(orginItem)) {
            qFilterList.add(new QFilter("attitemtype", "=", "1"));
        }

        // 本次核算值
        String value = filter.getString("con_value");
        // Choice 1 keeps non-zero valuelong, 2 keeps zero, and 3 applies the optional inclusive
        // bounds, so a min of 2 and a max of 8 keeps values from 2 to 8. A bound that is not
        // numeric makes new BigDecimal throw NumberFormatException.
        if ("1".equals(value)) {
            qFilterList.add(new QFilter("valuelong", "!=", 0));
        } else if ("2".equals(value)) {
            qFilterList.add(new QFilter("valuelong", "=", 0));
        } else if ("3".equals(value)) {
            String minValue = filter.getString("con_minvalue");
            if (WTCStringUtils.isNotEmpty(minValue)) {
                qFilterList.add(new QFilter("valuelong", ">=", new BigDecimal(minValue)));
            }
            String maxValue = filter.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(maxValue)) {
                qFilterList.add(new QFilter("valuelong", "<=", new BigDecimal(maxValue)));
            }
        }
        qFilterList.remove(null);
        return qFilterList;

    }

    /**
     * Names found in the set are returned as they are, attmain maps to fmid, and any other name
     * gets an f prefix. For example, owndate becomes fowndate unless owndate is in the set.
     */
    public static String getAliasStr(Set<String> fields, String filed) {
        if (fields.contains(filed)) {
            return filed;
        } else if ("attmain".equals(filed)) {
            return "fmid";
        } else {
            return "f" + filed;
        }
    }

    /**
     * Builds only the date conditions of the daily detail query: the chosen period's begin and end
     * dates plus the optional owndatestart and owndateend bounds, without the period id.
     */
    public static List<QFilter> attDayRecordDetailQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("owndate", ">=", periodDy.getDate("begindate")));
            qFilters.add(new QFilter("owndate", "<=", periodDy.getDate("enddate")));
        }
        Date ownStartDate = filterInfo.getDate("owndatestart");
        if (null != ownStartDate) {
            qFilters.add(new QFilter("owndate", ">=", ownStartDate));
        }
        Date ownEndDate = filterInfo.getDate("owndateend");
        if (null != ownEndDate) {
            qFilters.add(new QFilter("owndate", "<=", ownEndDate));
        }
        return qFilters;
    }

    /**
     * Builds the base daily record conditions. These are the period dates and id, optional date
     * bounds, and organisation, group and person filters, followed by the wtte_attrecord_query
     * common filter and the data rule for wtdtd_attrecordbase.
     */
    public static List<QFilter> attDayRecordBaseQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        //校验日期
        if (null != periodDy) {
            qFilters.add(new QFilter("owndate", ">=", periodDy.getDate("begindate")));
            qFilters.add(new QFilter("owndate", "<=", periodDy.getDate("enddate")));
            //校验考勤期间
            qFilters.add(new QFilter("perattperiodid", "=", periodDy.getPkValue()));
        }
        Date ownStartDate = filterInfo.getDate("owndatestart");
        if (null != ownStartDate) {
            qFilters.add(new QFilter("owndate", ">=", ownStartDate));
        }
        Date ownEndDate = filterInfo.getDate("owndateend");
        if (null != ownEndDate) {
            qFilters.add(new QFilter("owndate", "<=", ownEndDate));
        }

        //考勤组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo,DynamicObject.class,"con_org"), "orgid", qFilters);

        //行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo,DynamicObjectCollection.class,"con_adminorg"), "attfilevid.adminorg", qFilters);

        //归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo,DynamicObjectCollection.class,"con_affiliateadminorg"), "attfilevid.affiliateadminorg", qFilters);

        //人员组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo,DynamicObjectCollection.class,"con_empgroup"), "attfilevid.empgroup", qFilters);

        //人员
        convertQfLiter( AttRecordUtils.filterDyCollection(filterInfo,DynamicObjectCollection.class,"attperinf"),"attfileid", qFilters);


        // 公共过滤
        QFilter commFilter = filterInfo.getCommFilter().get("wtte_attrecord_query");
        if (null != commFilter) {
            qFilters.add(commFilter);
        }

        // 数据权限
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter dataQFilter = WTCDataPermissionServiceImpl.getInstance().getDataRule(currUserId, "wtte","wtdtd_attrecordbase", "orgid","47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilters.add(dataQFilter);
        }
        return qFilters;
    }

    /**
     * Summary conditions use period ids and never owndate. A chosen period adds its id, and a
     * complete start and end pair adds the selected organisation's overlapping periods, so both
     * conditions apply when both are given.
     */
    public static List<QFilter> attPeriodSumBaseQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("perattperiodid", "=", periodDy.getPkValue()));
        }
        Date beginDate = filterInfo.getDate("owndatestart");
        Date endDate = filterInfo.getDate("owndateend");
        /*
         * 汇总查询按日期范围对考勤期间进行过滤
         * */
        if (beginDate != null && endDate != null) {
            DynamicObject orgDynamicObject = filterInfo.getDynamicObject("con_org");
            addAttPeriodFilter(beginDate, endDate, orgDynamicObject, qFilters);
        }

        //考勤组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo,DynamicObject.class,"con_org"), "orgid", qFilters);

        //行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo,DynamicObjectCollection.class,"con_adminorg"), "attfilevid.adminorg", qFilters);

        //归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo,DynamicObjectCollection.class,"con_affiliateadminorg"), "attfilevid.affiliateadminorg", qFilters);

        //人员组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo,DynamicObjectCollection.class,"con_empgroup"), "attfilevid.empgroup", qFilters);

        //人员
        convertQfLiter( AttRecordUtils.filterDyCollection(filterInfo,DynamicObjectCollection.class,"attperinf"),"attfileid", qFilters);

        // 公共过滤
        QFilter commFilter = filterInfo.getCommFilter().get("wtte_attrecordsum_query");
        if (null != commFilter) {
            qFilters.add(commFilter);
        }

        // 数据权限
        long currUserId = RequestContext.get().getCurrUserId();
        // Permission is checked against the summary base entity here, while the daily builder
        // checks the daily record base entity.
        QFilter dataQFilter = WTCDataPermissionServiceImpl.getInstance().getDataRule(currUserId, "wtte","wtctd_atttotalbase", "orgid","47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilters.add(dataQFilter);
        }
        return qFilters;
    }

    /**
     * Keeps only the period conditions of attPeriodSumBaseQFilters and leaves out the
     * organisation, person, common and permission filters.
     */
    public static List<QFilter> attPeriodSumDetailQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("perattperiodid", "=", periodDy.getPkValue()));
        }
        Date beginDate = filterInfo.getDate("owndatestart");
        Date endDate = filterInfo.getDate("owndateend");
        /*
         * 汇总查询按日期范围对考勤期间进行过滤
         * */
        if (beginDate != null && endDate != null) {
            DynamicObject orgDynamicObject = filterInfo.getDynamicObject("con_org");
            addAttPeriodFilter(beginDate, endDate, orgDynamicObject, qFilters);
        }
        return qFilters;
    }

}
