/*
 * Shows one settled task-detail row's person and settlement data, and lets the user step to the
 * previous or next person in a row list handed in by the opening page. afterCreateNewData copies
 * the "rowIds" and "rowId" custom params into the page cache and calls tryInitPage, which loads
 * the newest attendance-file version by "attfileBoId", fills the person fields, then fills the
 * calendar dates and the settled-result entry for the detail id. itemClick reads the cache back,
 * finds the current row, skips neighbours whose attfile usablestatus is "-1", and
 * change2NewPersonAndUpdateView opens form wtte_settledetailview in the current window with the
 * new row's params, so the whole cycle starts again there.
 */
package kd.wtc.wtte.formplugin.web.settle;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;
import kd.wtc.wtte.formplugin.web.attcalculate.PersonCalculateCacheHelper;
import kd.wtc.wtte.formplugin.web.attcalculate.PersonCalculateHelper;

/**
 * Description 已结算 任务明细 锁存清单个人计算结果原始数据查看
 */
public class SettleDetaiViewlPlugin extends HRDynamicFormBasePlugin implements IAttCalculateConstants {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 个人滚动按钮
        this.addItemClickListeners("preperson", "nextperson");
        // 工具栏
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Expects custom param "rowIds" to be a JSONArray whose elements are Long values, in the
        // order the user steps through.
        IFormView view = this.getView();
        WTCPageCache cache = getCache();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // 上个页面传过来的缓存
        JSONArray listRowIds = (JSONArray) formShowParameter.getCustomParam("rowIds");
        // 缓存当前准备页展示对象排序后的列表
        List<Long> rowIds = Lists.newArrayListWithCapacity(listRowIds.size());
        // Each element is cast to Long and copied into a plain list, so the cache holds List<Long>
        // for the lookups in itemClick.
        for (Object listRowId : listRowIds) {
            rowIds.add(((Long) listRowId));
        }
        // The current row id must be cached before navigation, because itemClick locates the
        // person's position by this value.
        cache.put("rowId", formShowParameter.getCustomParam("rowId"));
        cache.put("rowIds", rowIds);
        tryInitPage();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("preperson".equals(key) || "nextperson".equals(key)) {
            // 当前展示的考勤档案对象ID
            Long cachedCurrentRowId = getCache().get("rowId", Long.class);
            if (cachedCurrentRowId == null) {
                return;
            }
            List cachedRowIdList = getCache().get("rowIds", List.class);
            // 拿到考勤档案的异动状态
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settletaskdetail");
            QFilter  qFilter = new QFilter("id", "in", cachedRowIdList);
            // One query returns id and usablestatus for every row in the list; on a duplicate id
            // the map keeps the first status.
            DynamicObject[] dys = helper.queryOriginalArray("id, attfile.usablestatus", new QFilter[]{qFilter});
            Map<Long, String> map = Arrays.stream(dys)
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("attfile.usablestatus"), (oldValue, newValue) -> oldValue));
            int idx;
            // Linear search for the current row; if it is absent, idx ends equal to the list size.
            for (idx = 0; idx < cachedRowIdList.size(); idx++) {
                Long boId = (Long) cachedRowIdList.get(idx);
                if (cachedCurrentRowId.equals(boId)) {
                    break;
                }
            }
            // Reached only when the shown row is no longer in the cached list.
            if (idx == cachedRowIdList.size()) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前查看的考勤档案对象不在你的权限范围内，请重新打开页面查看。", "PersonCalculateDetailEdit_0", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            Object newRowId;
            if ("preperson".equals(key)) {
                // 跳过异动的人员
                while (idx - 1 >= 0 && "-1".equals(map.get((Long) cachedRowIdList.get(idx -1)))) {
                    --idx;
                }
                if (idx == 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个人员。", "PersonCalculateDetailEdit_1", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                newRowId = cachedRowIdList.get(idx - 1);
            } else {
                // Mirror of the backward walk: from A in [A,B,C] with B "-1", idx goes 0 to 1 and
                // C is opened; if C is also "-1", idx hits the last index and the "last person"
                // message shows.
                while (idx + 1 < cachedRowIdList.size() && "-1".equals(map.get((Long) cachedRowIdList.get(idx + 1))) ) {
                    ++idx;
                }

                if (idx == cachedRowIdList.size() - 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个人员。", "PersonCalculateDetailEdit_2", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                newRowId = cachedRowIdList.get(idx + 1);
            }
            // 切换滚到的人员信息
            change2NewPersonAndUpdateView(newRowId);
        }

    }

    /**
     * 通过任务明细id切换到新人员，并更新页面
     *
     * @param newRowId 下一个/上一个任务明细id
     */
    private void change2NewPersonAndUpdateView(Object newRowId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settletaskdetail");
        // The new row's attfile.id and attfile.boid become the params the next page reads in
        // tryInitPage.
        DynamicObject dyn = helper.loadSingle(newRowId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        parameter.setFormId("wtte_settledetailview");
        parameter.setCustomParam("attfileId", dyn.getLong("attfile.id"));
        parameter.setCustomParam("attfileBoId", dyn.getLong("attfile.boid"));
        parameter.setCustomParam("rowIds", getCache().get("rowIds", List.class));
        parameter.setCustomParam("rowId", newRowId);
        // The page id is computed from the current page id and the new file's boid.
        parameter.setPageId(PersonCalculateCacheHelper.getCalDetailPageId(this.getView().getPageId(), dyn.getLong("attfile.boid")));
        this.getView().showForm(parameter);
    }

    private WTCPageCache getCache() {
        // A new wrapper is built on each call over the same page cache, so values put earlier
        // remain readable.
        return new WTCPageCache(getPageCache());
    }

    public void tryInitPage() {
        IFormView view = this.getView();
        FormShowParameter parameter = view.getFormShowParameter();
        Long currentAttFileBoId = (Long) parameter.getCustomParam("attfileBoId");
        // A non-positive boid leaves the page unfilled.
        if (currentAttFileBoId <= 0) {
            return;
        }
        // 查询考勤档案最新版本
        DynamicObject attFileBoNewestVersion = PersonCalculateHelper.queryAttFileBoNewestVersionNoPerm(currentAttFileBoId);
        if (attFileBoNewestVersion == null) {
            return;
        }
        long attPersonId = attFileBoNewestVersion.getLong("attperson.id");
        // attperson must be set first, because initPageAttFileBoInfo reads the person back from
        // the model.
        this.getModel().setValue("attperson", attPersonId);
        // 初始化员工档案信息
        initPageAttFileBoInfo(attFileBoNewestVersion);
        // 初始化日历中的结算和冻结法规、锁定、存储、核算区间，已结算详情
        initPageDateInfo((Long) parameter.getCustomParam("rowId"));
        view.updateView();
    }

    /**
     * 初始化日历中的日期、 已结算详情
     */
    private void initPageDateInfo(Long detailId) {
        // 冻结、 核算、 存储、 锁定结束时间
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_attstaterecord");
        // With no state record for the detail, the five date fields keep their current values.
        DynamicObject dynOfCalInfo = helper.loadDynamicObject(new QFilter("taskdetail", "=", detailId));
        if (dynOfCalInfo != null) {
            this.getModel().setValue("frozenenddate", dynOfCalInfo.getDate("frozenenddate"));
            this.getModel().setValue("accountto", dynOfCalInfo.getDate("accountto"));
            this.getModel().setValue("frozenstartdate", dynOfCalInfo.getDate("frozenstartdate"));
            this.getModel().setValue("lockto", dynOfCalInfo.getDate("lockto"));
            this.getModel().setValue("storageto", dynOfCalInfo.getDate("storageto"));
        }

        // 构建已结算结果table
        HRBaseServiceHelper helperOfSettle = new HRBaseServiceHelper("wtte_settleinfohis");
        DynamicObject[] settleInfos = helperOfSettle.loadDynamicObjectArray(new QFilter[]{new QFilter("taskdetail", "=", detailId)});
        // Columns are added in the same order as the values in each addRow array below.
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("settleinfo");
        tableValueSetter.addField("attperiod");
        tableValueSetter.addField("ownyear");
        tableValueSetter.addField("ownmonth");
        for (DynamicObject dyn : settleInfos) {
            tableValueSetter.addRow(new Object[] {dyn.getLong("id"), dyn.getLong("attperiod.id"),
                    dyn.getString("attperiod.ascriptionyear"), dyn.getString("attperiod.ascriptionmonth")});
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Old rows are cleared first, so a refresh replaces the result table instead of appending
        // to it.
        model.deleteEntryData("entryentity");
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 初始化员工信息
     */
    private void initPageAttFileBoInfo(DynamicObject attFileDy) {
        IDataModel model = this.getModel();
        // Relies on the attperson value set in tryInitPage.
        DynamicObject personDy = (DynamicObject) model.getValue("attperson");
        long personId = personDy.getLong("id");
        Map<String, Object> personMap = HRPIMServiceImpl.getInstance().getPersonBaseInfo(personId);
        String headPic = (String) personMap.get("headsculpture");
        // An empty photo becomes the default image; any other value not starting with "http"
        // (case-insensitive) is trimmed and turned into a full URL by UrlService.
        headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" : headPic;
        if (!"/images/pc/emotion/default_person_82_82.png".equals(headPic)) {
            headPic = !HRStringUtils.startsWithIgnoreCase(headPic, "http") ? UrlService.getImageFullUrl(headPic.trim()) : headPic;
        }

        ImageAp portrait = new ImageAp();
        portrait.setKey("headsculpture");
        portrait.setImageKey(headPic);
        // The headsculpture image control is rebuilt with the new image key.
        this.getView().updateControlMetadata(portrait.getKey(), portrait.createControl());

        model.setValue("sex", personDy.getString("gender.name"));
        model.setValue("personcompany", attFileDy.get("org.name"));
        Object departmentName = attFileDy.get("affiliateadminorg.name");
        model.setValue("depempname", departmentName);
        model.setValue("country", attFileDy.getString("dependency.name"));
        model.setValue("dependencytype", attFileDy.get("dependencytype.name"));
        model.setValue("number", attFileDy.get("number"));
        model.setValue("atttag", attFileDy.getString("atttag.name"));
        String attendStatus = attFileDy.getString("atttag.attendstatus");
        // The tag counts as normal only when its attendstatus equals the ATT_NORMAL code; exactly
        // one of attnormal and attstop is shown.
        boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
        this.getView().setVisible(isNormal,"attnormal");
        this.getView().setVisible(!isNormal, "attstop");
        this.getView().updateView();
    }
}
