/*
 * Fills a popup form's single entry grid with leave-quota detail rows for one quota type and year,
 * choosing what to load from the form id it was opened with. beforeBindData reads the detail ids
 * and loads the matching wtte_quotadetail records. It then either writes one row per detail record
 * (setData) or one row per bill usage record of a quota line (setDataForUsed). When a line has no
 * detail record, getAttItemId walks schedules, schemes and rules to find the item. Row clicks hand
 * the selected row's keys to QuotaAttRecordService.cacheCurrentData. The view-history and
 * view-step operations are permission-checked in beforeDoOperation and open their pages in
 * afterDoOperation.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttOperEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.EffectiveEntityVoExt;
import kd.wtc.wtte.business.quota.QuotaAttRecordService;
import kd.wtc.wtte.business.utils.QTViewHelper;
import kd.wtc.wtte.common.enums.QuotaDetailEnum;
import kd.wtc.wtte.common.enums.QuotaSourceEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 假期额度详情弹窗
 */
public class QTViewDetailPlugin extends HRDynamicFormBasePlugin implements RowClickEventListener, HyperLinkClickListener {
    private static final Log LOG = LogFactory.getLog(QTViewDetailPlugin.class);
    /**
     * Operation keys used twice: beforeDoOperation maps them to permission items and
     * afterDoOperation opens the matching page for them.
     */
    private static final String VIEW_HIS = "viewhis";
    private static final String VIEW_STEP = "viewstep";
    private static final String DETAIL_NAME = "detailname";
    /**
     * 监听表格行单击事件和超链接事件
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both the row-click and hyperlink listeners go on the same entryentity grid that setData
        // and setDataForUsed fill.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // The opener passes detailIds as a list of wtte_quotadetail primary keys; they are the
        // only filter used in getDetail.
        List<Long> detailIdList = (List<Long>) formShowParameter.getCustomParam("detailIds");

        String fieldName = (String) formShowParameter.getCustomParam("fieldName");
        // Details are loaded for every form id, even for the used views, where they serve only as
        // an id lookup inside setDataForUsed.
        DynamicObject[] detail = getDetail(detailIdList);
        LOG.info("qtDetail={}", detailIdList);
        String formId = formShowParameter.getFormId();
        // 不同来源详情页加载不同数据
        switch (formId) {
            case "wtte_owndetail":// 有效
            case "wtte_pastdetail":// 失效
            case "wtte_cdeddetail":// 转增
                setData(fieldName, detail);
                break;
            case "wtte_useddetail":// 已用
                // The numeric type selects which usage records QTDealRecordDBService.loadBillDeal
                // returns (3 used, 1 overdraft deduction). It also decides in getAttItemId whether
                // the use config or the overdraft config is consulted. Form ids not listed leave
                // the grid unfilled.
                setDataForUsed(fieldName, detail, 3);
                break;
            case "wtte_useoddetail":// 透支抵扣
                setDataForUsed(fieldName, detail, 1);
                break;
            default:
                break;
        }
    }

    /**
     * 通过詳情id获取详情
     *
     * @param detailIdList 详情id集合
     * @return 假期流水详情集合
     */
    private DynamicObject[] getDetail(List<Long> detailIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_quotadetail");
        // Matches detail rows by primary key. The selected fields include attfileid.org so setData
        // can fill the header organisation.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", detailIdList)};
        return serviceHelper.query("creator,genstartdate,genenddate,usestartdate,useenddate," +
                        "periodcircleid,periodnum,qttypeid,attfileid,attfileid.org,attfilevid,ownvalue," +
                        "usedvalue,useodvalue,attitemvid,attitemvalue,gentime,source,vesttype,vestday,type,bid",
                qFilters);
    }

    /**
     * 设置假期详情数据
     *
     * @param qtDetail  详情数据
     * @param fieldName 操作列的标识
     */
    private void setData(String fieldName, DynamicObject[] qtDetail) {
        // With no records the method returns before clearing the grid, so the header and any
        // existing rows stay untouched.
        if (qtDetail.length == 0) {
            return;
        }
        // Header fields come from the first record only, which treats all listed details as
        // sharing one quota type and organisation.
        DynamicObject dynamicObject = qtDetail[0];

        // 设置头部信息
        this.getModel().setValue("qtname",
                dynamicObject.getLong("qttypeid.id"));
        this.getModel().setValue("attorg",
                dynamicObject.getLong("attfileid.org.id"));
        // The grid is cleared before batch creation so that row index count lines up with the
        // position in qtDetail.
        getModel().deleteEntryData("entryentity");

        FormShowParameter ShowParameter = getView().getFormShowParameter();
        try {
            // The year parameter is parsed with pattern yyyy, so a four-digit year string becomes
            // the first instant of that year. A parse failure is swallowed and the year field
            // stays empty.
            getModel().setValue("year",
                    new SimpleDateFormat("yyyy").parse(
                            (String) ShowParameter.getCustomParam("year")));
        } catch (ParseException ignored) {
        }
        String billFormId = ShowParameter.getFormId();

        // 赋值表单填充数据
        getModel().batchCreateNewEntryRow("entryentity", qtDetail.length);
        int count = 0;
        for (DynamicObject entry : qtDetail) {
            getModel().setValue("attfilevid",
                    entry.getLong("attfilevid.id"), count);
            getModel().setValue("attfilebo",
                    entry.getLong("attfileid.id"), count);
            // 假期项目
            getModel().setValue("attitem",
                    entry.getLong("attitemvid.id"), count);

            // 剩余/透支时长
            getModel().setValue("attitemvalue", entry.getBigDecimal("attitemvalue"), count);
            getModel().setValue("creator",
                    entry.getLong("creator.id"), count);
            getModel().setValue("periodnum",
                    entry.getInt("periodnum"), count);
            getModel().setValue("valueid",
                    entry.getLong("id"), count);
            getModel().setValue("gendate", entry.getDate("gentime"), count);
            getModel().setValue("periodcircleid",
                    entry.getLong("periodcircleid.id"), count);

            // 假期来源 设置
            QuotaSourceEnum quotaSourceEnum = QuotaSourceEnum.getByDetailSource(entry.getString("source"));
            if (quotaSourceEnum != null) {
                getModel().setValue("source", quotaSourceEnum.getSource(), count);
                getModel().setValue("detailsource", quotaSourceEnum.getDetailSource(), count);
                getModel().setValue("type", quotaSourceEnum.getType(), count);
            }

            // Only the per-form extra columns differ. The used and overdraft cases do nothing here
            // because beforeBindData routes those forms to setDataForUsed.
            switch (billFormId) {
                case "wtte_owndetail":
                    getModel().setValue("genstartdate",
                            entry.getDate("genstartdate"), count);
                    getModel().setValue("genenddate",
                            entry.getDate("genenddate"), count);
                    getModel().setValue("usestartdate",
                            entry.getDate("usestartdate"), count);
                    getModel().setValue("useenddate",
                            entry.getDate("useenddate"), count);
                    break;
                case "wtte_pastdetail":
                    // 失效原因
                    getModel().setValue("invalidreason",
                            entry.getString("type"), count);
                    break;
                case "wtte_cdeddetail":
                    String carryType = entry.getString("vesttype");
                    // An empty carry type is shown as C.
                    carryType = StringUtils.isEmpty(carryType) ? "C" : carryType;
                    getModel().setValue("carrytype", carryType, count);
                    Date vestDay = entry.getDate("vestday");
                    // The vestday cell takes a display string, either the date as yyyy-MM-dd or a
                    // single dash when there is no vest day.
                    String vestDayStr = vestDay == null ? "-" : WTCDateUtils.date2Str(vestDay, "yyyy-MM-dd");
                    getModel().setValue("vestday", vestDayStr, count);
                    break;
                case "wtte_useddetail":
                    break;
                case "wtte_useoddetail":
                    break;
                default:
            }
            count++;
        }
    }

    /**
     * @param billno 单据编号
     * @return 审核日期
     * @Description: 查询单据的审核日期
     */
    private Date getODDate(String billno) {
        // Looks up the wtabm_vaapply bill by bill number and returns its audit date. It returns
        // null when no bill is found, which leaves the oddate cell empty.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        QFilter[] qFilters = new QFilter[]{new QFilter("billno", "=", billno)};
        DynamicObject billDy = serviceHelper.queryOne("auditdate", qFilters);
        if (billDy == null) {
            return null;
        }
        return billDy.getDate("auditdate");
    }

    /**
     * 这是个兜底逻辑，用于在 明细数据中找不到 抵扣/透支 项使用
     *
     * @param qtTypeId             假期类型
     * @param attFileBoId          人员档案BO
     * @param startDate            周期开始
     * @param endDate              周期结束
     * @param useItem 取散休抵扣配置，否则取透支抵扣配置，
     * @return 抵扣时长、透支时长项id
     */
    private long getAttItemId(long qtTypeId, long attFileBoId, Date startDate, Date endDate, boolean useItem) {
        // 查找档案的所有额度方案
        String sign = AttFilePlanEnum.QT.getSign();
        // Queries the QT-sign schedules for this one archive BO. The result is nested by sign and
        // then by archive id, so the next line unwraps both levels.
        Map<String, Map<Long, List<DynamicObject>>> scheduleMap
                = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(
                Collections.singletonList(sign), Collections.singletonList(attFileBoId));
        List<DynamicObject> scheduleList = scheduleMap.get(sign).get(attFileBoId);
        // With no schedule list for the archive, 0 is returned and the caller writes 0 into the
        // attitem cell.
        if (scheduleList == null) {
            // 没有方案分配，返回
            return 0L;
        }
        // Keeps only schedule entries whose start/end range intersects the requested period, as
        // judged by hasIntersectionLCRC. It collects their scheme BO ids.
        Set<Long> planBoIdSet = scheduleList.stream().filter(ele -> {
            Date entryStart = ele.getDate("startdate");
            Date entryEnd = ele.getDate("enddate");
            return WTCDateUtils.hasIntersectionLCRC(entryStart, entryEnd, startDate, endDate);
        }).map(dyn -> dyn.getLong(AttFilePlanEnum.QT.getEntityId()))
                .collect(Collectors.toSet());
        HRBaseServiceHelper planService = new HRBaseServiceHelper("wtp_qtscheme");
        // 找到方案相关的规则
        DynamicObject[] planArr = planService.query("bsed,bsled,rule.id", new QFilter("boid", "in", planBoIdSet).toArray());
        Set<Long> ruleBoIdSet = Arrays.stream(planArr).filter(ele -> {
            Date entryStart = ele.getDate("bsed");
            Date entryEnd = ele.getDate("bsled");
            return WTCDateUtils.hasIntersectionLCRC(entryStart, entryEnd, startDate, endDate);
        }).map(dyn -> dyn.getLong("rule.id")).collect(Collectors.toSet());

        HRBaseServiceHelper ruleService = new HRBaseServiceHelper("wtp_qtrule");
        // Rules are loaded as full objects rather than queried, because their entryentity
        // collection is read below.
        DynamicObject[] ruleArr = ruleService.loadDynamicObjectArray(new QFilter("boid", "in", ruleBoIdSet).toArray());
        for (DynamicObject rule : ruleArr) {
            Date entryStart = rule.getDate("bsed");
            Date entryEnd = rule.getDate("bsled");
            if (WTCDateUtils.hasIntersectionLCRC(entryStart, entryEnd, startDate, endDate)) {
                // 存在交集，拿到具体规则
                DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entries) {
                    // Only rule entries for the requested quota type count. The first one whose
                    // config yields a non-zero item id wins, in the order rules and entries come
                    // back.
                    if (entry.getLong("qttype.id") == qtTypeId) {
                        long itemId = 0L;
                        if (useItem) {
                            // 散休用抵扣配置取
                            HRBaseServiceHelper useService = new HRBaseServiceHelper("wtp_qtuseconfig");
                            // For used records the item comes from the linked use config's
                            // useduration; a missing config gives 0 and the search goes on.
                            DynamicObject useConfig = useService.loadDynamicObject(new QFilter("id", "=", entry.getLong("qtuseconfig.id")));
                            itemId = useConfig == null ? 0L : useConfig.getLong("useduration.id");
                        } else {
                            // 透支用透支配置取
                            HRBaseServiceHelper odService = new HRBaseServiceHelper("wtp_qtoverdraw");
                            DynamicObject odConfig = odService.loadDynamicObject(new QFilter("id", "=", entry.getLong("qtoverdraw.id")));
                            itemId = odConfig == null ? 0L : odConfig.getLong("odvalue.id");
                        }
                        if (itemId > 0) {
                            // 项目不是0 就不再继续找了，如果是0则继续找
                            return itemId;
                        }
                    }
                }
            }
        }
        // 0 means no overlapping rule entry supplied an item.
        return 0L;
    }

    /**
     * 已用、抵扣时长
     *
     * @param fieldName 操作列的标识
     * @param qtDetail  详情数据
     * @param type      使用记录类型，3 已用，1 透支抵扣
     */
    private void setDataForUsed(String fieldName, DynamicObject[] qtDetail, int type) {
        // Rows here are created one at a time with createNewEntryRow, so count must rise once per
        // created row to keep setValue on the right row.
        getModel().deleteEntryData("entryentity");
        // 流水详情id及其对应的单据信息
        FormShowParameter ShowParameter = getView().getFormShowParameter();
        Map<Long, Long> lineToDetailMap = (Map<Long, Long>) ShowParameter
                .getCustomParam("lineToDetailMap");
        // Map keys are normalised through String.valueOf and parseLong, so lineIds holds longs
        // whatever numeric form the keys arrived in.
        List<Long> lineIds = Lists.newArrayListWithExpectedSize(lineToDetailMap.size());
        for (Object aLong : lineToDetailMap.keySet()) {
            lineIds.add(Long.parseLong(String.valueOf(aLong)));
        }

        // 每个流水对应的使用记录
        Map<Long, List<EffectiveEntityVoExt>> billMap = QTDealRecordDBService.loadBillDeal(lineIds, type);
        Map<Long, DynamicObject> allLine = QTLineDetailDBService.loadLineDetailDyn(new ArrayList<>(lineIds));
        // The header comes from any single line, so all lines are treated as one quota type and
        // organisation.
        Optional<DynamicObject> any = allLine.values().stream().findAny();
        if (any.isPresent()) {
            DynamicObject qtLineDetail = any.get();
            // 设置头部信息
            getModel().setValue("qtname",
                    qtLineDetail.getLong("qttype.id"));
            getModel().setValue("attorg",
                    qtLineDetail.getLong("org.id"));
        }

        try {
            getModel().setValue("year",
                    new SimpleDateFormat("yyyy").parse(
                            (String) ShowParameter.getCustomParam("year")));
        } catch (ParseException ignored) {
        }

        // 赋值表单填充数据
        Map<Long, DynamicObject> idToDetailDyMap = Arrays.stream(qtDetail).filter(Objects::nonNull)
                .collect(Collectors.toMap(ele -> ele.getLong("id"),
                        ele -> ele, (oldValue, newValue) -> newValue));

        // Caches the fallback item id per line id, so getAttItemId and its queries run at most
        // once per line even when the line has many bills.
        Map<Long, Long> line2ItemIdMap = new HashMap<>();
        int count = 0;
        LOG.info("billMap size {}", billMap.size());
        for (Map.Entry<Long, List<EffectiveEntityVoExt>> entry : billMap.entrySet()) {
            Long lineId = entry.getKey();
            Long itemDetailId = lineToDetailMap.get(lineId);
            // 流水可能没有对应明细，此时找不到具体的明细DO
            DynamicObject detailDy = idToDetailDyMap.get(Long.parseLong(String.valueOf(itemDetailId)));
            List<EffectiveEntityVoExt> billList = entry.getValue();
            // Each usage record becomes its own row. A line with three bills gives three rows that
            // share the line-level columns and differ in the bill columns.
            for (EffectiveEntityVoExt effectiveEntityVoExt : billList) {
                getModel().createNewEntryRow("entryentity");
                // 从流水中的配置的数据拿
                DynamicObject qtLineDetail = allLine.get(lineId);


                // Here attfilevid is filled from the line's attfileid, whereas setData fills it
                // from the detail's attfilevid.
                getModel().setValue("attfilevid", qtLineDetail.getLong("attfileid.id"), count);
                getModel().setValue("attfilebo", qtLineDetail.getLong("attfilebo.id"), count);
                getModel().setValue("creator", qtLineDetail.getLong("creator.id"), count);
                getModel().setValue("periodnum", qtLineDetail.getInt("periodnum"), count);
                getModel().setValue("periodcircleid", qtLineDetail.getLong("periodcircleid.id"), count);

                // With a detail record, the item, value id and generation time come from it.
                // Otherwise the item is resolved through rules, gendate uses the line's
                // modifytime, and valueid is not set.
                if (detailDy != null) {
                    // 有明细数据，直接设置值
                    getModel().setValue("attitem", detailDy.getLong("attitemvid.id"), count);
                    getModel().setValue("valueid", detailDy.getLong("id"), count);
                    getModel().setValue("gendate", detailDy.getDate("gentime"), count);
                } else {
                    // 只能使用兜底逻辑
                    long qtTypeId = qtLineDetail.getLong("qttype.id");
                    long fileBoId = qtLineDetail.getLong("attfilebo.id");
                    Date genEndDate = qtLineDetail.getDate("genenddate");
                    Date genStartDate = qtLineDetail.getDate("genstartdate");
                    Long attItemId = line2ItemIdMap.get(qtLineDetail.getLong("id"));
                    if (attItemId == null) {
                        attItemId = getAttItemId(qtTypeId, fileBoId,
                                genStartDate, genEndDate, type == 3);
                        line2ItemIdMap.put(qtLineDetail.getLong("id"), attItemId);
                    }
                    getModel().setValue("attitem", attItemId, count);
                    getModel().setValue("gendate", qtLineDetail.getDate("modifytime"), count);
                }
                // 设置单据编号、单据日期
                getModel().setValue("billno", effectiveEntityVoExt.getBillno(), count);
                // attitemvalue here is the amount of the single usage record, not the detail's
                // remaining value as in setData.
                getModel().setValue("attitemvalue", effectiveEntityVoExt.getValue(), count);
                getModel().setValue("billstartdate", effectiveEntityVoExt.getStartDate(), count);
                getModel().setValue("billenddate", effectiveEntityVoExt.getEndDate(), count);
                getModel().setValue("billtype", effectiveEntityVoExt.getChildType(), count);

                // 查询单据的审核日期
                if ("wtte_useoddetail".equals(ShowParameter.getFormId())) {
                    getModel().setValue("oddate", getODDate(effectiveEntityVoExt.getBillno()), count);
                }
                count++;
            }
        }

    }

    /**
     * 初始化
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid entryGrid = this.getControl("entryentity");
        // The package-data listener is registered in initialize, before the grid is packaged for
        // display.
        entryGrid.addPackageDataListener(this.getPackageDataEventConsumer());
    }

    /**
     * The form id is read once when the consumer is built. On each package event the operation
     * column is hidden when that id equals, case-insensitively, the OVERDRAW or ALREADY key of
     * QuotaDetailEnum.
     */
    private Consumer<PackageDataEvent> getPackageDataEventConsumer() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String formId = formShowParameter.getFormId();

        return pkEvent -> {
            if (QuotaDetailEnum.OVERDRAW.getKey().equalsIgnoreCase(formId) || QuotaDetailEnum.ALREADY.getKey().equalsIgnoreCase(formId)) {
                this.getView().setVisible(Boolean.FALSE, "operationcolumnap");
            }
        };
    }

    /**
     * 单击行事件，获取行数据并缓存当前数据
     *
     * @param evt 单击行事件
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
        // 超出选择行数时单击无效
        if (row < 0 || entryentity.size() - 1 < row) {
            return;
        }
        DynamicObject dynamicObject = entryentity.get(row);
        // The cached map combines the row keys from getData with year and querytype passed through
        // unchanged from the show parameters.
        Map<String, Object> params = getData(dynamicObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        params.put("year", formShowParameter.getCustomParam("year"));
        // 将当前选择操作列数据暂存，供父页面使用
        params.put("querytype", formShowParameter.getCustomParam("querytype"));
        QuotaAttRecordService.cacheCurrentData(this.getView(), params);
    }

    /**
     * 查看流水、查看步骤时打开对应页面
     *
     * @param afterDoOperationEventArgs 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the two view operations react; the page opened depends on the operation key and on
        // the QuotaDetailEnum matching this form id.
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, VIEW_HIS) || HRStringUtils.equals(operateKey, VIEW_STEP)) {
            // 弹窗 表单id
            String billFormId = this.getView().getFormShowParameter().getFormId();
            QuotaAttRecordService.genShowPageByOpareteColumn(operateKey, this.getView(),
                    QuotaDetailEnum.getByKey(billFormId));
        }
    }

    /**
     * 获取表单单据数据
     *
     * @param rowData 表单单据数据
     * @return 数据
     */
    private Map<String, Object> getData(DynamicObject rowData) {
        // Builds the key set for the selected row. attfileid carries the archive BO id from the
        // attfilebo column, and the quota type comes from the header qtname field, not from the
        // row.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String billFormId = formShowParameter.getFormId();
        params.put("attfileid", rowData.getLong("attfilebo.id"));
        params.put("attitemvid", rowData.getLong("attitem.id"));
        params.put("qttypeid"
                , ((DynamicObject) this.getModel().getValue("qtname")).getPkValue());
        params.put("periodnum", rowData.getLong("periodnum"));
        params.put("periodcircleid", rowData.getLong("periodcircleid"));
        params.put("id", rowData.getLong("valueid"));
        QuotaDetailEnum byKey = QuotaDetailEnum.getByKey(billFormId);
        params.put("type", byKey.getType());
        // For the invalid-detail form the enum type is replaced by the row's invalidreason, so
        // type then holds the reason code.
        if (byKey == QuotaDetailEnum.INVALID) {
            // 失效的时候还有一层类型
            params.put("type", rowData.getString("invalidreason"));
        }
        params.put("source", rowData.getString("source"));
        return params;
    }

    /**
     * 超链事件获取员工人员档案id
     * 生成人员档案查询页面
     * 超链监听事件
     *
     * @param event 超链事件类
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Only the attfilevid column is handled. The page is opened with the row's attfilebo id,
        // not the version id shown in the clicked cell.
        switch (event.getFieldName()) {
            case "attfilevid": // 考勤档案超链接
                int rowIndex = event.getRowIndex();
                DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
                DynamicObject dynamicObject = (DynamicObject) entryentity.get(rowIndex);
                long attFileVid = dynamicObject.getLong("attfilebo.id");
                QTViewHelper.genShowAttFilePage(this, attFileVid, getView());
                break;
            default:
                break;
        }
    }


    /**
     * 按钮操作前的校验
     *
     * @param args 事件对象
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // 根据操作标识，决定权限标识
        AttOperEnum permItem = null;
        // Maps each operation key to its permission item; other keys leave permItem null and pass
        // through unchecked.
        switch (operateKey) {
            case "exportentry":// 导出
                permItem = AttOperEnum.QUOTA_EXPORTENTRY;
                break;
            case VIEW_HIS:// 查看流水
                permItem = AttOperEnum.QUOTA_VIEWHIS;
                break;
            case VIEW_STEP:// 查看步骤
                permItem = AttOperEnum.QUOTA_VIEWSTEP;
                break;
            default:
                break;
        }
        // A permission item without a permItemId is also let through.
        if (permItem == null || HRStringUtils.isEmpty(permItem.permItemId)) {
            return;
        }

        if (!this.checkPermission(permItem.permItemId)) {

            String formName = this.getView().getFormShowParameter().getFormName();
            if (!HRStringUtils.isEmpty(formName)) {
                // The form name is cut at the first hyphen for the message, so a name such as A-B
                // is shown as A.
                formName = formName.split("-")[0];
            }
            this.getView().showErrorNotification(ResManager.loadKDString
                    ("无“{0}”的“{1}”权限，请联系管理员。",
                            "AttQuotaDetail_1", "wtc-wtte-formplugin", formName, permItem.getDescription()));
            // Cancelling stops the operation, so afterDoOperation does not open a page for a
            // denied view.
            args.setCancel(true);
        }
    }

    /**
     * 检查当前用户在当前表单上的操作权限
     *
     * @param permItem 权限项id，参见 kd.wtc.wtbs.common.enums.AttOperEnum
     * @return 有权限返回true，反之false
     */
    private boolean checkPermission(String permItem) {
        // Checks the current user against app wtte and this popup's own form id, so one permission
        // item can differ between the detail forms.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId()
                , "wtte", this.getView().getFormShowParameter().getFormId(), permItem);
    }
}
