/*
 * Drives a page that shows the attendance calculation detail for one attendance file's person at a
 * time, either by attendance period (mhsselected "1") or by a date range (mhsselected "2"). The
 * page opens from custom parameters: the current file boid, the visible file boids (ordered or
 * not), and a period id or begin and end dates. It fills the header, then fills the entry grids of
 * three tabs lazily: a tab loads only while it is the current tab of tabap4 and its
 * "initData4<tab>" page-cache flag is absent. Changing period or dates clears all grids and flags
 * and reloads the current tab, while changing person reopens the same form in place with new
 * parameters. Shared state (current boid, ordered visible boids, period list, current period id
 * and person-period key) lives in the page cache through PersonCalculateCacheHelper.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

/**
 * 人员核算详情页面插件
 */
public class PersonCalculateDetailEdit extends HRDataBaseEdit
    implements HyperLinkClickListener, BeforeF7SelectListener, TabSelectListener {
    //从考勤核算单据入口打开界面传递过来的参数
    //所有有效档案的Id列表
    public static final String CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST = "CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST";
    //用户选择查看哪个档案的Id
    public static final String CUS_PARAM_CURRENT_ATT_FILE_BO_ID = "CUS_PARAM_CURRENT_ATT_FILE_BO_ID";
    //用户选择查看哪个期间的Id
    public static final String CUS_PARAM_PERIOD_ID = "CUS_PARAM_PERIOD_ID";
    //排好序的有效档案的id列表
    public static final String CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID = "CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID";

    /**
     * tabap4 is the container whose current tab decides which of the three lazily loaded tabs gets
     * data; tabap6 is only read to decide whether the showorginattitem switch is visible.
     */
    private static final String KEY_TAB = "tabap4";
    private static final String KEY_TAB_SIX = "tabap6";
    /**
     * Keys of the three loadable tabs of tabap4; each also serves as the suffix of that tab's init
     * flag in the page cache, and clearEntity clears exactly these three flags.
     */
    private static final String TAB_BASE_INFO = "baseinfo";
    private static final String TAB_BUS_INFO = "businfotab";
    private static final String TAB_RES_INFO = "resulttab";

    /**
     * Tab pages of tabap6 on which the showorginattitem switch is shown; setShowOrginAttitem tests
     * membership in this set.
     */
    private static final Set<String> attitemSet = Sets.newHashSetWithExpectedSize(2);
    static {
        attitemSet.add("tabpageap4");
        attitemSet.add("tabpageap5");
    }

    /**
     * 缓存排好序的可见档案列表，跳转参数中已带有时不再缓存
     */
    private void fasterCacheAscVisibleAttFileBoIdList(List<Long> ascVisibleAttFileBoId) {
        // When the ordered list arrived as an open parameter,
        // fastGetCachedAscVisibleAttFileBoIdList reads it from there on every call, so only a list
        // computed on this page is written to the page cache.
        JSONArray ascVisibleAttFileBoIdJson = (JSONArray) getView().getFormShowParameter().getCustomParam(CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID);
        if (ascVisibleAttFileBoIdJson == null) {
            PersonCalculateCacheHelper.cacheAscVisibleAttFileBoIdList(this.getCache(), ascVisibleAttFileBoId);
        }
    }

    /**
     * 获取排好序的可见档案Id列表
     */
    private List<Long> fastGetCachedAscVisibleAttFileBoIdList() {
        //这个cus_param是跳转页面时生成的参数，不需要更新
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The open parameter takes precedence over the page cache. Its JSONArray elements go
        // through toString and parseLong, so both numeric and string ids become Long; an element
        // that is not a number throws NumberFormatException.
        JSONArray ascVisibleAttFileBoIdJson = (JSONArray) formShowParameter.getCustomParam(CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID);
        if (ascVisibleAttFileBoIdJson == null) {
            return PersonCalculateCacheHelper.getCachedAscVisibleAttFileBoIdList(this.getCache());
        } else {
            return ascVisibleAttFileBoIdJson.stream()
                .map(ele -> Long.parseLong(ele.toString()))
                .collect(Collectors.toList());
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Runs before the form is built, so the caption can still be changed on the show
        // parameter; the newest file version is queried only when a current boid was passed.
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();

        Long currentAttFileBoId = (Long) formShowParameter.getCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID);
        if (null != currentAttFileBoId) {
            //查询档案的最新版本
            DynamicObject attFileBoNewestVersion = PersonCalculateHelper.queryAttFileBoNewestVersion(currentAttFileBoId);
            // A non-empty name is placed into {0} of the localized caption pattern; an empty name
            // keeps the default caption.
            String name = attFileBoNewestVersion.getString("name");
            if (WTCStringUtils.isNotEmpty(name)) {
                formShowParameter.setCaption(ResManager
                    .loadKDString("核算详情-{0}", "TieTaskDetailList_1", "wtc-wtte-formplugin", name));
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Builds the ordered visible boid list once per page: taken from the ordered parameter
        // when a previous page passed it on, otherwise computed by getInitAscVisibleAttFileBOID
        // from the unordered list.
        IFormView view = this.getView();
        WTCPageCache cache = this.getCache();

        FormShowParameter formShowParameter = view.getFormShowParameter();

        List<Long> ascVisibleAttFileBoId;
        JSONArray ascVisibleAttFileBoIdJson = (JSONArray) formShowParameter.getCustomParam(CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID);
        if (ascVisibleAttFileBoIdJson == null) {
            JSONArray visibleAttFileBoIdList = (JSONArray) formShowParameter.getCustomParam(CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST);
            ascVisibleAttFileBoId = PersonCalculateHelper.getInitAscVisibleAttFileBOID(visibleAttFileBoIdList);
        } else {
            ascVisibleAttFileBoId = ascVisibleAttFileBoIdJson.stream()
                .map(ele -> Long.parseLong(ele.toString()))
                .collect(Collectors.toList());
        }
        // Stored in the page cache only in the computed case; see
        // fasterCacheAscVisibleAttFileBoIdList.
        fasterCacheAscVisibleAttFileBoIdList(ascVisibleAttFileBoId);

        //初始化档案
        Long currentAttFileBoId = (Long) formShowParameter.getCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID);
        // The current boid is written to the cache before any check, because itemClick,
        // beforeF7Select, the tab loaders and tryInitPage all read it from the cache, not from the
        // parameters.
        PersonCalculateCacheHelper.cacheCurrentAttFileBoID(cache, currentAttFileBoId);
        // A positive boid fills the page through tryInitPage; a null or non-positive one leaves
        // the page empty and hides the switch button.
        if (currentAttFileBoId != null && currentAttFileBoId > 0) {
            //初始化页面
            this.tryInitPage();
            return;
        }
        //未指定档案时隐藏切换按钮
        this.getView().setVisible(Boolean.FALSE, "switch");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // mhsselected switches the view mode: "1" means by attendance period, "2" means by date
        // range, and any other non-null value only clears the grids.
        if ("mhsselected".equals(propName)) {
            //当选择考勤期间
            String newQueryType = dataEntity.getString("mhsselected");
            if (newQueryType == null) {
                return;
            }

            Long attFileBoId;
            List<PerAttPeriod> initPerAttPeriodList;
            switch (newQueryType) {
                // Entering period mode re-caches the person's period list, which getCurPeriod,
                // getPrePeriod and getNextPeriod search, and blanks the date fields left over from
                // date mode.
                case "1":
                    //切换到期间
                    attFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());
                    //需要重新缓存所有期间
                    initPerAttPeriodList = PersonCalculateHelper.getInitPerAttPeriodList(this.getCurrentPersonId(), attFileBoId);
                    PersonCalculateCacheHelper.cachePersonPeriodList(this.getCache(), initPerAttPeriodList);
                    this.getModel().setValue("daterange_startdate", null);
                    this.getModel().setValue("daterange_enddate", null);
                    this.clearEntity();
                    break;
                // Entering date mode removes the selected period from both the model and the
                // cache, so getCurPeriod returns null until a period is picked again.
                case "2":
                    //切换到日期
                    this.getModel().setValue("selectperiod", null);
                    this.getModel().setValue("perattperiodid", null);

                    PersonCalculateCacheHelper.removeCachedCurrentPeriodId(this.getCache());
                    PersonCalculateCacheHelper.removeCachedCurrentPersonPeriodId(this.getCache());

                    this.clearEntity();
                    break;
                default:
                    this.clearEntity();
            }
            // A mode switch returns here, so the updateView at the end of the method runs only for
            // the other properties.
            return;
        } else if ("daterange_startdate".equals(propName)) {
            //当选择考勤区间开始日期
            if (!AttRecordUtils.checkQwndate("daterange_startdate", "daterange_enddate", this.getView(), propName)) {
                return;
            }

            // Reloads with the new start and the stored end; if either is null,
            // change2NewDateAndUpdateView only clears the grids.
            this.change2NewDateAndUpdateView(dataEntity.getDate(propName), dataEntity.getDate("daterange_enddate"));
        } else if ("daterange_enddate".equals(propName)) {
            //当选择考勤区间结束日期
            if (!AttRecordUtils.checkQwndate("daterange_startdate", "daterange_enddate", this.getView(), propName)) {
                return;
            }

            this.change2NewDateAndUpdateView(dataEntity.getDate("daterange_startdate"), dataEntity.getDate(propName));
        } else if ("showorginattitem".equals(propName)) {
            //当选择查看来源考勤项目的时候
            DateRange range = this.builtRange();
            if (range == null) {
                return;
            }

            Long attFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());
            // The file ranges used within the shown range; with none there is nothing to
            // regenerate.
            List<DateRange> attFileRanges = PersonCalculateHelper.getAttFileRange(attFileBoId, range);
            if (WTCCollections.isEmpty(attFileRanges)) {
                return;
            }

            AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
            PersonCalculateHelper.genAttItemEntryByAttFileBoId(attFileBoId, model, range, attFileRanges);
        }

        // Pushes the model changes made above to the client.
        this.getView().updateView();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // preperson and nextperson step through the ordered visible boid list, locating the
        // current boid by linear search.
        String key = evt.getItemKey();
        if ("preperson".equals(key) || "nextperson".equals(key)) {
            Long cachedCurrentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());
            if (cachedCurrentAttFileBoId == null) {
                return;
            }

            List<Long> cachedAscVisibleAttFileBoIdList = this.fastGetCachedAscVisibleAttFileBoIdList();
            int idx;
            for (idx = 0; idx < cachedAscVisibleAttFileBoIdList.size(); idx++) {
                Long boId = cachedAscVisibleAttFileBoIdList.get(idx);
                if (cachedCurrentAttFileBoId.equals(boId)) {
                    break;
                }
            }
            // idx equals the size only when the loop ends without a match; for example, current
            // boid 7 in list [3,5,9] leaves idx at 3.
            if (idx == cachedAscVisibleAttFileBoIdList.size()) {
                //当前的ID不在有效档案范围内
                this.getView().showErrorNotification(ResManager.loadKDString("当前查看的考勤档案对象不在你的权限范围内，请重新打开页面查看。", "PersonCalculateDetailEdit_0", "wtc-wtte-formplugin"));
                return;
            }

            Long newAttFileBoId;
            // Example with list [3,5,9] and current boid 5 (idx 1): preperson picks 3 and
            // nextperson picks 9; at idx 0 for preperson, or idx 2 for nextperson, the edge
            // message is shown and nothing changes.
            if ("preperson".equals(key)) {
                //查看前一个人
                if (idx == 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个人员。", "PersonCalculateDetailEdit_1", "wtc-wtte-formplugin"));
                    return;
                }
                newAttFileBoId = cachedAscVisibleAttFileBoIdList.get(idx - 1);
            } else {
                //查看后一个人
                if (idx == (cachedAscVisibleAttFileBoIdList.size() - 1)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个人员。", "PersonCalculateDetailEdit_2", "wtc-wtte-formplugin"));
                    return;
                }
                newAttFileBoId = cachedAscVisibleAttFileBoIdList.get(idx + 1);
            }

            //切换人员重开一个页面，新页面保持查看选择的期间和具体的日期
            change2NewPersonAndUpdateView(newAttFileBoId);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Null return data means the pop-up was closed without a selection, for both callback ids.
        super.closedCallBack(event);
        String actionId = event.getActionId();

        Object returnData = event.getReturnData();
        if (null == returnData) {
            return;
        }

        // Only the first selected primary key is used; the period entity is queried again by that
        // id and wrapped in this module's PerAttPeriod type before it is applied.
        if (HRStringUtils.equals(actionId, "selectperiod")) {
            PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
            queryParam.setExtendQFilter(new kd.bos.orm.query.QFilter("id", "=", ((ListSelectedRowCollection) returnData).getPrimaryKeyValues()[0]));
            List<kd.wtc.wtbs.common.model.period.PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                // If the id no longer resolves to a period, the period selection is cleared.
                this.change2NewPeriodAndUpdateView(null);
            } else {
                kd.wtc.wtbs.common.model.period.PerAttPeriod perAttPeriod = perAttPeriodList.get(0);
                PerAttPeriod nextPeriod = new PerAttPeriod(perAttPeriod);
                this.change2NewPeriodAndUpdateView(nextPeriod);
            }
        } else if (HRStringUtils.equals(actionId, "switch")) {
            Object[] attFileIds = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
            // Each key is cast to Long, so a key of another type would throw ClassCastException.
            List<Long> attFileIdList = Arrays.stream(attFileIds).map(info -> (Long) info).collect(Collectors.toList());
            List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(attFileIdList);
            if (attFileAuthList.isEmpty()) {
                return;
            }

            Long attFileBoId = attFileAuthList.get(0).getAttFile().getBoid();
            this.change2NewPersonAndUpdateView(attFileBoId);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        // Hyperlinks on five grids all go to hyperLinkClick, which tells them apart by field name.
        super.registerListener(eventObject);
        EntryGrid fileEntryGrid = this.getView().getControl("attfileentry");
        fileEntryGrid.addHyperClickListener(this);

        EntryGrid shiftEntryGrid = this.getView().getControl("shiftentry");
        shiftEntryGrid.addHyperClickListener(this);

        EntryGrid itemGrid = this.getView().getControl("itemdetailsentry");
        itemGrid.addHyperClickListener(this);

        EntryGrid itemTotalGrid = this.getView().getControl("itemsumentry");
        itemTotalGrid.addHyperClickListener(this);

        EntryGrid billGrid = this.getView().getControl("effectbillentry");
        billGrid.addHyperClickListener(this);

        // previous/next and previous1/next1 are handled in click, the two F7 fields are filtered
        // in beforeF7Select, and toolbar items go to itemClick.
        this.addClickListeners(new String[] { "previous", "previous1", "next", "next1" });

        BasedataEdit edit = this.getView().getControl("selectperiod");
        edit.addBeforeF7SelectListener(this);

        BasedataEdit attFile = this.getView().getControl("attfilebase");
        attFile.addBeforeF7SelectListener(this);

        Toolbar toolbar = this.getControl("toolbarap");
        toolbar.addItemClickListener(this);

        // Both tab containers report to tabSelected: tabap4 selections drive lazy loading, and
        // tabap6 selections affect the showorginattitem switch.
        this.addTabSelectListener(KEY_TAB);
        this.addTabSelectListener(KEY_TAB_SIX);
    }

    private void addTabSelectListener(String key) {

        Tab tabAp = this.getView().getControl(key);
        tabAp.addTabSelectListener(this);
    }

    /**
     * 检测页签是否已初始化，未初始化时打上标识并返回true
     */
    private boolean tryInitTab(String tabKey) {
        // Test-and-set on the flag: the first call for a tab returns true and marks it, and later
        // calls return false until clearInitFlag removes the flag. Only the presence of the value
        // matters, not its content.
        String beInit = this.getCache().get("initData4" + tabKey);
        if (beInit == null) {
            this.getCache().put("initData4" + tabKey, "initData4" + tabKey);
            return true;
        }
        return false;
    }

    /**
     * Read-only check of the same flag; unlike tryInitTab it does not mark the tab.
     */
    private boolean isInitedTab(String tabKey) {
        String beInit = this.getCache().get("initData4" + tabKey);
        return beInit != null;
    }

    /**
     * After removal, the next tryInitTab for that tab returns true, so the tab reloads.
     */
    private void clearInitFlag(String tabKey) {
        this.getCache().remove("initData4" + tabKey);
    }

    private boolean isBaseInfoTab(String tabKey) {
        return TAB_BASE_INFO.equals(tabKey);
    }

    private boolean isBusInfoTab(String tabKey) {
        return TAB_BUS_INFO.equals(tabKey);
    }

    private boolean isResInfoTab(String tabKey) {
        return TAB_RES_INFO.equals(tabKey);
    }

    private void setShowOrginAttitem(String tabKey) {
        // The current tab of tabap6 matters when the result tab is selected, because the item
        // pages live inside it.
        Tab tabAp = this.getView().getControl(KEY_TAB_SIX);
        String currentTabKey = tabAp.getCurrentTab();

        // Because && binds tighter than ||, this reads: the selected tab is an item page, or (the
        // result tab is selected and tabap6 currently shows an item page).
        this.getView().setVisible(attitemSet.contains(tabKey) || isResInfoTab(tabKey) && attitemSet.contains(currentTabKey), "showorginattitem");
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Visibility is updated on every tab change, before the filter for the three loadable
        // tabs.
        this.setShowOrginAttitem(tabKey);

        if (!this.isBaseInfoTab(tabKey) && !this.isBusInfoTab(tabKey) && !this.isResInfoTab(tabKey)) {
            return;
        }

        // An already loaded tab keeps its rows; it reloads only after clearEntity removes its
        // flag.
        if (this.isInitedTab(tabKey)) {
            return;
        }

        // A null range means no period is chosen in mode "1", or the date pair is incomplete in
        // mode "2".
        DateRange range = this.builtRange();
        if (range == null) {
            return;
        }

        Long personId = this.getCurrentPersonId();
        Long attFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());

        //获取区间内使用到的档案范围
        List<DateRange> attFileRanges = PersonCalculateHelper.getAttFileRange(attFileBoId, range);
        if (WTCCollections.isEmpty(attFileRanges)) {
            return;
        }

        // All three loaders are called, but each loads only when its own tab is the current tab of
        // tabap4 and its flag is unset, so at most one of them loads per call.
        tryInitBaseInfoTab(range, attFileBoId, attFileRanges);

        tryInitBusInfoTab(range, attFileBoId, attFileRanges);

        tryInitResInfoTab(personId, range, attFileBoId, attFileRanges);

        this.getView().updateView();
    }

    private DateRange builtRange() {
        // Mode "2" uses the two date fields and yields a range only when both are set; mode "1"
        // derives the range from the cached current period through getCurPeriod; any other mode
        // yields null.
        DateRange range = null;
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String mhsSelected = dataEntity.getString("mhsselected");
        if ("2".equals(mhsSelected)) {
            Date startDate = dataEntity.getDate("daterange_startdate");
            Date endDate = dataEntity.getDate("daterange_enddate");
            if (startDate != null && endDate != null) {
                range = DateRange.range(startDate, endDate);
            }
        } else if ("1".equals(mhsSelected)) {
            PerAttPeriod curPeriod = getCurPeriod();
            range = PersonCalculateHelper.getDateRange(curPeriod);
        }
        return range;
    }

    @Override
    public void click(EventObject evt) {
        // In date mode, previous and next shift both dates by one day and keep the span length;
        // for example, days 10 to 20 become days 9 to 19 on previous.
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        String queryType = this.getView().getModel().getDataEntity().getString("mhsselected");
        // The four buttons act only in date mode; in period mode only previous and next are
        // handled below.
        if ("2".equals(queryType)) {
            if ("previous".equals(key) || "previous1".equals(key)) {
                Date preStartDate = this.getPreDate(this.getModel().getDataEntity().getDate("daterange_startdate"));
                Date preEndDate = this.getPreDate(this.getModel().getDataEntity().getDate("daterange_enddate"));

                this.getModel().setValue("daterange_enddate", preEndDate);
                this.getModel().setValue("daterange_startdate", preStartDate);
                change2NewDateAndUpdateView(preStartDate, preEndDate);
            } else if ("next".equals(key) || "next1".equals(key)) {
                Date nextStartDate = this.getNextDate(this.getModel().getDataEntity().getDate("daterange_startdate"));
                Date nextEndDate = this.getNextDate(this.getModel().getDataEntity().getDate("daterange_enddate"));

                this.getModel().setValue("daterange_startdate", nextStartDate);
                this.getModel().setValue("daterange_enddate", nextEndDate);
                change2NewDateAndUpdateView(nextStartDate, nextEndDate);
            }
            this.getView().updateView();
        } else if ("1".equals(queryType)) {
            // getPrePeriod and getNextPeriod return the edge period with a message at either end,
            // and null when the current period is not in the cached list, which clears the
            // selection.
            if ("previous".equals(key)) {
                change2NewPeriodAndUpdateView(this.getPrePeriod());
            } else if ("next".equals(key)) {
                change2NewPeriodAndUpdateView(this.getNextPeriod());
            }
        }
    }

    private Date setEndDate(Date startDate, Date endDate) {
        // Caps the range just below one month: when start plus one month is on or before the end,
        // the end becomes that date minus one day. For example, a start on the 1st and an end on
        // the 15th of the next month gives an end on the last day of the start month; a shorter
        // range is kept. The result is also written to the model.
        Date addMonthDate = HRDateTimeUtils.addMonth(startDate, 1);
        if (addMonthDate.compareTo(endDate) <= 0) {
            endDate = WTCDateUtils.addDays(addMonthDate, -1);
        }

        this.getModel().setValue("daterange_enddate", endDate);
        return endDate;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String name = event.getFieldName();
        int rowIndex = event.getRowIndex();
        // The file link opens the attendance file detail for the row's attfile_id.
        if (HRStringUtils.equals("attfile", name)) {
            long attFileId = ((DynamicObject) this.getModel().getEntryEntity("attfileentry").get(rowIndex)).getLong("attfile_id");
            AttFileBusiness.showAttFileDetailForm(this.getView(), this, null, attFileId);
            return;
        } else if (HRStringUtils.equals("ebnumber", name)) {
            // The bill link opens the effective bill in view mode in a new main tab; the form id
            // comes from the row, so a row without ebformid is rejected with a message.
            DynamicObject billRow = (DynamicObject) this.getModel().getEntryEntity("effectbillentry").get(rowIndex);
            long billId = billRow.getLong("ebid");
            String formId = billRow.getString("ebformid");
            if (formId == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("非法单据类型。", "PersonCalculateDetailEdit_3", "wtc-wtte-formplugin"));
                return;
            }

            BillShowParameter baseInfo = new BillShowParameter();
            baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseInfo.setFormId(formId);
            baseInfo.setPkId(billId);
            baseInfo.setCustomParam("checkRightAppId", "wtam");
            // The page id joins this page id, the form id and the bill id, so the same bill always
            // maps to the same page id.
            baseInfo.setPageId(this.getView().getPageId() + formId + billId);
            baseInfo.setStatus(OperationStatus.VIEW);
            baseInfo.setBillStatus(BillOperationStatus.VIEW);
            this.getView().showForm(baseInfo);
            return;
        }

        // The remaining links: shiftcode opens wtbd_shift, while sumitem and detailitem open
        // wtbd_attitem, each reading its own grid and id field. Any other field name yields a null
        // form id, and nothing opens.
        boolean isShift = HRStringUtils.equals("shiftcode", name);
        boolean isSumItem = HRStringUtils.equals("sumitem", name);
        boolean isDetailItem = HRStringUtils.equals("detailitem", name);

        String formId = getFormId(isShift, isSumItem, isDetailItem);
        String entryKey = getEntryKey(isShift, isSumItem, isDetailItem);
        String entryIdKey = getEntryIdKey(isShift, isSumItem, isDetailItem);
        if (formId != null) {
            BillShowParameter baseInfo = new BillShowParameter();
            baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseInfo.setFormId(formId);
            baseInfo.setStatus(OperationStatus.VIEW);
            // These base data forms check rights against app wtp, whereas bills use wtam.
            baseInfo.setCustomParam("checkRightAppId", "wtp");

            long pkId = ((DynamicObject) this.getModel().getEntryEntity(entryKey).get(rowIndex)).getLong(entryIdKey);
            baseInfo.setPkId(pkId);
            baseInfo.setPageId(this.getView().getPageId() + formId + pkId);
            this.getView().showForm(baseInfo);
        }
    }

    private String getEntryIdKey(boolean isShift, boolean isSumItem, boolean isDetailItem) {
        // Later flags override earlier ones; at most one flag is true per click, because they
        // compare the same field name with different values.
        String entryIdKey = isShift ? "shift_id" : null;
        entryIdKey = isSumItem ? "sumitem_id" : entryIdKey;
        entryIdKey = isDetailItem ? "detailitem_id" : entryIdKey;
        return entryIdKey;
    }

    private String getEntryKey(boolean isShift, boolean isSumItem, boolean isDetailItem) {
        // Same override order as getEntryIdKey, mapping each link to the grid that holds its row.
        String entryKey = isShift ? "shiftentry" : null;
        entryKey = isSumItem ? "itemsumentry" : entryKey;
        entryKey = isDetailItem ? "itemdetailsentry" : entryKey;
        return entryKey;
    }

    private String getFormId(boolean isShift, boolean isSumItem, boolean isDetailItem) {
        // Both item kinds open the same wtbd_attitem form; only their grids and id fields differ.
        String formId = isShift ? "wtbd_shift" : null;
        formId = isSumItem ? "wtbd_attitem" : formId;
        formId = isDetailItem ? "wtbd_attitem" : formId;
        return formId;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The switch operation becomes a click on the attfilebase F7, so the selection flows
        // through beforeF7Select and then closedCallBack with action switch.
        if (HRStringUtils.equalsIgnoreCase(operateKey, "switch")) {
            BasedataEdit attFile = this.getView().getControl("attfilebase");
            attFile.click();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The period list is limited to periods of the current boid with busistatus 1, and the
        // pick returns through closedCallBack with action selectperiod.
        if (HRStringUtils.equals(event.getProperty().getName(), "selectperiod")) {
            //当选中的是考勤期间
            Long attFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());
            List<QFilter> qFilters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();

            qFilters.add(new QFilter("attfileid", "=", attFileBoId));
            qFilters.add(new QFilter("busistatus", "=", "1"));

            event.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, "selectperiod"));
        } else if (HRStringUtils.equals("attfilebase", event.getProperty().getName())) {
            //当选择考勤档案时
            List<Long> cachedAscVisibleAttFileBoId = fastGetCachedAscVisibleAttFileBoIdList();

            QFilter filter;
            // An empty visible list becomes boid in 0 instead of having no filter, so the F7 does
            // not fall back to listing every file.
            if (!CollectionUtils.isEmpty(cachedAscVisibleAttFileBoId)) {
                filter = new QFilter("boid", "in", cachedAscVisibleAttFileBoId);
            } else {
                filter = new QFilter("boid", "in", 0L);
            }

            // A data rule returned for the current user is ANDed on top of the visible-boid
            // filter; null means no extra rule.
            QFilter permRuleQFilter = getPermRuleQFilter();
            if (null != permRuleQFilter) {
                filter.and(permRuleQFilter);
            }
            event.addCustomQFilter(filter);

            FormShowParameter formShowParameter = event.getFormShowParameter();

            // These parameters and setFileF7OrgPerm apply the org permission of wtte_tietaskdetail
            // on the file's affiliate admin org to the list; the pick returns through
            // closedCallBack with action switch.
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_tietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            formShowParameter.setCloseCallBack(new CloseCallBack(this,"switch"));

            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter,"wtte_tietaskdetail","wtte");
        }
    }

    private WTCPageCache getCache() {
        // Creates a new wrapper on every call, but each wrapper sits over the same page cache, so
        // values written through one are read through another.
        return new WTCPageCache(this.getPageCache());
    }

    private QFilter getPermRuleQFilter(){
        // Data rule for the current user on the attfile property of wtte_tietaskdetail in app
        // wtte.
        IHRCSMService ihrcsmService = new HRCSMServiceImpl();
        return ihrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),"wtte","wtte_tietaskdetail","attfile","47150e89000000ac", new HashMap<>(1));
    }

    public void tryInitPage() {
        // Fills the page for the cached current boid: first the person, then the header, then
        // either a date range or a period taken from the open parameters.
        IFormView view = this.getView();
        WTCPageCache cache = this.getCache();
        DynamicObject dataEntity = this.getModel().getDataEntity();

        FormShowParameter parameter = view.getFormShowParameter();
        Long currentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(cache);
        if (currentAttFileBoId <= 0) {
            return;
        }

        DynamicObject attFileBoNewestVersion = PersonCalculateHelper.queryAttFileBoNewestVersion(currentAttFileBoId);
        if (attFileBoNewestVersion == null) {
            return;
        }

        //设置人员
        long attPersonId = PersonCalculateHelper.getAttPersonId(attFileBoNewestVersion);
        // attperson must be set before initPageAttFileBoInfo, which reads the person back from
        // this field.
        this.getModel().setValue("attperson", attPersonId);

        //初始化页面，基本信息部分
        initPageAttFileBoInfo(attFileBoNewestVersion);

        //选中开始期间和结束期间的时候
        String cusParamBeginDate = (String) parameter.getCustomParam("CUS_PARAM_BEGIN_DATE");
        //选中期间的时候
        Long periodId = (Long) parameter.getCustomParam(PersonCalculateDetailEdit.CUS_PARAM_PERIOD_ID);

        // With neither a period nor a begin date, the header stays filled and the grids stay
        // empty.
        if (cusParamBeginDate == null && periodId == null) {
            return;
        }

        // The begin date wins when both are passed. Dates are parsed with pattern yyyy-MM-dd
        // HH:mm:ss, and the end date is capped by setEndDate.
        if (cusParamBeginDate != null) {
            String cusParamEndDate = (String) parameter.getCustomParam("CUS_PARAM_END_DATE");

            //初始化页面，按时间范围查看
            dataEntity.set("mhsselected", "2");
            Date date = WTCDateUtils.str2Date(cusParamBeginDate, "yyyy-MM-dd HH:mm:ss");
            Date endDate = WTCDateUtils.str2Date(cusParamEndDate, "yyyy-MM-dd HH:mm:ss");

            dataEntity.set("daterange_startdate", date);
            endDate = this.setEndDate(date, endDate);

            //切换页面模式
            this.change2NewDateAndUpdateView(date, endDate);
        } else {
            // The period list is cached first because change2NewPeriodAndUpdateView and later
            // previous/next lookups search it.
            dataEntity.set("mhsselected", "1");

            //初始化页面，按考勤期间查看，periodId必然不为空
            //先初始化考勤期间
            List<PerAttPeriod> personPeriodList = PersonCalculateHelper.getInitPerAttPeriodList(attPersonId, currentAttFileBoId);
            PersonCalculateCacheHelper.cachePersonPeriodList(cache, personPeriodList);
            // Every cached period whose period id matches is applied in turn; the last match
            // decides the final selection.
            for (PerAttPeriod personPeriod : personPeriodList) {
                if (periodId.equals(personPeriod.getPeriodId())) {
                    //切换页面模式
                    this.change2NewPeriodAndUpdateView(personPeriod);
                }
            }
        }
        view.updateView();
    }

    private void change2NewPersonAndUpdateView(Long attFileBoId) {
        // Reopens wtte_evadetails inside the current form with this page id, so the new person
        // replaces this page instead of opening a new tab.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        parameter.setFormId("wtte_evadetails");
        parameter.setCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID, attFileBoId);

        List<Long> attFileBoIdList = fastGetCachedAscVisibleAttFileBoIdList();
        // The ordered list is passed on, so the new page reuses it and skips computing it again.
        parameter.setCustomParam(CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID, attFileBoIdList);

        // The cached period id is always passed; in date mode the begin date is passed too, and
        // tryInitPage prefers it.
        Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        parameter.setCustomParam(PersonCalculateDetailEdit.CUS_PARAM_PERIOD_ID, cachedCurrentPeriodId);
        if (HRStringUtils.equals(this.getModel().getDataEntity().getString("mhsselected"), "2")) {
            parameter.setCustomParam("CUS_PARAM_BEGIN_DATE", this.getModel().getDataEntity().get("daterange_startdate"));
            parameter.setCustomParam("CUS_PARAM_END_DATE", this.getModel().getDataEntity().get("daterange_enddate"));
        }

        parameter.setPageId(this.getView().getPageId());
        this.getView().showForm(parameter);
    }

    private void initPageAttFileBoInfo(DynamicObject attFileDy) {
        IDataModel model;
        Map<String, Object> personMap;
        DynamicObject personDy;
        long personId;
        String headPic;
        ImageAp portrait;
        // Person fields come from the attperson base data and the HR person service; file fields
        // come from the newest file version passed in.
        model = this.getModel();
        personDy = (DynamicObject) model.getValue("attperson");
        personId = personDy.getLong("id");
        personMap = HRPIMServiceImpl.getInstance().getPersonBaseInfo(personId);

        headPic = (String) personMap.get("headsculpture");
        // An empty head picture falls back to the default image. Any other value that does not
        // start with http (ignoring case) is trimmed and turned into a full image URL through
        // UrlService.
        headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" : headPic;
        if (!"/images/pc/emotion/default_person_82_82.png".equals(headPic)) {
            headPic = HRStringUtils.startsWithIgnoreCase(headPic, "http") ? headPic : (UrlService.getImageFullUrl(headPic.trim()));
        }

        //更新视图
        portrait = new ImageAp();
        // The portrait is pushed to the client as new control metadata for key headsculpture, not
        // through the model.
        portrait.setKey("headsculpture");
        portrait.setImageKey(headPic);
        this.getView().updateControlMetadata(portrait.getKey(), portrait.createControl());

        //基本信息
        model.setValue("sex", personDy.getString("gender.name"));
        model.setValue("personcompany", attFileDy.get("org.name"));
        Object departmentName = attFileDy.get("affiliateadminorg.name");
        model.setValue("depempname", departmentName);
        model.setValue("country", attFileDy.getString("dependency.name"));
        model.setValue("dependencytype", attFileDy.get("dependencytype.name"));
        model.setValue("number", attFileDy.get("number"));
        model.setValue("atttag", attFileDy.getString("atttag.name"));
        String attendStatus = attFileDy.getString("atttag.attendstatus");
        // Exactly one of the attnormal and attstop markers is shown, depending on whether the
        // tag's attendstatus equals the ATT_NORMAL code.
        boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
        this.getView().setVisible(isNormal, "attnormal");
        this.getView().setVisible(!isNormal, "attstop");

        this.getView().updateView();
    }

    public void reloadEntryData(Long personId, DateRange showDateRange) {
        // Clears every grid and init flag, then loads only the current tab of tabap4 for the new
        // range; the other tabs load later through tabSelected.
        this.clearEntity();
        Long cachedCurrentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());

        List<DateRange> attFileRanges = PersonCalculateHelper.getAttFileRange(cachedCurrentAttFileBoId, showDateRange);
        if (WTCCollections.isEmpty(attFileRanges)) {
            return;
        }

        if (showDateRange == null || cachedCurrentAttFileBoId == null) {
            return;
        }

        tryInitBaseInfoTab(showDateRange, cachedCurrentAttFileBoId, attFileRanges);

        tryInitBusInfoTab(showDateRange, cachedCurrentAttFileBoId, attFileRanges);

        tryInitResInfoTab(personId, showDateRange, cachedCurrentAttFileBoId, attFileRanges);
    }

    private void tryInitResInfoTab(Long personId, DateRange showDateRange, Long cachedCurrentAttFileBoId, List<DateRange> attFileRanges) {
        // The result tab loads attendance item entries and message entries for the file ranges
        // within the shown range, once per flag.
        Tab tabAp = this.getView().getControl(KEY_TAB);
        String tabKey = tabAp.getCurrentTab();
        // tryInitTab marks the tab before the data loads, so a second call before clearEntity is a
        // no-op.
        if (this.isResInfoTab(tabKey) && tryInitTab(tabKey)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();

            PersonCalculateHelper.genAttItemEntryByAttFileBoId(cachedCurrentAttFileBoId, model, showDateRange, attFileRanges);

            PersonCalculateHelper.genMessageEntry(personId, model, showDateRange, attFileRanges);
        }
    }

    private void tryInitBusInfoTab(DateRange showDateRange, Long cachedCurrentAttFileBoId, List<DateRange> attFileRanges) {
        // The business tab loads effective card and effective bill entries for the file ranges
        // within the shown range.
        Tab tabAp = this.getView().getControl(KEY_TAB);
        String tabKey = tabAp.getCurrentTab();
        if (this.isBusInfoTab(tabKey) && tryInitTab(tabKey)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
            PersonCalculateHelper.genEffectCardEntry(cachedCurrentAttFileBoId, model, showDateRange, attFileRanges);

            PersonCalculateHelper.genEffectBillEntry(cachedCurrentAttFileBoId, model, showDateRange, attFileRanges);
        }
    }

    private void tryInitBaseInfoTab(DateRange showDateRange, Long cachedCurrentAttFileBoId, List<DateRange> attFileRange){
        // The base tab loads file versions, evaluation info and shifts; genEvaInfoEntry is the
        // only one that takes no range.
        Tab tabAp = this.getView().getControl(KEY_TAB);
        String tabKey = tabAp.getCurrentTab();
        if (this.isBaseInfoTab(tabKey) && tryInitTab(tabKey)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();

            PersonCalculateHelper.genAttFileEntry(cachedCurrentAttFileBoId, model, showDateRange);

            PersonCalculateHelper.genEvaInfoEntry(cachedCurrentAttFileBoId, model);

            PersonCalculateHelper.genShiftEntry(cachedCurrentAttFileBoId, model, showDateRange, attFileRange);
        }
    }

    /**
     * 清空所有的表格内容
     */
    public void clearEntity() {
        // Each block pairs one tab's init flag with the grids that tab fills, so a cleared tab
        // reloads the next time it is shown; a grid filled by a tab belongs in that tab's block.
        IFormView view = this.getView();
        {
            this.clearInitFlag(TAB_BASE_INFO);
            view.getModel().deleteEntryData("attfileentry");
            view.getModel().deleteEntryData("attinfoentry");
            view.getModel().deleteEntryData("shiftentry");
        }

        {
            this.clearInitFlag(TAB_BUS_INFO);
            view.getModel().deleteEntryData("effectcardentry");
            view.getModel().deleteEntryData("effectbillentry");
        }

        {
            this.clearInitFlag(TAB_RES_INFO);
            view.getModel().deleteEntryData("itemsumentry");
            view.getModel().deleteEntryData("itemdetailsentry");
            view.getModel().deleteEntryData("messageentry");
        }
    }

    private void change2NewDateAndUpdateView(Date startDate, Date endDate) {
        // If either date is null, the grids are cleared instead of loaded, so a half-filled range
        // shows empty grids.
        if (startDate != null && endDate != null) {
            this.reloadEntryData(this.getCurrentPersonId(), DateRange.range(startDate, endDate));
        } else {
            this.clearEntity();
        }
        this.getView().updateView();
    }

    private Date getPreDate(Date date) {
        // A null date stays null, so click can pass an unset field straight through.
        if (date == null) {
            return null;
        }
        return WTCDateUtils.addDays(date, -1);
    }

    private Date getNextDate(Date date) {
        // A null date stays null, mirroring getPreDate.
        if (date == null) {
            return null;
        }
        return WTCDateUtils.addDays(date, 1);
    }

    private void change2NewPeriodAndUpdateView(PerAttPeriod newPeriod) {
        // A null period clears the model fields, resets the range label to its placeholder text,
        // removes the cached ids and empties the grids.
        if (newPeriod == null) {
            this.getModel().setValue("selectperiod", null);
            this.getModel().setValue("perattperiodid", null);

            Label periodRangeLab = this.getControl("labelap1");
            periodRangeLab.setText(ResManager.loadKDString("期间日期范围 开始 ~ 结束", "PersonCalculateDetailEdit_6", "wtc-wtte-formplugin"));

            PersonCalculateCacheHelper.removeCachedCurrentPeriodId(this.getCache());
            PersonCalculateCacheHelper.removeCachedCurrentPersonPeriodId(this.getCache());

            this.clearEntity();
        } else {
            // The period id and the person-period key are stored in both the model and the cache,
            // because getCurPeriod, getPrePeriod and getNextPeriod match on this pair.
            Long id = newPeriod.getId();
            String newPersonPeriodId = newPeriod.getKey();
            this.getModel().setValue("selectperiod", id);
            this.getModel().setValue("perattperiodid", newPersonPeriodId);

            String rangeStart = WTCDateUtils.date2Str(newPeriod.getStartDate(), "yyyy-MM-dd");
            String rangeEnd = WTCDateUtils.date2Str(newPeriod.getEndDate(), "yyyy-MM-dd");
            // The localized text takes the start into %1$s and the end into %2$s, both formatted
            // as yyyy-MM-dd.
            String builder = String.format(ResManager.loadKDString("期间日期范围 %1$s ~ %2$s", "PersonCalculateDetailEdit_7", "wtc-wtte-formplugin"), rangeStart, rangeEnd);

            Label periodRangLab = this.getControl("labelap1");
            periodRangLab.setText(builder);

            PersonCalculateCacheHelper.cacheCurrentPeriodId(this.getCache(), id);
            PersonCalculateCacheHelper.cacheCurrentPersonPeriodId(this.getCache(), newPersonPeriodId);

            this.reloadEntryData(this.getCurrentPersonId(), PersonCalculateHelper.getDateRange(newPeriod));
        }
        this.getView().updateView();
    }

    private PerAttPeriod getCurPeriod() {
        // Returns null when either cached id is missing or no cached period matches both the
        // period id and the person-period key.
        Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(this.getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        }

        List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(this.getCache());
        PerAttPeriod perAttPeriod;
        for (int idx = 0; idx < cachedPersonPeriodList.size(); idx++) {
            perAttPeriod = cachedPersonPeriodList.get(idx);
            if (cachedCurrentPeriodId.equals(perAttPeriod.getId()) && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                return perAttPeriod;
            }
        }
        return null;
    }

    private PerAttPeriod getPrePeriod() {
        // Uses the same search as getCurPeriod but keeps the index.
        Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(this.getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        }

        List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(this.getCache());
        PerAttPeriod perAttPeriod;
        int idx;
        for (idx = 0; idx < cachedPersonPeriodList.size(); idx++) {
            perAttPeriod = cachedPersonPeriodList.get(idx);
            if (cachedCurrentPeriodId.equals(perAttPeriod.getId()) && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                break;
            }
        }
        // Example with list [A,B,C]: current B returns A; current A returns A itself with a
        // message, so the caller reloads the same period.
        if (idx == 0) {
            //已经是第一个了
            this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个期间。", "PersonCalculateDetailEdit_8", "wtc-wtte-formplugin"));
            return cachedPersonPeriodList.get(0);
        }

        // No match leaves idx at the size, for example 3 for [A,B,C], and null is returned.
        if (idx == cachedPersonPeriodList.size()) {
            //没查到当前期间
            return null;
        }

        return cachedPersonPeriodList.get(idx - 1);
    }

    private PerAttPeriod getNextPeriod() {
        // Mirror of getPrePeriod, moving one step forward.
        Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(this.getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        }

        List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(this.getCache());
        PerAttPeriod perAttPeriod;
        int idx;
        for (idx = 0; idx < cachedPersonPeriodList.size(); idx++) {
            perAttPeriod = cachedPersonPeriodList.get(idx);
            if (cachedCurrentPeriodId.equals(perAttPeriod.getId()) && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                break;
            }
        }
        // Example with [A,B,C]: current B returns C; current C (idx 2, the size minus one) returns
        // C itself with a message. This check runs before the not-found check.
        if (idx == cachedPersonPeriodList.size() - 1) {
            //已经是最后一个了
            this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个期间。", "PersonCalculateDetailEdit_9", "wtc-wtte-formplugin"));
            return cachedPersonPeriodList.get(cachedPersonPeriodList.size() - 1);
        }

        // No match leaves idx at the size and returns null, which clears the period selection.
        if (idx == cachedPersonPeriodList.size()) {
            //没查到当前期间
            return null;
        }

        return cachedPersonPeriodList.get(idx + 1);
    }

    private Long getCurrentPersonId() {
        // Reads the id of the person stored in attperson by tryInitPage; the loaders and the
        // period list use this id.
        return this.getModel().getDataEntity().getLong("attperson_id");
    }
}
