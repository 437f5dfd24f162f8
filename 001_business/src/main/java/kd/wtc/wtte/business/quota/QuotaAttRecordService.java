/*
 * Handles the row buttons on quota detail pages. First cacheCurrentData stores the selected row in
 * the page cache; then genShowPageByOpareteColumn or showViewCalStepPageFromHisTableOuter reads
 * that row back to open either the calculation step page or a modal history list. Rows whose
 * source is DT-002, DT-007 or DT-008 get a tip instead. To open the step page, the code reloads
 * the detail row from the current or history table and finds exactly one matching stored step
 * record in wtte_quotadatajson. It then passes the row id, the type and an optional history flag
 * to wtte_quocalculatestep.
 */
package kd.wtc.wtte.business.quota;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.enums.QuotaDetailEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 定额计算过程业务处理 工具类
 */
public class QuotaAttRecordService {
    /**
     * Custom parameter key put into the step page parameters only when the page is opened from the
     * history table; it is absent otherwise.
     */
    public static final String key_fromHis="key_fromHis";
    // 定额明细出入表
    private static final HRBaseServiceHelper QUOTA_DETAIL_SERVICE_HELPER = new HRBaseServiceHelper("wtte_quotadetail");

    /**
     * Reads stored calculation step records, matched by person, quota type, period number and
     * version.
     */
    private static HRBaseServiceHelper quotaServiceHelper = new HRBaseServiceHelper("wtte_quotadatajson");

    private static final  String WTC_WTTE_BUSINESS="wtc-wtte-business";
    /**
     * 定额出入表上按钮逻辑  点击查看核算步骤按钮的逻辑
     */
    public static void genShowPageByOpareteColumn(String operateKey, IFormView view, QuotaDetailEnum quotaDetailEnum) {

        // Relies on cacheCurrentData having stored the selected row for this view beforehand.
        Map<String, Object> rowCacheMap = getCurrentDataFromCache(view);
        String soure = (String) rowCacheMap.get("source");

        // viewstep opens the step page for the current detail table and viewhis opens the history
        // list; any other key does nothing.
        switch (operateKey) {
            case "viewstep":
                showViewCalStepPage(false,view, quotaDetailEnum, soure);
                break;
            case "viewhis":
                //根据soure 数据来源,分支是否展示,如果来源是手动新增数据,不展示
                if(HRStringUtils.equals(soure,"DT-002")){
                    view.showTipNotification(ResManager.loadKDString("手动新增数据，无核算历史。",
                            "QuotaAttRecordService_3",
                            WTC_WTTE_BUSINESS, new Object[0]));
                    return;
                }
                if(HRStringUtils.equals(soure,"DT-007")||HRStringUtils.equals(soure,"DT-008")){
                    view.showTipNotification(ResManager.loadKDString("初始化明细数据无核算历史。",
                            "QuotaAttRecordService_5",WTC_WTTE_BUSINESS, new Object[0]));
                    return;
                }
                // Reads the cache again instead of reusing rowCacheMap; the bill form id of the
                // history list comes from quotaDetailEnum.getHisPage().
                genShowRecordSumHis(view, getCurrentDataFromCache(view), quotaDetailEnum.getHisPage());
                break;
            default:
                break;
        }
    }

    /**
     * Entry point from the history table: the same source checks as viewstep apply, but the row id
     * is looked up in wtte_quotadetahis.
     */
    public static void showViewCalStepPageFromHisTableOuter(IFormView view, QuotaDetailEnum quotaDetailEnum){

        Map<String, Object> rowCacheMap = getCurrentDataFromCache(view);
        String soure = (String) rowCacheMap.get("source");

        showViewCalStepPage(true,view, quotaDetailEnum, soure);
    }

    /**
     * Shared gate for both entry points; the source checks mirror those in the viewhis branch but
     * show step-specific messages.
     */
    private static void showViewCalStepPage(boolean fromHis,IFormView view, QuotaDetailEnum quotaDetailEnum, String soure) {
        // 针对定额出入表而言的，数据来源是手动新增的话，没有执行步骤
        if(HRStringUtils.equals(soure,"DT-002")){
            view.showTipNotification(ResManager.loadKDString("手动新增数据，无核算步骤。",
                    "QuotaAttRecordService_4",WTC_WTTE_BUSINESS, new Object[0]));
            return;
        }
        if(HRStringUtils.equals(soure,"DT-007")||HRStringUtils.equals(soure,"DT-008")){
            view.showTipNotification(ResManager.loadKDString("初始化明细数据无核算步骤。",
                    "QuotaAttRecordService_6",WTC_WTTE_BUSINESS, new Object[0]));
            return;
        }
        // The cached id must be a Long; it is the primary key of the row in whichever table
        // fromHis selects.
        genShowViewCalculateStepPage(fromHis,(Long) getCurrentDataFromCache(view).get("id"), view, quotaDetailEnum.getType());
    }

    /**
     * 打开定额核算步骤页面
     */
    private static void genShowViewCalculateStepPage(boolean fromHIS,Long rowId, IFormView view, String type) {
        // fromHIS chooses between wtte_quotadetahis and wtte_quotadetail, so the row id must
        // belong to the chosen table.
        HRBaseServiceHelper quotaDetailDao ;
        if(fromHIS){
            quotaDetailDao = new HRBaseServiceHelper("wtte_quotadetahis");
        }else{
            quotaDetailDao = new HRBaseServiceHelper("wtte_quotadetail");
        }
        DynamicObject dynamicObject = quotaDetailDao.queryOne("attfileid.attperson.id,attfileid.attperson.name,attfileid.id,type,attitemvid.id,periodnum,qttypeid.id,version,sourceattitemids",
                rowId);
        // A null result means the row is no longer found; a notice is shown and nothing opens.
        if (checkNullNotice(dynamicObject, view)) {
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        // Set only when true, so the target page receives the key only for history rows.
        if(fromHIS){
            params.put(key_fromHis,fromHIS);
        }
        //定额明细表id
        params.put("id", rowId);
        params.put("type", type);

        //如果进入定额核算计算步骤
        DynamicObject[] query = quotaServiceHelper.query("id,attfileid.id",
                new QFilter[]{new QFilter("personid", "=", dynamicObject.getLong("attfileid.attperson.id")),
                        new QFilter("qttypeid", "=", dynamicObject.getLong("qttypeid.id")),
                        new QFilter("periodnum", "=", dynamicObject.getLong("periodnum")),
                        new QFilter("version", "=", dynamicObject.getString("version"))

                });
        //如果为空 ，则适用于期间段级扣减步骤
        if(query.length==0){
            // Fallback query: matches step records saved with qttypeid 0 and periodnum 0 by person
            // and version alone, loading full objects through loadDynamicObjectArray.
            QFilter personQFilter = new QFilter("personid", QCP.equals,dynamicObject.getLong("attfileid.attperson.id"));
            QFilter deductChainTypeFilter = new QFilter("qttypeid", QCP.equals, 0l);
            QFilter deductChainPeriodNumFilter = new QFilter("periodnum", QCP.equals, 0l);
            QFilter versionQFilter =new QFilter("version", QCP.equals, dynamicObject.getString("version"));
            query = quotaServiceHelper.loadDynamicObjectArray(new QFilter[]{personQFilter, deductChainTypeFilter, deductChainPeriodNumFilter, versionQFilter});


        }
        // For example, if the row's attfileid.id is 42, records whose attfileid.id is 0 or 42 are
        // kept and any other value is dropped.
        List<DynamicObject> dys = Arrays.stream(query).filter(dy -> {
            // 只保留未关联档案或与当前明细档案一致的核算步骤
            long attfileid = dy.getLong("attfileid.id");
            return attfileid == 0 || dynamicObject.getLong("attfileid.id") == dy.getLong("attfileid.id");
        }).collect(Collectors.toList());
        // Zero matches shows a tip and more than one shows an error, so the page opens only when
        // exactly one record matches.
        if(dys.size()==0){
            String message = ResManager.loadKDString("未在定额核算任务中开启【存储核算步骤】，无法查看核算步骤。", "QuotaAttRecordService_2", WTC_WTTE_BUSINESS, new Object[0]);

            view.showTipNotification(message);
            return ;
        }
        if(dys.size()>1){
            String message = ResManager.loadKDString("存在重复核算版本，请检查计算任务报告。", "AttRecordService_2", WTC_WTTE_BUSINESS, new Object[0]);

            view.showErrorNotification(message);
            return ;

        }


        final FormShowParameter formShowParameter = new FormShowParameter();
        // The page id joins the parent page id and the row id, so each row gets its own page id.
        formShowParameter.setPageId(view.getPageId() + "-" + rowId);
        formShowParameter.setFormId("wtte_quocalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        final String personname = dynamicObject.getString("attfileid.attperson.name");
        String message = ResManager.loadKDString("定额核算步骤-", "QuotaAttRecordService_1", WTC_WTTE_BUSINESS, new Object[0]);

        // The caption is the localized prefix followed by the person's name.
        formShowParameter.setCaption(message + personname);

        view.showForm(formShowParameter);

    }


    /**
     * Reads back the map that cacheCurrentData stored under the same key in this view's page
     * cache.
     */
    private static Map<String, Object> getCurrentDataFromCache(IFormView view) {
        return new WTCPageCache(view).get("currentRowData", Map.class);
    }

    /**
     * 打开查看核算历史页面
     */
    private static void genShowRecordSumHis(IFormView view, Map<String, Object> map,String billFormId) {
        // Opens wtte_quotarecordlist as an 800 by 600 modal without a title, listing records of
        // billFormId filtered by the cached row.
        final ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_quotarecordlist");
        //解耦 放入 调用方
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.setShowTitle(false);
        String type = (String) map.get("type");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);

        // 个人
        final List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(16);
        // 档案id,
        qFilters.add(new QFilter("attfileid", "=", map.get("attfileid")));
        // 期间维度
        qFilters.add(new QFilter("periodcircleid", "=", map.get("periodcircleid")));
        // 类型
        if (!StringUtils.isEmpty(type)) {
            // A comma-separated type such as "A,B" becomes an in-filter over both values; an empty
            // type adds no type filter.
            String[] types = type.split(",");
            qFilters.add(new QFilter("type", "in", types));
        }
        // 期间号
        qFilters.add(new QFilter("periodnum", "=", map.get("periodnum")));
        // 定额类型
        qFilters.add(new QFilter("qttypeid", "=", map.get("qttypeid")));
        // 数据来源
        qFilters.add(new QFilter("source", "=", map.get("source")));

        String queryType;
        // The year comes from the host page's data entity, not from the cached row, so the host
        // form must have a year date field.
        Date year = (Date) view.getModel().getDataEntity().getDate("year");
        queryType = (String) map.get("querytype");
        // querytype 1 keeps records whose generation range overlaps that calendar year, and 2 does
        // the same on the usage range; any other value adds no date filter. For example, for year
        // Y a record running from the last month of Y-1 into the first month of Y passes, because
        // its start is before the end of Y and its end is after the start of Y.
        if (HRStringUtils.equals(queryType, "1")) {
            qFilters.add(new QFilter("genstartdate", "<=", WTCDateUtils.getEndDayOfYear(year)));
            qFilters.add(new QFilter("genenddate", ">=", WTCDateUtils.getBeginDayOfYear(year)));
        } else if (HRStringUtils.equals(queryType, "2")) {
            qFilters.add(new QFilter("usestartdate", "<=", WTCDateUtils.getEndDayOfYear(year)));
            qFilters.add(new QFilter("useenddate", ">=", WTCDateUtils.getBeginDayOfYear(year)));
        }

        parameter.getListFilterParameter().setQFilters(qFilters);

        view.showForm(parameter);

    }

    /**
     * 缓存 当前选中数据
     */
    public static void cacheCurrentData(IFormView view, Map<String, Object> map) {
        // Must run before the button handlers, which read this entry back for the same view.
        new WTCPageCache(view).put("currentRowData", map);
    }

    /**
     * 检查空 通知工具类
     */
    private static boolean checkNullNotice(Object dyn,IFormView view){
        // Returns true after showing an error when dyn is null, so callers return early; false
        // means continue.
        if (dyn == null) {

            String message = ResManager.loadKDString("数据已更新，请重新查询数据。", "AttRecordService_0", WTC_WTTE_BUSINESS, new Object[0]);

            view.showErrorNotification(message);
            return true;
        }
    return false;}

}
