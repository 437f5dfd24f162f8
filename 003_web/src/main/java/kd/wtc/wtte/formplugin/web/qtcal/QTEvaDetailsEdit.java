/*
 * Backs a quota evaluation details page that shows one attendance file at a time. On creation it
 * takes the visible file bo ids, the current file bo id and the task id from custom parameters and
 * caches them in the page cache. It then fills a person header and five entry grids for the passed
 * date range. reloadEntryData carries the data path: it derives a last locked day from the file's
 * state info, collects quota type ids from the task's account configuration, then loads line
 * details with their quota detail rows and bills and writes bill rows, detail rows and per-type
 * sums. Moving to the previous or next person, or picking one in the file F7, reopens the same
 * form in place, so every switch runs afterCreateNewData again. The page cache, read through a
 * fresh WTCPageCache wrapper on each call, holds all state shared between requests.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.EffectiveEntityVoExt;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.common.enums.QuotaAttItemType;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;
import kd.wtc.wtte.formplugin.web.attcalculate.DateRange;
import kd.wtc.wtte.formplugin.web.attcalculate.PersonCalculateCacheHelper;
import kd.wtc.wtte.formplugin.web.attcalculate.PersonCalculateHelper;

public class QTEvaDetailsEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Used only to record a warning when the person base info lookup for the header picture fails.
     */
    private static Log LOGGER = LogFactory.getLog(QTEvaDetailsEdit.class);

    /**
     * Custom parameter keys read in afterCreateNewData and tryInitPage and written again by
     * change2NewPersonAndUpdateView when the page reopens itself. The opener and this class must
     * therefore agree on keys and value shapes: a JSON array of ids, Long ids, and date strings in
     * yyyy-MM-dd HH:mm:ss form.
     */
    public static final String CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST = "CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST";
    public static final String CUS_PARAM_CURRENT_ATT_FILE_BO_ID = "CUS_PARAM_CURRENT_ATT_FILE_BO_ID";
    public static final String CUS_PARAM_BEGIN_DATE = "CUS_PARAM_BEGIN_DATE";
    public static final String CUS_PARAM_END_DATE = "CUS_PARAM_END_DATE";
    public static final String CUS_PARAM_TASK_ID = "CUS_PARAM_TASK_ID";
    public static final String CUS_PARAM_PERIOD_ID = "CUS_PARAM_PERIOD_ID";

    /**
     * Quota item types fetched from wtte_quotadetail. Rows of any other type are excluded by the
     * query filter in reloadEntryData, and genSumInfoEntry maps each of these six types to one sum
     * column.
     */
    private static final List<String> QT_ATTITEM_TYPE = Arrays.asList(QuotaAttItemType.DURATION_ENJOYMENT.code,
            QuotaAttItemType.AVAILABLE.code,
            QuotaAttItemType.FREEZE.code,
            QuotaAttItemType.USING.code,
            QuotaAttItemType.CARRYDOWN_DURATION.code,
            QuotaAttItemType.CARRYDOWN_EXPIRE.code);

    /**
     * Subset of the queried types whose rows are dropped when their value is exactly zero.
     * Durations enjoyed and available amounts stay visible even at zero, so a type with nothing
     * frozen or used still shows its own and usable values.
     */
    private static final List<String> QT_ZERO_VALUE_NO_VIEW_ATTITEM_TYPE = Arrays.asList(
            QuotaAttItemType.FREEZE.code,
            QuotaAttItemType.USING.code,
            QuotaAttItemType.CARRYDOWN_DURATION.code,
            QuotaAttItemType.CARRYDOWN_EXPIRE.code);

    /**
     * afterCreateNewData(新建一张单据时，这个事件会被触发) ,此 事件通常用来设置单据初始数据
     *
     * @param eventObject 事件包含源信息
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {

        IFormView view = this.getView();
        WTCPageCache cache = getCache();

        FormShowParameter formShowParameter = view.getFormShowParameter();

        //计算有资格查看的档案oid
        JSONArray visibleAttFileBoIdList = (JSONArray) formShowParameter.getCustomParam(CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST);
        // Each element is converted through its string form, so ids that the JSON array holds as
        // Integer or Long all come out as Long. The stream is taken without a null check, so the
        // opener must always pass this list.
        List<Long> ascVisibleAttFileBoId = (List<Long>) visibleAttFileBoIdList.stream().map(boId -> Long.parseLong(boId.toString())).collect(Collectors.toList());
        // Later handlers read the list from the cache: itemClick walks it, beforeF7Select limits
        // the F7 to it and change2NewPersonAndUpdateView hands it on to the reopened page.
        PersonCalculateCacheHelper.cacheAscVisibleAttFileBoIdList(cache, ascVisibleAttFileBoId);
        //当前正在查看的档案
        Long currentAttFileBoId = (Long) formShowParameter.getCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID);
        PersonCalculateCacheHelper.cacheCurrentAttFileBoID(cache,currentAttFileBoId);
        //看汇总结果界面的时候，记录任务id
        Long taskId = (Long)formShowParameter.getCustomParam(CUS_PARAM_TASK_ID);
        // The task id selects the quota account configuration in reloadEntryData; it is cached
        // even when null.
        PersonCalculateCacheHelper.cacheCurrentTaskId(cache,taskId);
        // The page is filled only for a positive bo id, otherwise the grids stay empty.
        // tryInitPage relies on this check because it unboxes the cached id without a null test.
        if(currentAttFileBoId != null && currentAttFileBoId > 0){
            tryInitPage();
            return ;
        }
    }

    /**
     * itemClick：工具条项单击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Only the two person navigation buttons are handled; other toolbar items have no effect
        // here.
        if ("preperson".equals(key) || "nextperson".equals(key)) {

            //0.当前缓存查看的人员属于谁
            Long cachedCurrentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(getCache());
            if(cachedCurrentAttFileBoId ==null){
                return;
            }
            //1.获得可查看的人员档案list
            List<Long> cachedAscVisibleAttFileBoIdList = PersonCalculateCacheHelper.getCachedAscVisibleAttFileBoIdList(getCache());
            // Linear search for the current bo id; when the id is absent, idx ends equal to the
            // list size, which the next check reports as outside the user's permission. Example:
            // with list [11, 22, 33] and current 22, idx is 1, so preperson opens 11 and
            // nextperson opens 33.
            int idx = 0;
            for (; idx < cachedAscVisibleAttFileBoIdList.size(); idx++) {
                Long boId = cachedAscVisibleAttFileBoIdList.get(idx);
                if(cachedCurrentAttFileBoId.equals(boId)){
                    break;
                }
            }

            if (idx == cachedAscVisibleAttFileBoIdList.size()) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前查看的考勤档案对象不在你的权限范围内，请重新打开页面查看。", "PersonCalculateDetailEdit_0", "wtc-wtte-formplugin"));
                return;
            }

            //4.获得新的人员档案信息
            Long newAttFileBoId;
            // At either end of the list an error is shown and the page stays on the current
            // person; with current 33 in the example above, nextperson reports that this is the
            // last person.
            if ("preperson".equals(key)) {
                //如果已经是第一个人，则不可以在查看上个人了。
                if (idx == 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个人员。", "PersonCalculateDetailEdit_1", "wtc-wtte-formplugin"));
                    return;
                }
                newAttFileBoId = cachedAscVisibleAttFileBoIdList.get(idx - 1);
            } else {
                //如果已经最后一个，则不可以在查看下个人了。
                if (idx == cachedAscVisibleAttFileBoIdList.size() - 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个人员。", "PersonCalculateDetailEdit_2", "wtc-wtte-formplugin"));
                    return;
                }
                newAttFileBoId = cachedAscVisibleAttFileBoIdList.get(idx + 1);
            }

            //5.保持当前的日期范围
            String cusParamBeginDate = (String) this.getView().getFormShowParameter().getCustomParam(CUS_PARAM_BEGIN_DATE);
            String cusParamEndDate = (String) this.getView().getFormShowParameter().getCustomParam(CUS_PARAM_END_DATE);

            Date startDate = WTCDateUtils.str2Date(cusParamBeginDate, "yyyy-MM-dd HH:mm:ss");
            Date endDate = WTCDateUtils.str2Date(cusParamEndDate, "yyyy-MM-dd HH:mm:ss");

            //6.更新为新人员，并保持原有的日期范围
            change2NewPersonAndUpdateView(newAttFileBoId, startDate, endDate);
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);

        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // A null return means the F7 closed without a selection, so nothing changes.
        if (null == returnData) {
            return;
        }
        // 切换
        if (HRStringUtils.equals(actionId, "switch")) {
            Object[] attFileIds = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
            List<Long> attFileIdList =
                    Arrays.stream(attFileIds).map(info -> (Long) info).collect(Collectors.toList());
            // The selected primary keys are resolved to file auth records and only the first
            // record decides the new person; an empty result leaves the page unchanged.
            List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(attFileIdList);
            if (attFileAuthList.isEmpty()) {
                return;
            }
            // The bo id, not the selected row id, is passed on, because the cache, the visible
            // list and tryInitPage all work on bo ids.
            Long attFileBoId = attFileAuthList.get(0).getAttFile().getBoid();

            //5.保持当前的日期范围
            String cusParamBeginDate = (String) this.getView().getFormShowParameter().getCustomParam(CUS_PARAM_BEGIN_DATE);
            String cusParamEndDate = (String) this.getView().getFormShowParameter().getCustomParam(CUS_PARAM_END_DATE);

            Date startDate = WTCDateUtils.str2Date(cusParamBeginDate, "yyyy-MM-dd HH:mm:ss");
            Date endDate = WTCDateUtils.str2Date(cusParamEndDate, "yyyy-MM-dd HH:mm:ss");

            //6.更新为新人员，并保持原有的日期范围
            change2NewPersonAndUpdateView(attFileBoId, startDate, endDate);
        }

    }

    /**
     * register listener for controls in form page
     *
     * @param eventObject
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);


        // All four grids share hyperLinkClick, which tells them apart by field name, so a new
        // hyperlink column also needs a branch there.
        EntryGrid fileEntryGrid = this.getView().getControl("attfileentry");
        fileEntryGrid.addHyperClickListener(this);

        EntryGrid billGrid = this.getView().getControl("effectbillentry");
        billGrid.addHyperClickListener(this);

        EntryGrid noBillGrid = this.getView().getControl("nocalbillentry");
        noBillGrid.addHyperClickListener(this);

        EntryGrid qtEntry = this.getView().getControl("qtdetailsentry");
        qtEntry.addHyperClickListener(this);

        //日期范围
        addClickListeners("previous","next");

        //人员切换
        BasedataEdit attFile = this.getView().getControl("attfilebase");
        // beforeF7Select narrows this F7 to the cached visible files and sets the switch callback
        // that closedCallBack handles.
        attFile.addBeforeF7SelectListener(this);

        Toolbar toolbar = this.getControl("toolbarap");
        toolbar.addItemClickListener(this);

    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String name = event.getFieldName();
        int rowIndex = event.getRowIndex();
        // The file link opens the file detail form for the attfile id of the clicked row.
        if (HRStringUtils.equals("attfile", name)) {
            //考勤档案
            DynamicObject attfile = (DynamicObject) getModel().getEntryEntity("attfileentry").get(rowIndex);
            long attFileId = attfile.getLong("attfile_id");
            AttFileBusiness.showAttFileDetailForm(getView(), this, null, attFileId);
            return;
        }

        // Both bill grids resolve the form id of the bill through the wtabm IVaApplyBillService.
        // The bill opens read-only only when that service returns a form id for the bill id;
        // otherwise an error is shown.
        if (HRStringUtils.equals("ebnumber", name) || HRStringUtils.equals("noebnumber", name)) {
            // 预计算单据 || 非预计算单据
            long billId = 0;
            if (HRStringUtils.equals("ebnumber", name)) {
                DynamicObject billRow = (DynamicObject) getModel().getEntryEntity("effectbillentry").get(rowIndex);
                billId = billRow.getLong("ebid");
            } else {
                DynamicObject billRow = (DynamicObject) getModel().getEntryEntity("nocalbillentry").get(rowIndex);
                billId = billRow.getLong("noebid");
            }
            Map<Long, String> formIdMap = (Map<Long, String>) WTCServiceHelper.invokeBizService("wtc",
                                                                            "wtabm",
                                                                            "IVaApplyBillService",
                                                                            "getVaApplyBillType",
                                                                            new Object[]{Lists.newArrayList(billId)});
            if (formIdMap != null && formIdMap.get(billId) != null) {
                String formId = formIdMap.get(billId);
                BillShowParameter baseInfo = new BillShowParameter();
                baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                baseInfo.setFormId(formId);
                baseInfo.setPkId(billId);
                baseInfo.setStatus(OperationStatus.VIEW);
                baseInfo.setCustomParam("checkRightAppId", "wtam");
                // The page id combines this page id, the form id and the bill id, so each bill
                // gets its own page id and the same one on every click.
                baseInfo.setPageId(getView().getPageId() + formId + billId);
                getView().showForm(baseInfo);
            } else {
                getView().showErrorNotification(ResManager.loadKDString("非法单据类型。",
                                                                        "PersonCalculateDetailEdit_3",
                                                                        "wtc-wtte-formplugin"));
            }
            return;

        }

        // Quota detail rows open the attendance item read-only in wtbd_attitem, using the item id
        // stored in detailitem and the same page id scheme as bills.
        if (HRStringUtils.equals("detailitem", name)) {
            DynamicObject billRow = (DynamicObject) getModel().getEntryEntity("qtdetailsentry").get(rowIndex);
            long attitemId = billRow.getLong("detailitem.id");
            BillShowParameter baseInfo = new BillShowParameter();
            baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseInfo.setFormId("wtbd_attitem");
            baseInfo.setStatus(OperationStatus.VIEW);
            baseInfo.setPkId(attitemId);
            baseInfo.setCustomParam("checkRightAppId", "wtp");
            baseInfo.setPageId(getView().getPageId() + "wtbd_attitem" + attitemId);
            getView().showForm(baseInfo);
            return;
        }
    }

    /**
     *
     * @param args 操作参数事件包
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        // The switch operation only clicks the attfilebase F7; the chosen file arrives later in
        // closedCallBack under the switch action id set by beforeF7Select.
        if(HRStringUtils.equalsIgnoreCase(operateKey, "switch")) {
            BasedataEdit attFile = (BasedataEdit) this.getView().getControl("attfilebase");
            attFile.click();
        }
    }

    /**
     * A new wrapper is built on each call around the same page cache, so values written through
     * one wrapper are seen by the next; no state is held in fields of this plugin.
     */
    private WTCPageCache getCache() {
        return new WTCPageCache(getPageCache());
    }

    /**
     * Fills the header and grids for the cached current bo id. It loads the newest version of the
     * file and sets attperson, then renders the header, and when both date parameters are present
     * and parse, it reloads the grids for that range.
     */
    public void tryInitPage() {
        IFormView view = this.getView();

        //1.数据缓存
        WTCPageCache cache = getCache();
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();

        FormShowParameter parameter = this.getView().getFormShowParameter();

        Long currentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(cache);
        // Callers must have cached a non-null bo id, since the Long is unboxed here;
        // afterCreateNewData calls this only for a positive id.
        if (currentAttFileBoId <= 0) {
            return;
        }

        //3.考勤人员
        //4. 时间
        DynamicObject attFileBoNewestVersion = PersonCalculateHelper.queryAttFileBoNewestVersion(currentAttFileBoId);
        if (attFileBoNewestVersion == null) {
            return;
        }
        long attPersonId = PersonCalculateHelper.getAttPersonId(attFileBoNewestVersion);
        String beginDateStr = (String) parameter.getCustomParam(CUS_PARAM_BEGIN_DATE);
        String endDateStr = (String) parameter.getCustomParam(CUS_PARAM_END_DATE);
        Date startDate = WTCDateUtils.str2Date(beginDateStr, "yyyy-MM-dd HH:mm:ss");
        Date endDate = WTCDateUtils.str2Date(endDateStr, "yyyy-MM-dd HH:mm:ss");


        // attperson must be set before initPageAttFileBoInfo, which reads the person back from
        // this field to get the head picture and the gender.
        model.setValue("attperson", attPersonId);
        initPageAttFileBoInfo(attFileBoNewestVersion);


        // Without both date strings the page keeps the header but shows no grid data; if parsing
        // yields a null date, the reload below is skipped as well.
        if (beginDateStr == null || endDateStr == null) {
            return;
        }

        if (startDate != null && endDate != null) {
            change2NewDateAndUpdateView(startDate, endDate);
        }
        view.updateView();
    }

    //更新为新人员，并保持原有的日期范围
    private void change2NewPersonAndUpdateView(Long attFileBoId, Date startDay, Date endDay) {
        // Opens this same form inside the current form with the same page id. The page is rebuilt
        // and afterCreateNewData runs again with the new bo id, the cached task id, the cached
        // visible list and the date range.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        parameter.setFormId("wtte_qtevadetails");
        parameter.setCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID, attFileBoId);
        Long taskId = PersonCalculateCacheHelper.getCachedCurrentTaskId(getCache());
        parameter.setCustomParam(CUS_PARAM_BEGIN_DATE, startDay);
        parameter.setCustomParam(CUS_PARAM_END_DATE, endDay);
        parameter.setCustomParam(CUS_PARAM_TASK_ID,taskId);
        List<Long> attFileBoIdList = PersonCalculateCacheHelper.getCachedAscVisibleAttFileBoIdList(getCache());
        parameter.setCustomParam(CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST, attFileBoIdList);
        parameter.setCustomParam(CUS_PARAM_BEGIN_DATE,
                this.getView().getFormShowParameter().getCustomParam(CUS_PARAM_BEGIN_DATE));
        parameter.setPageId(this.getView().getPageId());
        this.getView().showForm(parameter);
    }


    //人员信息渲染
    private void initPageAttFileBoInfo(DynamicObject attFileDy) {
        IDataModel model = this.getModel();
        DynamicObject personDy = (DynamicObject) model.getValue("attperson");
        long personId = personDy.getLong("id");
        // 查询头像
        String headPic = "";
        // A failed person lookup is only logged: headPic stays empty and the default image is
        // used, so the header still renders.
        try {
            Map<String, Object> personMap = HRPIMServiceImpl.getInstance().getPersonBaseInfo(personId);
            headPic = (String) personMap.get("headsculpture");
        } catch (Exception ex) {
            LOGGER.warn("getPersonBaseInfo is fail ! ");
        }
        // Relative picture paths are turned into full image URLs. Values that start with http in
        // any letter case are kept as they are, and the default path is left relative.
        headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" : headPic;
        if (!"/images/pc/emotion/default_person_82_82.png".equals(headPic)) {
            headPic = !HRStringUtils.startsWithIgnoreCase(headPic, "http") ? UrlService.getImageFullUrl(headPic.trim()) :
                            headPic;
        }
        // The image control is replaced at runtime through its metadata, since the picture differs
        // from person to person.
        ImageAp portrait = new ImageAp();
        portrait.setKey("headsculpture");
        portrait.setImageKey(headPic);
        this.getView().updateControlMetadata(portrait.getKey(), portrait.createControl());
        // 设置性别
        model.setValue("sex", personDy.getString("gender.name"));
        // 人员公司
        model.setValue("personcompany", attFileDy.get("org.name"));
        // 部门
        Object departmentName = attFileDy.get("affiliateadminorg.name");
        model.setValue("depempname", departmentName);
        // 国家
        model.setValue("country", attFileDy.getString("dependency.name"));
        // 人员类型
        model.setValue("dependencytype", attFileDy.get("dependencytype.name"));
        // 工号
        model.setValue("number", attFileDy.get("number"));
        // 考勤门店
        model.setValue("atttag",attFileDy.getString("atttag.name"));
        // 考勤状态
        String attendStatus = attFileDy.getString("atttag.attendstatus");
        // Exactly one of the two status markers is shown: attnormal when the atttag attend status
        // equals the normal code, attstop in every other case, including a null status.
        boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
        this.getView().setVisible(isNormal, "attnormal");
        this.getView().setVisible(!isNormal, "attstop");

        this.getView().updateView();
    }

    /**
     * Rebuilds all grids for the cached current file and the given range, taking the bo id and the
     * task id from the page cache.
     */
    public void reloadEntryData(Long personId, DateRange showDateRange) {

        // Clearing first means that an early return below leaves empty grids instead of rows from
        // the previous person or range.
        clearEntity();

        Long cachedCurrentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(getCache());
        Long taskId = PersonCalculateCacheHelper.getCachedCurrentTaskId(getCache());
        if((showDateRange==null || cachedCurrentAttFileBoId==null) && taskId==null){
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
        AttStateInfoBO attStateInfoBO = null;
        Date lastDay = null;
        // The state query can return several records for the bo id; the toMap merge keeps the
        // first record, so duplicates do not throw.
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance()
                .queryAttStateInfoByBoid(Lists.newArrayList(cachedCurrentAttFileBoId));
        Map<Long, AttStateInfoBO> allInfoMap = attStateInfoBOS.stream()
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (oldValue, newValue) -> oldValue));
        //若查询不出数据，则设置为不锁定，即每个钟点都可操作
        if (!CollectionUtils.isEmpty(allInfoMap)) {
            attStateInfoBO = allInfoMap.get(cachedCurrentAttFileBoId);
            if (attStateInfoBO != null) {
                // 1、获取允许重算数据最大日
                Date allowReaccountTime = attStateInfoBO.getAllowReaccountTime();
                if (allowReaccountTime != null) {
                    lastDay = allowReaccountTime;
                }
                // 2、获取锁定日期
                Date lockTo = attStateInfoBO.getLockTo();
                // lastDay becomes the latest of the allow-recalculation time, the lock date and
                // the storage date, with null values ignored; genEffectBillInfoEntry hides bills
                // that start before it.
                lastDay = getMaxDate(lastDay, lockTo);
                // 3、获取归档日期
                Date storageTo = attStateInfoBO.getStorageTo();
                lastDay = getMaxDate(lastDay, storageTo);
            }
        }
        // The file entry is filled before the quota data, so it stays even when no quota lines are
        // found below.
        PersonCalculateHelper.genAttFileEntryByCurBo(cachedCurrentAttFileBoId, model, showDateRange);

        // The task's account configuration supplies the quota types in two multi-value fields,
        // qttype and dyqttype. Their combined order becomes the row order of the sum grid, and a
        // type listed in both fields gets two rows.
        DynamicObject result = QTAccountModeHelper.queryDyn(taskId);
        DynamicObjectCollection qtys = result.getDynamicObjectCollection("qttype");
        DynamicObjectCollection dyQtys = result.getDynamicObjectCollection("dyqttype");
        List<Long> qtyIds = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(qtys)) {
            // Entries without a base data object are filtered out so that getPkValue is never
            // called on null.
            qtyIds.addAll(qtys.stream().filter(dy -> null != dy.getDynamicObject("fbasedataid"))
                    .map(dy -> (Long) dy.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList()));
        }
        if (!CollectionUtils.isEmpty(dyQtys)) {
            qtyIds.addAll(dyQtys.stream().filter(dy -> null != dy.getDynamicObject("fbasedataid"))
                    .map(dy -> (Long) dy.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList()));
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_quotadetail");
        // Line details are loaded for this bo id, the collected types and the range. When none
        // exist, or none has busstatus 0, only the sum grid is written, with one zero row per
        // type.
        List<QTLineDetail> lineDetails =
                QTLineDetailDBService.loadLineDetail(cachedCurrentAttFileBoId, qtyIds, showDateRange.getBegin(),
                        showDateRange.getEnd());
        if (CollectionUtils.isEmpty(lineDetails)) {
            genSumInfoEntry(null, model, showDateRange, qtyIds);
            return;
        }
        lineDetails = lineDetails.stream().filter(dy -> "0".equals(dy.getBusstatus())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(lineDetails)) {
            genSumInfoEntry(null, model, showDateRange, qtyIds);
            return;
        }

        List<Long> detailIds = lineDetails.stream().map(QTLineDetail::getId).collect(Collectors.toList());
        // Each line points to up to six value records. Ids of 0 are skipped, and the own value id
        // is also skipped when the own value is zero, so a zero enjoyed amount is never fetched as
        // a detail row.
        List<Long> ids = new ArrayList<>();
        lineDetails.forEach(detail -> {
            //原始
            if (detail.getOwnValue().compareTo(BigDecimal.ZERO) != 0 && detail.getOwnValueId() != 0) {
                ids.add(detail.getOwnValueId());
            }
            //可用
            if (detail.getUsableValueId() != 0) {
                ids.add(detail.getUsableValueId());
            }
            //冻结
            if (detail.getFreezeValueId() != 0) {
                ids.add(detail.getFreezeValueId());
            }
            //使用
            if (detail.getUsedValueId() != 0) {
                ids.add(detail.getUsedValueId());
            }
            //结转 所有
            if (detail.getCarryDownedValueId() != 0) {
                ids.add(detail.getCarryDownedValueId());
            }
            //结转过期
            if (detail.getPastValueId() != 0) {
                ids.add(detail.getPastValueId());
            }
        });

        // Keyed by line id so that genEffectBillInfoEntry can look up the quota type of the line
        // each bill belongs to.
        Map<Long, QTLineDetail> map =
                lineDetails.stream().collect(Collectors.toMap(QTLineDetail::getId, v -> v));
        // Only collected value ids whose type is in QT_ATTITEM_TYPE are read, so a value record of
        // any other type never reaches the grids.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", ids),
                new QFilter("type", "in", QT_ATTITEM_TYPE)};
        DynamicObject[] details = helper.query(
                "assigndate,bid,type,periodnum,attitemvalue,genstartdate,genenddate,usestartdate,useenddate," +
                        "qttypeid,attfileid,attitemvid", qFilters);
        // 单据信息

        Map<Long, List<EffectiveEntityVoExt>> bills = QTDealRecordDBService.loadBillDeal(detailIds, 0);
        List<EffectiveEntityVoExt> entityVoExts = new ArrayList<>(16);
        // Each bill list is tagged with the line id it was loaded for, which is the key into map
        // above; lines without bills add nothing.
        for (int index = 0; index < detailIds.size(); index++) {
            Long id = detailIds.get(index);
            if (!CollectionUtils.isEmpty(bills) && bills.containsKey(id)) {
                List<EffectiveEntityVoExt> billlList = bills.get(id);
                billlList.forEach(bill -> bill.setQtDetailId(id));
                entityVoExts.addAll(billlList);
            }
        }
        //过滤生效日不在日期范围内的单据
        entityVoExts = entityVoExts.stream().filter(
                effectiveEntityVoExt -> effectiveEntityVoExt.getStartDate().compareTo(showDateRange.getEnd()) <= 0 &&
                        effectiveEntityVoExt.getEndDate().compareTo(showDateRange.getBegin()) >= 0).collect(Collectors.toList());
        genEffectBillInfoEntry(entityVoExts, map, lastDay, model);


        //过滤额度明细的值为0 且当前额度类型在ZERO_VALUE_NO_VIEW_ATTITEM_TYPE 
        List<DynamicObject> dyDetils = Arrays.stream(details).filter(
                        info -> info.getBigDecimal("attitemvalue").compareTo(BigDecimal.ZERO) != 0
                                || (info.getBigDecimal("attitemvalue").compareTo(BigDecimal.ZERO) == 0 &&
                                !QT_ZERO_VALUE_NO_VIEW_ATTITEM_TYPE.contains(info.getString("type"))))
                .map(info -> {
                    // The rounded value is written back into the row, so both the detail grid and
                    // the sums in genSumInfoEntry use rounded amounts; each row costs one item
                    // query.
                    BigDecimal value = getFormatValue(info.getLong("attitemvid.id"), info.getBigDecimal("attitemvalue"));
                    info.set("attitemvalue", value);
                    return info;
                }).collect(Collectors.toList());
        //额度明细
        genDetailInfoEntry(dyDetils, model);
        //汇总
        genSumInfoEntry(dyDetils, model, showDateRange, qtyIds);
    }

    /**
     * Returns the later of the two dates and ignores a null argument; both null gives null, and
     * equal dates return the second argument.
     */
    private Date getMaxDate(Date lastDate, Date valueDate) {
        Date maxDate = lastDate;
        if (valueDate != null) {
            if (lastDate == null) {
                maxDate = valueDate;
            } else {
                maxDate = lastDate.after(valueDate) ? lastDate : valueDate;
            }
        }
        return maxDate;
    }

    /**
     * Rounds the value to the item's dataaccuracy scale using the item's precisiontail mode: 2
     * rounds down, 3 rounds up and anything else rounds half up. Example with accuracy 2: 1.239
     * becomes 1.23 under mode 2, 1.231 becomes 1.24 under mode 3, and 1.235 becomes 1.24 by
     * default. An item id with no record returns the value unchanged.
     */
    private BigDecimal getFormatValue(Long attItemId, BigDecimal valueLong) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_attitem");
        String selectProperties = "dataaccuracy,precisiontail";
        DynamicObject query =
                hrBaseServiceHelper.queryOne(selectProperties, new QFilter[]{new QFilter("id", "=", attItemId)});
        if (query == null) {
            return valueLong;
        } else {
            int dataAccuracy = query.getInt("dataaccuracy");
            String roundingMode = query.getString("precisiontail");
            int precision = BigDecimal.ROUND_HALF_UP;
            switch (roundingMode) {
                case "2":
                    precision = BigDecimal.ROUND_DOWN;
                    break;
                case "3":
                    precision = BigDecimal.ROUND_UP;
                    break;
                default:
                    break;
            }
            // The int rounding constants match RoundingMode ordinals, so RoundingMode.valueOf
            // turns precision into the matching enum.
            return valueLong.setScale(dataAccuracy, RoundingMode.valueOf(precision));
        }
    }

    /**
     * Writes one effectbillentry row per distinct bill id, after hiding bills that start before
     * lastDay.
     */
    private static void genEffectBillInfoEntry(List<EffectiveEntityVoExt> entityVoExts, Map<Long, QTLineDetail> map,
                                               Date lastDay, AbstractFormDataModel model) {

        List<EffectiveEntityVoExt> effectiveEntityVoExts = new ArrayList<>(entityVoExts.size());
        // 锁定日期内的预计单据不展示
        effectiveEntityVoExts = entityVoExts;
        // A bill that starts on lastDay itself is kept and only starts strictly before it are
        // removed; with no lastDay every bill stays.
        if (lastDay != null) {
            effectiveEntityVoExts = effectiveEntityVoExts.stream()
                    .filter(effectiveEntityVoExt -> !effectiveEntityVoExt.getStartDate().before(lastDay))
                    .collect(Collectors.toList());
        }

        // Several deal records can carry the same bill id, for example from different quota lines,
        // and they collapse into one row.
        Map<Long, List<EffectiveEntityVoExt>> billMap = effectiveEntityVoExts.stream().collect(Collectors.groupingBy(EffectiveEntityVo::getId));
        // With nothing left the method returns before the delete below; reloadEntryData has
        // already cleared this grid.
        if (CollectionUtils.isEmpty(billMap)) {
            return;
        }
        List<EffectiveEntityVoExt> count = new ArrayList<>(billMap.size());
        // The first record of each group is reused as the row, and its value is overwritten with
        // the group total. Example: three records with values 1, 2 and 0.5 for one bill give a
        // single row with applyvalue 3.5, whose quota type comes from the line of the first
        // record.
        billMap.forEach((key, bills) -> {
            EffectiveEntityVoExt bill = bills.get(0);
            AtomicReference<BigDecimal> sumValue = new AtomicReference<>(BigDecimal.ZERO);
            bills.forEach(bll -> sumValue.set(sumValue.get().add(bll.getValue())));
            bill.setValue(sumValue.get());
            count.add(bill);
        });
        model.deleteEntryData("effectbillentry");

        TableValueSetter vs = new TableValueSetter();
        // Rows follow the iteration order of the grouping map, not the order in which the bills
        // were loaded.
        for (int i = 0; i < count.size(); i++) {
            EffectiveEntityVoExt effectiveEntityVoExt = count.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("ebtype", "A", i);
            tableValueSetter.set("ebsubtype", effectiveEntityVoExt.getChildType(), i);
            tableValueSetter.set("ebnumber", effectiveEntityVoExt.getBillno(), i);
            tableValueSetter.set("ebstartdate", effectiveEntityVoExt.getStartDate(), i);
            tableValueSetter.set("ebenddate", effectiveEntityVoExt.getEndDate(), i);
            tableValueSetter.set("applyvalue", effectiveEntityVoExt.getValue(), i);
            tableValueSetter.set("ebid", effectiveEntityVoExt.getBillId(), i);
            // The quota type column is filled only when the bill's line is found in map; otherwise
            // it stays empty.
            if (map != null && map.get(effectiveEntityVoExt.getQtDetailId()) != null) {
                tableValueSetter.set("ebattitem", map.get(effectiveEntityVoExt.getQtDetailId()).getQtTypeId(), i);
            }
        }
        model.batchCreateNewEntryRow("effectbillentry", vs);
    }


    /**
     * Rewrites qtdetailsentry with one row per filtered detail in the given order; a null list
     * leaves the grid empty.
     */
    private static void genDetailInfoEntry(List<DynamicObject> collection, AbstractFormDataModel model) {
        model.deleteEntryData("qtdetailsentry");
        if (collection == null) {
            return;
        }
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < collection.size(); i++) {
            DynamicObject info = collection.get(i);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("begindate", info.getDate("genstartdate"), i);
            tableValueSetter.set("enddate", info.getDate("genenddate"), i);
            tableValueSetter.set("usebegindate", info.getDate("usestartdate"), i);
            tableValueSetter.set("useenddate", info.getDate("useenddate"), i);
            tableValueSetter.set("detailvalue", info.getBigDecimal("attitemvalue"), i);
            // detailitem holds the item id that hyperLinkClick later uses to open the item.
            tableValueSetter.set("detailitem", info.getLong("attitemvid.id"), i);
            tableValueSetter.set("basedatafield", info.getLong("qttypeid.id"), i);
        }
        model.batchCreateNewEntryRow("qtdetailsentry", vs);
    }

    /**
     * Writes one qtsumentry row per configured quota type, in the order of qtyIds, summing detail
     * values by type.
     */
    private static void genSumInfoEntry(List<DynamicObject> collection, AbstractFormDataModel model,
                                        DateRange showDateRange, List<Long> qtyIds) {
        model.deleteEntryData("qtsumentry");
        TableValueSetter vs = new TableValueSetter();
        // With no configured types the grid stays empty, because batchCreateNewEntryRow is never
        // reached.
        if (CollectionUtils.isEmpty(qtyIds)) {
            return;
        }
        // A null collection, as passed when no lines were found, leaves the map empty, so every
        // type gets a zero row.
        Map<Long, List<DynamicObject>> maps = new HashMap<>();
        if (collection != null) {
            maps = collection.stream().collect(Collectors.groupingBy(dy -> dy.getLong("qttypeid.id")));
        }
        int i = 0;
        for (Long qtyId : qtyIds) {
            List<DynamicObject> infos = maps.get(qtyId);
            if (CollectionUtils.isEmpty(infos)) {
                // The row index also advances for empty types, so each row number matches the
                // type's position in qtyIds.
                buidEmpty(model, vs, showDateRange, qtyId, i);
                i++;
                continue;
            }
            BigDecimal usablevalue = BigDecimal.ZERO;
            BigDecimal ownOdvalue = BigDecimal.ZERO;
            BigDecimal freezevalue = BigDecimal.ZERO;
            BigDecimal usedvalue = BigDecimal.ZERO;
            BigDecimal carryDownedvalue = BigDecimal.ZERO;
            BigDecimal pastvalue = BigDecimal.ZERO;
            // Each detail adds its value to the column for its type. Example: for one type with
            // available 5 and 3 and using 2, the row shows usable 8, used 2 and zeros elsewhere.
            // Types outside these six are not summed.
            for (int index = 0; index < infos.size(); index++) {
                DynamicObject dy = infos.get(index);
                BigDecimal itemvalue = dy.getBigDecimal("attitemvalue");
                String type = dy.getString("type");
                if (QuotaAttItemType.DURATION_ENJOYMENT.code.equals(type)) {
                    ownOdvalue = ownOdvalue.add(itemvalue);
                } else if (QuotaAttItemType.AVAILABLE.code.equals(type)) {
                    usablevalue = usablevalue.add(itemvalue);
                } else if (QuotaAttItemType.FREEZE.code.equals(type)) {
                    freezevalue = freezevalue.add(itemvalue);
                } else if (QuotaAttItemType.USING.code.equals(type)) {
                    usedvalue = usedvalue.add(itemvalue);
                } else if (QuotaAttItemType.CARRYDOWN_EXPIRE.code.equals(type)) {
                    pastvalue = pastvalue.add(itemvalue);
                } else if (QuotaAttItemType.CARRYDOWN_DURATION.code.equals(type)) {
                    //结转次日0点要清空
                    carryDownedvalue = carryDownedvalue.add(itemvalue);
                }
            }
            DynamicObject info = infos.get(0);
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("qttype", info.getLong("qttypeid.id"), i);
            // The period columns show the requested range on every row, not the detail's own
            // generation or use dates.
            tableValueSetter.set("perperiodbegindate", showDateRange.getBegin(), i);
            tableValueSetter.set("perperiodenddate", showDateRange.getEnd(), i);
            tableValueSetter.set("ownodvalue", ownOdvalue, i);
            tableValueSetter.set("usablevalue", usablevalue, i);
            tableValueSetter.set("freezevalue", freezevalue, i);
            tableValueSetter.set("usedvalue", usedvalue, i);
            tableValueSetter.set("carrydownedvalue", carryDownedvalue, i);
            tableValueSetter.set("pastvalue", pastvalue, i);
            i++;
        }
        model.batchCreateNewEntryRow("qtsumentry", vs);
    }

    /**
     * Adds a zero row at the given row index for a type without details, with the same columns as
     * a summed row.
     */
    private static void buidEmpty(AbstractFormDataModel model, TableValueSetter vs, DateRange showDateRange,
                                  Long qtyId, int row) {
        BigDecimal usablevalue = BigDecimal.ZERO;
        BigDecimal ownOdvalue = BigDecimal.ZERO;
        BigDecimal freezevalue = BigDecimal.ZERO;
        BigDecimal usedvalue = BigDecimal.ZERO;
        BigDecimal carryDownedvalue = BigDecimal.ZERO;
        BigDecimal pastvalue = BigDecimal.ZERO;
        TableValueSetter tableValueSetter = vs.addRow();
        tableValueSetter.set("qttype", qtyId, row);
        tableValueSetter.set("perperiodbegindate", showDateRange.getBegin(), row);
        tableValueSetter.set("perperiodenddate", showDateRange.getEnd(), row);
        tableValueSetter.set("ownodvalue", ownOdvalue, row);
        tableValueSetter.set("usablevalue", usablevalue, row);
        tableValueSetter.set("freezevalue", freezevalue, row);
        tableValueSetter.set("usedvalue", usedvalue, row);
        tableValueSetter.set("carrydownedvalue", carryDownedvalue, row);
        tableValueSetter.set("pastvalue", pastvalue, row);
    }

    /**
     * Empties all five grids; reloadEntryData calls this first, and change2NewDateAndUpdateView
     * calls it when a date is missing.
     */
    public void clearEntity() {
        IFormView view = this.getView();
        // 重算单据刷新逻辑
        view.getModel().deleteEntryData("attfileentry");
        view.getModel().deleteEntryData("nocalbillentry");
        view.getModel().deleteEntryData("effectbillentry");
        view.getModel().deleteEntryData("qtdetailsentry");
        view.getModel().deleteEntryData("qtsumentry");
    }

    /**
     * Either clears the grids or reloads them for the range, then refreshes the view in both
     * cases.
     */
    private void change2NewDateAndUpdateView(Date startDate, Date endDate) {

        if (startDate == null || endDate == null) {
            this.clearEntity();
        } else {
            this.reloadEntryData(this.getCurrentPersonId(), DateRange.range(startDate, endDate));
        }
        this.getView().updateView();
    }

    /**
     * Returns the day before selectdate, or null when no date is selected; getNextDate mirrors
     * this with the day after.
     */
    private Date getPreDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date date = dataEntity.getDate("selectdate");
        if (date == null) {
            return null;
        }
        return WTCDateUtils.addDays(date, -1);
    }

    private Date getNextDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date date = dataEntity.getDate("selectdate");
        if (date == null) {
            return null;
        }
        return WTCDateUtils.addDays(date, 1);
    }

    /**
     * A null period resets the period fields, the label and the cached period ids and clears the
     * grids. Otherwise it stores both period ids, shows the yyyy-MM-dd range in labelap1, caches
     * the ids for getPrePeriod and getNextPeriod and reloads the grids for the period's range.
     */
    private void change2NewPeriodAndUpdateView(PerAttPeriod newPeriod) {

        if (newPeriod == null) {
            this.getModel().setValue("selectperiod", null);
            this.getModel().setValue("perattperiodid", null);
            Label label = this.getControl("labelap1");
            label.setText(ResManager.loadKDString("期间日期范围 开始 ~ 结束", "PersonCalculateDetailEdit_6", "wtc-wtte-formplugin"));
            PersonCalculateCacheHelper.removeCachedCurrentPeriodId(getCache());
            PersonCalculateCacheHelper.removeCachedCurrentPersonPeriodId(getCache());
            this.clearEntity();
        } else {
            Long newPeriodId = newPeriod.getPeriodId();
            String newPersonPeriodId = newPeriod.getKey();

            this.getModel().setValue("selectperiod", newPeriodId);
            this.getModel().setValue("perattperiodid", newPersonPeriodId);
            String rangeStart = WTCDateUtils.date2Str(newPeriod.getStartDate(), "yyyy-MM-dd");
            String rangeEnd = WTCDateUtils.date2Str(newPeriod.getEndDate(), "yyyy-MM-dd");
            String builder = String.format(ResManager.loadKDString("期间日期范围 %1$s ~ %2$s",
                    "PersonCalculateDetailEdit_7", "wtc-wtte-formplugin"), rangeStart, rangeEnd);
            Label label = this.getControl("labelap1");
            label.setText(builder);
            PersonCalculateCacheHelper.cacheCurrentPeriodId(getCache(), newPeriodId);
            PersonCalculateCacheHelper.cacheCurrentPersonPeriodId(getCache(), newPersonPeriodId);
            this.reloadEntryData(this.getCurrentPersonId(), PersonCalculateHelper.getDateRange(newPeriod));
        }
        this.getView().updateView();
    }

    /**
     * Finds the cached current period in the cached list by both period id and key. Example with
     * three periods and the current one at position 1: the result is position 0. At position 0 an
     * error is shown and the first period is returned again, and when the current period is not in
     * the list the result is null.
     */
    private PerAttPeriod getPrePeriod() {
        Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(getCache());
        String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        }

        List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(getCache());
        int idx = 0;
        for (; idx < cachedPersonPeriodList.size(); idx++) {
            PerAttPeriod perAttPeriod = cachedPersonPeriodList.get(idx);
            if (cachedCurrentPeriodId.equals(perAttPeriod.getPeriodId())
                    && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                break;
            }
        }
        if (idx == 0) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("已经是第一个期间。", "PersonCalculateDetailEdit_8", "wtc-wtte-formplugin"));
            return cachedPersonPeriodList.get(0);
        }
        if (idx == cachedPersonPeriodList.size()) {
            return null;
        }
        return cachedPersonPeriodList.get(idx - 1);
    }

    /**
     * Mirrors getPrePeriod: the last period shows an error and returns itself, a period not in the
     * list gives null, and otherwise the following period is returned.
     */
    private PerAttPeriod getNextPeriod() {
        Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(getCache());
        String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        }

        List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(getCache());
        int idx = 0;
        for (; idx < cachedPersonPeriodList.size(); idx++) {
            PerAttPeriod perAttPeriod = cachedPersonPeriodList.get(idx);
            if (cachedCurrentPeriodId.equals(perAttPeriod.getPeriodId())
                    && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                break;
            }
        }
        if (idx == cachedPersonPeriodList.size() - 1) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("已经是最后一个期间。", "PersonCalculateDetailEdit_9", "wtc-wtte-formplugin"));
            return cachedPersonPeriodList.get(cachedPersonPeriodList.size() - 1);
        }
        if (idx == cachedPersonPeriodList.size()) {
            return null;
        }
        return cachedPersonPeriodList.get(idx + 1);
    }

    /**
     * Reads the id behind attperson, which tryInitPage sets from the newest file version.
     */
    private Long getCurrentPersonId() {
        return this.getModel().getDataEntity().getLong("attperson_id");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        Long currentPersonId = getCurrentPersonId();

        // Only the attfilebase F7 is narrowed here. Its list is limited to the cached visible bo
        // ids, and the user's data rule for the attfile property is added with and when one
        // exists.
        if (HRStringUtils.equals("attfilebase", event.getProperty().getName())) {
            List<Long> cachedAscVisibleAttFileBoId =
                    PersonCalculateCacheHelper.getCachedAscVisibleAttFileBoIdList(getCache());

            QFilter filter;
            if (!CollectionUtils.isEmpty(cachedAscVisibleAttFileBoId)) {
                filter = new QFilter("boid", "in", cachedAscVisibleAttFileBoId);
            } else {
                filter = new QFilter("boid", "in", 0L);
            }
            QFilter permRuleQFilter = this.getPermRuleQFilter();
            if (null != permRuleQFilter) {
                filter.and(permRuleQFilter);
            }
            event.addCustomQFilter(filter);
            // The org parameters and setFileF7OrgPerm apply admin org permission to the F7, and
            // the switch callback sends the chosen rows to closedCallBack.
            FormShowParameter formShowParameter = event.getFormShowParameter();
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_qttietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "switch"));
            //设置F7行政组织权限过滤
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter, "wtte_qttietaskdetail", "wtte");

        }
    }

    /**
     * Asks the HR control service for the current user's data rule on the attfile property; a null
     * result means beforeF7Select adds no extra filter.
     */
    private QFilter getPermRuleQFilter() {
        IHRCSMService ihrcsmService = new HRCSMServiceImpl();
        return ihrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte",
                "wtte_tietaskdetail", "attfile", "47150e89000000ac", new HashMap<>(1));
    }

}
