/*
 * Drives the form that creates attendance settlement tasks. The settlement type arrives as the
 * JSON custom param "settletype" and decides which buttons and lock-date fields are shown and
 * which fields are required. F7 pickers are narrowed by organization and data-permission filters,
 * and picker callbacks fill the period, person and org entries. When a lock, freeze or storage
 * operation succeeds, genTask builds wtte_settle rows, resolves attendance file ids, runs the
 * concurrency check in SettleFormService, builds task forms, saves the rows and shows a progress
 * view or starts a background batch. The page cache carries state between these steps: "attfileid"
 * is read when task forms are built, and "oldValue" and "erfile" let an org change be rolled back.
 */
package kd.wtc.wtte.formplugin.web.settle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.RadioEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtte.business.settle.AttSettleServiceImpl;
import kd.wtc.wtte.business.settle.SettleFormService;
import kd.wtc.wtte.common.constants.AttSettleConstants;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

import org.apache.commons.lang3.time.StopWatch;

/**
 * description:考勤结算引用页面基础类
 */
public class AttSettleBasePlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AttSettleConstants {
    private static final Log LOG = LogFactory.getLog(AttSettleBasePlugin.class);
    /**
     * Field key of the period picker in periodentry rows. genAttSettleAddData also passes it as
     * the period key, so genSettleDy copies this field into the settlement row's settleperiod.
     */
    private static final String PERIODNUMBER = "periodnumber";
    private static final String LOCKBEGINDATE = "lockbegindate";
    private static final String LOCKENDDATE = "lockenddate";
    private static final String YEARANDMONTH = "yearandmonth";

    /**
     * Sets the permission custom params only when the caller sent no customHREntityNumber, or one
     * whose string value is empty. A caller that supplies its own entity number therefore keeps
     * its own permission item and parent F7 property as given.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // The permission item id set below is the same one getPermRuleQFilter passes when it
        // builds the attendance file data rule.
        Object fromNumber = formShowParameter.getCustomParam("customHREntityNumber");
        if (fromNumber == null || WTCStringUtils.isEmpty(String.valueOf(fromNumber))) {
            // 自定义权限实现类编号
            formShowParameter.setCustomParam("customHREntityNumber", "wtte_settletaskdetail");
            // 自定义权限项ID
            formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            // 自定义权限基础F7父属性字段
            formShowParameter.setCustomParam("custom_parent_f7_prop", "attfile.affiliateadminorg");
        }
    }

    /**
     * Every F7 picker registered here is routed to this plugin's beforeF7Select, which uses the
     * property name to pick the filter to apply.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 页面按钮值绑定
        this.addItemClickListeners("periodtoolbarap", "persontoolbarap", "orgtoolbarap");
        // 行政组织Edit
        BasedataEdit orgClass = this.getControl("orgclass");
        orgClass.addBeforeF7SelectListener(this);
        // 结算人员
        BasedataEdit exPerson = this.getControl("experson");
        exPerson.addBeforeF7SelectListener(this);
        // 归属考勤档案
        BasedataEdit attFileEdit = this.getControl("attfile");
        attFileEdit.addBeforeF7SelectListener(this);
        // 归属考勤组织
        OrgEdit orgEdit = this.getControl("org");
        orgEdit.addBeforeF7SelectListener(this);
        // 结算期间
        BasedataEdit periodEntryEdit = this.getControl("settleperiod");
        periodEntryEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Expects the custom param "settletype" to hold a JSON-encoded SettleTypeEnum. The same parse
     * is repeated in setButtonVisit, setFieldMustInput and genSettleDy, so all of them see one
     * type. Button visibility and required marks are set before the data is bound.
     */
    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        // 设置按钮可见性
        this.setButtonVisit();
        // 设置必录标识
        this.setFieldMustInput();
        // 根据结算类型设置提示文本
        SettleTypeEnum settleTypeEnum = JSON.parseObject(
                (String) this.getView().getFormShowParameter().getCustomParam("settletype"), SettleTypeEnum.class);
        RadioEdit periodRadioEdit = this.getControl("periodradiogroup");
        // Each radio caption joins a "by period" or "by person" description with the type's own
        // message, so the captions name the current operation.
        periodRadioEdit.setCaption(new LocaleString(AttSettleKDString.getByPeriodDes() + settleTypeEnum.getMsg().loadKDString()));
        RadioEdit personRadioEdit = this.getControl("personradiogroup");
        personRadioEdit.setCaption(new LocaleString(AttSettleKDString.getByPersonDes() + settleTypeEnum.getMsg().loadKDString()));
        //不需要的字段不显示
        if (SettleTypeEnum.LOCK == settleTypeEnum) {
            this.getView().setVisible(Boolean.FALSE, LOCKBEGINDATE);
        } else if (SettleTypeEnum.UNLOCK == settleTypeEnum) {
            this.getView().setVisible(Boolean.FALSE, LOCKENDDATE);
        }
        // 传递过来的组织
        Object org = this.getView().getFormShowParameter().getCustomParam("org");
        // Copies the org handed over by the opening page into the header org field.
        this.getModel().setValue("org", org);
        WTCFormUtils.setTips(getView(), "wtte_settletpl");
    }

    /**
     * Runs before the change is applied. When an org entry row's orgtype is switched, the experson
     * on that same row (the first change set's row index) is cleared, so a person chosen under the
     * old type is not kept.
     */
    @Override
    public void beforePropertyChanged(PropertyChangedArgs args) {
        super.beforePropertyChanged(args);
        String name = args.getProperty().getName();
        if ("orgtype".equals(name)) {
            // 切换行政组织时默认清空结算人员
            IDataModel model = this.getModel();
            ChangeData changeData = args.getChangeSet()[0];
            // 页面字段赋值
            model.setValue("experson", null, changeData.getRowIndex());
        }
    }
    /**
     * 属性值改变事件
     *
     * @param args
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        switch (name) {
            case "settlemode":
            case "lockway":
                // Required marks depend on both the settlement mode and the lock way, so a change
                // to either one recomputes them all.
                this.setFieldMustInput();
                break;
            case "orgclass":
                SettleFormService.orgClassChanged(args,getView());
                break;
            case PERIODNUMBER:
                // The affected row is taken as the current row of periodentry, not the row index
                // in the change set.
                Object newValue = args.getChangeSet()[0].getNewValue();
                DynamicObject dynamicObject = (DynamicObject) this.getModel().getEntryEntity("periodentry")
                        .get(this.getModel().getEntryCurrentRowIndex("periodentry"));
                // Clearing the period also blanks the derived year-month and loop type.
                if (newValue == null) {
                    dynamicObject.set(YEARANDMONTH, null);
                    dynamicObject.set("looptype", null);
                } else {
                    DynamicObject newValueDy = (DynamicObject) newValue;
                    //年月回显
                    String yearAndMonthStr = WTCStringUtils.joinStr(new String[]{newValueDy.getString("ascriptionyear"), newValueDy.getString("ascriptionmonth")});
                    dynamicObject.set(YEARANDMONTH, yearAndMonthStr);
                    //默认周期类型赋值
                    dynamicObject.set("looptype", newValueDy);
                    // This replaces the value set on the line above with the loop type read from
                    // wtp_attperiod by the period's masterid.id. When no such record exists it
                    // becomes null.
                    dynamicObject.set("looptype", getLookTypeValue(newValueDy.get("masterid.id")));
                }
                this.getView().updateView("periodentry");
                break;
            case "org":
                // "erfile" marks the change that confirmCallBack makes when it restores the
                // previous org. The flag is removed here and the confirm dialog is skipped, so
                // restoring the org does not prompt again.
                if (HRStringUtils.isNotEmpty(getPageCache().get("erfile"))) {
                    getPageCache().remove("erfile");
                    return;
                }
                // The answer arrives later in confirmCallBack under callback id "org". Caching the
                // old org below still runs first, because showConfirm does not wait for the user.
                this.getView().showConfirm(AttSettleKDString.getChangeOrgTips(),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("org"));
                Object oldValue = args.getChangeSet()[0].getOldValue();
                // Only a non-null previous org is cached, as the string form of its primary key.
                if (oldValue != null) {
                    getPageCache().put("oldValue", ((DynamicObject) oldValue).getPkValue() + "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads only the looptype field of the wtp_attperiod record with the given primary key.
     * Returns null when no record is found.
     */
    private Object getLookTypeValue(Object pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attperiod");
        DynamicObject periodDy = helper.queryOriginalOne("looptype", pkId);
        if (periodDy != null) {
            return periodDy.get("looptype");
        }
        return null;
    }

    /**
     * 工具栏校验
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        SettleFormService.getInstance().settleAddOpValidate(this.getView(), args);
    }

    /**
     * 表单工具栏动作
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "viewperdetail":
                this.showAttFileInfoDetails();
                break;
            case "frozen":
            case "unfrozen":
            case "lock":
            case "unlock":
            case "storage":
            case "unstorage": {
                this.getView().showLoading(new LocaleString(AttSettleKDString.getLoadingTips()));
                this.genTask(args);
                this.getView().hideLoading();
            }
            default:
                break;
        }
    }

    /**
     * 生成任务调用
     *
     * @param args args
     */
    public void genTask(AfterDoOperationEventArgs args) {
        // 检查按钮执行结果，根据次结果判断是否要弹出后续进程条等。
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        StopWatch stopWatch = StopWatch.create();
        // 创建 结算任务单
        DynamicObjectCollection settleDys = this.genAttSettleAddData(this.getModel().getDataEntity());
        // 结算方式
        String settleMode = this.getModel().getDataEntity().getString("settlemode");

        // 结算期间：结算期间ID为Key, 考勤档案ID为Value
        Map<Long, Set<Long>> fileBoidMap = Maps.newHashMapWithExpectedSize(16);
        // 考勤档案主键ID
        Set<Long> fileVidSet = new HashSet<>();
        if (SettleModeEnum.BYPERIOD.getSettleMode().equals(settleMode)) {
            // 按期间结算, 查询在本期间内在职、有权限的考勤档案
            List<Long> periodIdList = settleDys.stream().map(dy -> dy.getLong("settleperiod.id")).collect(Collectors.toList());
            // 根据结算期间 查询 考勤档案ID
            fileBoidMap = AttPeriodService.getPeriodEntryFileIdMapByPeriodEntryId(new HashSet<>(periodIdList));
            // The ids of all periods are merged into one set, so a single permission query covers
            // every chosen period.
            fileBoidMap.values().forEach(fileVidSet::addAll);
            stopWatch.start();
            // The query returns only id and boid for files whose attendance status is normal,
            // whose usable status is "0" and which pass the permission params added by
            // getSettlePermParam.
            final AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
            queryParam.setSetBoIds(fileVidSet);
            queryParam.setProperties("id, boid");
            // 考勤业务状态：正常
            queryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
            // 可用状态：可用
            queryParam.setUsableStatus(Sets.newHashSet("0"));
            SettleFormService.getInstance().getSettlePermParam(queryParam);
            // 查询有权限的档案，不区分主副职
            Page<DynamicObject> fileF7Page =
                    AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(queryParam, 0, 1000000);
            stopWatch.stop();
            LOG.info("genSettleTask.queryAttFileF7WithPerm.byPeriod costTime:{}", stopWatch.getTime());
            // 过滤剔除
            for (Map.Entry<Long, Set<Long>> mapEntry : fileBoidMap.entrySet()) {
                Set<Long> set = mapEntry.getValue();
                Set<Long> newSet = fileF7Page.getListRecords().stream()
                        .filter(fileF7 -> set.contains(fileF7.getLong("boid")))
                        .map(fileF7 -> fileF7.getLong("id")).collect(Collectors.toSet());
                fileBoidMap.put(mapEntry.getKey(), newSet);
            }
            // The set is rebuilt from the filtered ids. An empty set means no chosen period has a
            // permitted file, and the method stops before saving.
            fileVidSet.clear();
            fileBoidMap.values().forEach(fileVidSet::addAll);
            if (fileVidSet.isEmpty()) {
                this.getView().showErrorNotification(AttSettleKDString.getNoFileUseCurrentAttPeriodTips());
                return;
            }
        } else if (SettleModeEnum.BYPERSON.getSettleMode().equals(settleMode)) {
            stopWatch.reset();
            stopWatch.start();
            // 按人结算 考勤档案ID
            fileVidSet = SettleFormService.getInstance().getSettleFileVid(this.getModel().getDataEntity(), getPageCache());
            stopWatch.stop();
            LOG.info("genSettleTask.queryAttFileF7WithPerm.byPerson costTime:{}", stopWatch.getTime());
            if (fileVidSet.isEmpty()) {
                this.getView().showErrorNotification(AttSettleKDString.getPersonEntryIsEmptyTips());
                return;
            }
        }
        //并发处理验证
        if (!SettleFormService.getInstance().concurrentProcessingVerification(fileVidSet,this.getView(),
                getPageCache(), fileBoidMap)) {
            return;
        }
        stopWatch.reset();
        stopWatch.start();
        // 结算任务单及数据准备 ， 任务的实现
        List<Object> taskFormList = this.getWtcTaskFormList(settleDys, settleMode);
        stopWatch.stop();
        LOG.info("genSettleTask.getWtcTaskFormList costTime:{}", stopWatch.getTime());
        stopWatch.reset();
        stopWatch.start();
        // 保存考勤结算表
        new HRBaseServiceHelper("wtte_settle").save(settleDys);
        stopWatch.stop();
        LOG.info("genSettleTask.saveWtteSettle costTime:{}", stopWatch.getTime());
        // 进程条
        stopWatch.reset();
        stopWatch.start();
        // Several forms run as a background batch. A single form opens a progress view whose close
        // callback, id "task", is handled in closedCallBack.
        if (taskFormList.size() > 1) {
            // 批量任务
            WTCDistributeTaskHelper.batchRunTaskBackground(this.getView(), "wtte_settle", taskFormList);
        } else {
            Object object = taskFormList.get(0);
            if (object != null) {
                WTCTaskForm wtcTaskForm = (WTCTaskForm) object;
                WTCDistributeTaskHelper.showProgress(this.getView(), wtcTaskForm.getCloseCallBack(), wtcTaskForm.getCaption(), "wtte_settle", wtcTaskForm);
            }
        }
        stopWatch.stop();
        LOG.info("genSettleTask.showProgress costTime:{}", stopWatch.getTime());
        // 后续处理
        this.afterGenTask(settleDys);
    }

    /**
     * 获取任务调用的request对象
     *
     * @param settleDys 考勤结算对象
     * @return 任务对象
     */
    private List<Object> getWtcTaskFormList(final DynamicObjectCollection settleDys, final String settleMode) {
        List<Object> taskFormList = new ArrayList<>();
        //按期间结算 非并发时获取考勤档案ID
        if (SettleModeEnum.BYPERIOD.getSettleMode().equals(settleMode)) {
            String str = getPageCache().get("attfileid");
            if (HRStringUtils.isNotEmpty(str)) {
                // 考勤档案ID
                Map<Long, Set<Long>> fileVidMap = JSON.parseObject(str, Map.class);
                Map<Long, Set<Long>> finalFileVidMap = fileVidMap;
                DynamicObjectCollection collection = new DynamicObjectCollection();
                settleDys.forEach(settleDy -> {
                    Object object = finalFileVidMap.get(settleDy.getLong("settleperiod.id"));
                    LOG.info(String.format("genSettleTask fileVidSets:{%s},version:{%s}", object,settleDy.getString("number")));
                    if (object != null) {
                        // Values parsed from JSON are untyped arrays, so each one is written back
                        // to JSON and parsed again as a list of Long.
                        Set<Long> fileVidSets =new HashSet<>(JSONObject.parseArray(JSON.toJSONString(object), Long.class));
                        if (!fileVidSets.isEmpty()){
                            // 结算任务单及数据准备
                            taskFormList.add(this.getWTCTaskForm(fileVidSets, settleDy));
                            collection.add(settleDy);
                        }
                    }
                });
                // settleDys is refilled in place with only the rows that received a task, in their
                // original order. The caller then saves and counts just those rows. When the cache
                // entry is empty, settleDys and the returned list stay untouched.
                settleDys.clear();
                settleDys.addAll(collection);
            }
        } else if (SettleModeEnum.BYPERSON.getSettleMode().equals(settleMode)) {
            // 考勤档案ID
            Set<Long> fileVidSet = JSON.parseObject(getPageCache().get("attfileid"), Set.class);
            // 结算任务单及数据准备
            taskFormList.add(this.getWTCTaskForm(fileVidSet, settleDys.get(0)));
        }
        return taskFormList;
    }

    /**
     * 结算任务单及数据准备
     *
     * @param fileVidSet 结算人员ID
     * @param settleDy   考勤结算表对象
     * @return 任务表单
     */
    public WTCTaskForm getWTCTaskForm(Set<Long> fileVidSet, DynamicObject settleDy) {
        // 组织执行请求对象
        final SettleTaskReqVo settleTaskReqVo = SettleFormService.getInstance().getSettleTaskReqVoBySettleDy(fileVidSet, settleDy,
                this.getModel().getDataEntity().getString("description"), getPageCache());
        // 任务名称
        String caption = AttSettleKDString.getAttSettleText() + "-" + settleTaskReqVo.getVersion();
        // 关闭监听器
        CloseCallBack closeCallBack = new CloseCallBack(this, "task");
        return SettleFormService.getInstance().genSettleWTCTaskForm(settleTaskReqVo, caption, closeCallBack, true, true, "kd.wtc.wtte.formplugin.web.settle.SettleTaskClick");
    }

    /**
     * 任务生成后处理事件
     *
     * @param settleDys
     */
    public void afterGenTask(DynamicObjectCollection settleDys) {
        // 批量任务时刷新父页面并关闭当前页面
        if (settleDys.size() > 1) {
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                ((ListView) parentView).refresh();
                parentView.showSuccessNotification(AttSettleKDString.getBatchCreateTaskSuccessTips());
                // 子页面关闭后刷新父页面
                this.getView().sendFormAction(parentView);
            }
            // 关闭当前页面
            this.getView().close();
        }
    }

    /**
     * 结算人员自定义控件点击事件
     *
     * @param evt 点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "newentry_period":
                SettleFormService.getInstance().getPeriodF7Param(this, getView());
                break;
            case "newentry_person":
                getPageCache().put("attfile_clicktype", "byperson");
                final BasedataEdit basedataEdit = this.getControl("attfile");
                basedataEdit.click();
                break;
            case "newentry_org":
                final ListShowParameter showParameter = ShowFormHelper.createShowListForm("haos_adminorghr", true);
                DynamicObjectCollection orgEntity = getView().getModel().getEntryEntity("orgentry");
                List<Long> sameOrgIds = orgEntity.stream().map(org -> org.getLong("orgclass.id")).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(sameOrgIds)) {
                    showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", sameOrgIds));
                }
                showParameter.setCloseCallBack(new CloseCallBack(this, "newentry_org"));
                getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    /**
     * 结算人员选择期间等自定义控件关闭回调事件
     *
     * @param event 关闭事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        switch (actionId) {
            case "newentry_period":
                settleAddCloseCallBack(event, "wtp_attperiodentry", "periodentry");
                break;
            case "newentry_person":
                settleAddCloseCallBack(event, "wtp_attfilebase", "personentry");
                break;
            case "task":
                SettleFormService.getInstance().settleTaskEndCloseBack(getPageCache(), this.getView(), this, false);
                break;
            case "newentry_org":
                SettleFormService.getInstance().newEntryOrgCloseCallBack(event, this.getView());
                break;
            case "byorg":
                SettleFormService.getInstance().personF7CloseCallback(event, this.getView());
                break;
            case "showdetailcallback":
                Object returnData = event.getReturnData();
                if (returnData != null) {
                    SettleFormService.getInstance().showViewSettleByTaskId((Long) returnData, null, this.getView());
                }
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 基础资料F7选择前事件
     *
     * @param event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        switch (name) {
            case "experson":
                // experson works on the current orgentry row, and that row's orgclass must be set
                // first.
                int rowIndex = getModel().getEntryCurrentRowIndex("orgentry");
                DynamicObject entryRowEntity = getModel().getEntryRowEntity("orgentry", rowIndex);
                //权限范围过滤考勤档案
                QFilter permFilter = getPermRuleQFilter();
                DynamicObject orgClassDy = entryRowEntity.getDynamicObject("orgclass");
                if (orgClassDy == null) {
                    this.getView().showErrorNotification(AttSettleKDString.getAdminOrgIsEmptyErrorTips());
                    event.setCancel(true);
                    return;
                }
                Object orgType1 = entryRowEntity.getString("orgtype");
                // Only rows of type haos_adminorghr narrow the files to those whose
                // affiliateadminorg is in the sub-org list returned by getSubAdminOrg. Other row
                // types add no org filter.
                if ("haos_adminorghr".equals(orgType1)) {
                    long orgClassId = orgClassDy.getLong("id");
                    List<Long> orgClassIdList = Lists.newArrayList(orgClassId);
                    List<Long> subAdminOrgIdList = WTCBizDataPermissionServiceImpl.getInstance().getSubAdminOrg(orgClassIdList);
                    //如果行政组织有下级组织，则取下级组织数据
                    QFilter orgFilter = new QFilter("affiliateadminorg", "in", subAdminOrgIdList);
                    event.addCustomQFilter(orgFilter);
                }
                // The data-rule filter can be null, and is added only when present.
                if (permFilter != null) {
                    event.addCustomQFilter(permFilter);
                }
                //设置为true表示列表类的基础资料,false表示卡片类的基础资料
                event.getFormShowParameter().setCustomParam("onlyShowList", "true");
                break;
            case "orgclass": {
                // Excludes orgs already used in other rows of the same orgtype, while the row's
                // own org stays selectable. Example: rows A (type X, org 5), B (type X, org 7) and
                // C (type Y, org 9); picking on row A excludes only 7.
                int index = event.getRow();
                DynamicObjectCollection orgEntity = getView().getModel().getEntryEntity("orgentry");
                DynamicObject orgDy = (DynamicObject) orgEntity.get(index);
                String orgType = orgDy.getString("orgtype");
                Set<Long> sameOrgIds = orgEntity.stream().filter(entity -> HRStringUtils.equals(entity.getString(
                        "orgtype"), orgType) && !HRObjectUtils.isEmpty(entity.get("orgclass")) && orgDy.getLong("orgclass.id") != entity.getLong("orgclass.id"))
                        .map(org -> org.getLong("orgclass.id")).collect(Collectors.toSet());
                if (!CollectionUtils.isEmpty(sameOrgIds)) {
                    QFilter qFilter = new QFilter("id", "not in", sameOrgIds);
                    event.addCustomQFilter(qFilter);
                    break;
                }
                break;
            }
            case "attfile":
                //档案权限过滤
                QFilter dataRuleForBdProp = getPermRuleQFilter();
                SettleFormService.attFileBeforeB7(this.getView(), this, event, dataRuleForBdProp);
                break;
            case "org":
                //归属考勤组织限制
                HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte",
                        "wtte_settletaskdetail");
                // Without permission on all orgs for wtte_settletaskdetail, the picker is limited
                // to the user's permitted org ids.
                if (!allPermOrgs.hasAllOrgPerm()) {
                    List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                    QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                    event.addCustomQFilter(orgFilter);
                }
                break;
            case "settleperiod":
                long orgId = this.getView().getModel().getDataEntity().getLong("org.id");
                // An org id of 0 is treated as no org chosen, and the period picker does not open.
                if (orgId == 0) {
                    this.getView().showTipNotification(AttSettleKDString.getOrgIsEmptyErrorTips());
                    event.setCancel(true);
                    return;
                }
                //控制结算期间只能选择所选组织的期间
                event.getFormShowParameter().setCustomParam("useorg", orgId);
                break;
            default:
                break;
        }
    }

    /**
     * 页面权限过滤
     *
     * @return QFilter
     */
    protected QFilter getPermRuleQFilter() {
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                "wtte", "wtte_settletaskdetail", "attfile",
                "47150e89000000ac", new HashMap<>(1));
    }

    /**
     * 设置可见按钮
     */
    private void setButtonVisit() {
        SettleTypeEnum settleTypeEnum = JSON.parseObject((String) this.getView().getFormShowParameter()
                .getCustomParam("settletype"), SettleTypeEnum.class);
        Arrays.stream(SettleTypeEnum.values())
                .filter(settleTypeEnum1 -> settleTypeEnum1 != settleTypeEnum)
                .forEach(settleType ->
                        this.getView().setVisible(false, settleType.getButtonKey()));
    }

    /**
     * 根据结算方式 锁定方式  设置必录标識
     */
    private void setFieldMustInput() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String settleWay = dataEntity.getString("settlemode");
        SettleTypeEnum settleType = JSON.parseObject((String) this.getView().getFormShowParameter()
                .getCustomParam("settletype"), SettleTypeEnum.class);
        if (SettleModeEnum.BYPERIOD.getSettleMode().equals(settleWay)) {
            //结算结算期间必录与新增结算期间分录的必录字段相反
            setFieldMustInput("settleperiod", false);
            if (lockAndUnLock.contains(settleType.getSettleType())) {
                setFieldMustInput(LOCKENDDATE, false);
                setFieldMustInput(LOCKBEGINDATE, false);
            }
        } else if (SettleModeEnum.BYPERSON.getSettleMode().equals(settleWay)) {
            if (lockAndUnLock.contains(settleType.getSettleType())) {
                // 锁定相关字段必录标识控制
                lockByPersonSetFieldMustInput(dataEntity, settleType);
            } else {
                setFieldMustInput("settleperiod", true);
            }
        }
    }

    /**
     * 锁定方式为按期间 结算期间为必录
     * 锁定方式为按精确日期 开始日期、结束日期有一个为必录
     * 根据结算类型来判断记录结束日期或开始日期
     *
     * @param dataEntity 数据模型
     * @param settleType 结算类型
     */
    private void lockByPersonSetFieldMustInput(final DynamicObject dataEntity, final SettleTypeEnum settleType) {
        String lockWay = dataEntity.getString("lockway");
        if (LockModeEnum.BYPERIOD.getLockMode().equals(lockWay)) {
            setFieldMustInput("settleperiod", true);
            setFieldMustInput(LOCKENDDATE, false);
            setFieldMustInput(LOCKBEGINDATE, false);
        } else {
            setFieldMustInput("settleperiod", false);
            if (SettleTypeEnum.LOCK == settleType) {
                setFieldMustInput(LOCKENDDATE, true);
                setFieldMustInput(LOCKBEGINDATE, false);
            } else if (SettleTypeEnum.UNLOCK == settleType) {
                setFieldMustInput(LOCKENDDATE, false);
                setFieldMustInput(LOCKBEGINDATE, true);
            }
        }
    }

    /**
     * The control for the key is cast to FieldEdit, so the key must name a field control.
     */
    private void setFieldMustInput(String key, boolean isMustInput) {
        final FieldEdit fieldEdit = (FieldEdit) this.getView().getControl(key);
        fieldEdit.setMustInput(isMustInput);
    }

    /**
     * 选择期间或结算人员后回填分录
     *
     * @param event    点击事件
     * @param entityKey 期间或人员实体标识
     * @param entryKey 期间或人员分录标识
     */
    private void settleAddCloseCallBack(final ClosedCallBackEvent event, String entityKey, String entryKey) {
        Object returnData = event.getReturnData();
        //多选
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection listSelectedRowCollection = (ListSelectedRowCollection) returnData;
            Object[] primaryKeyValues = listSelectedRowCollection.getPrimaryKeyValues();
            //根据选择的记录查询期间或人员信息
            DynamicObject[] queryDys = new HRBaseServiceHelper(entityKey).loadDynamicObjectArray(primaryKeyValues);
            TableValueSetter tableValueSetter = this.fillEntryData(entityKey, queryDys);
            //多选时批量创建分录数据
            if (tableValueSetter != null) {
                final AbstractFormDataModel model = (AbstractFormDataModel) getView().getModel();
                // Rows are created in one batch between beginInit and endInit, then the entry is
                // refreshed on screen.
                model.beginInit();
                model.batchCreateNewEntryRow(entryKey, tableValueSetter);
                model.endInit();
                getView().updateView(entryKey);
            }
        }
    }

    /**
     * The column names given to TableValueSetter must match the order of the addRow arguments. For
     * period rows it computes the same year-month and loop type that propertyChanged sets when one
     * period is picked. An unrecognised entity key returns null, and the caller skips the entry.
     */
    private TableValueSetter fillEntryData(final String entityKey, final DynamicObject[] queryDys) {
        TableValueSetter tableValueSetter = null;
        if ("wtp_attperiodentry".equals(entityKey)) {
            tableValueSetter = new TableValueSetter("periodnumber", "yearandmonth", "looptype");
            for (DynamicObject queryDy : queryDys) {
                //年月回显
                String yearAndMonth = WTCStringUtils.joinStr(new String[]{queryDy.getString("ascriptionyear"), queryDy.getString("ascriptionmonth")});
                tableValueSetter.addRow(queryDy.getLong("id"), yearAndMonth, getLookTypeValue(queryDy.get("masterid.id")));
            }
        } else if ("wtp_attfilebase".equals(entityKey)) {
            //结算人员：考勤档案、考勤状态
            tableValueSetter = new TableValueSetter("attfilebase", "attendstatus");
            // Attendance statuses for all selected files come from one query keyed by primary key.
            // A file missing from that result gets a null status.
            List<Object> pkValueList = Arrays.stream(queryDys).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            Map<Object, String>map = this.getAttendStatusValue(pkValueList);
            for (DynamicObject queryDy : queryDys) {
                Object pkValue = queryDy.get("id");
                tableValueSetter.addRow(pkValue, map.get(pkValue));
            }
        }
        return tableValueSetter;
    }

    private Map<Object, String> getAttendStatusValue(final List<Object> pkValueList) {
        List<DynamicObject> dynamicObjectList = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id, atttag.attendstatus", pkValueList);
        // The merge function keeps the first status when an id repeats, so duplicate ids do not
        // throw.
        return dynamicObjectList.stream().collect(Collectors.toMap(dy -> dy.get("id"), dy -> dy.getString("atttag.attendstatus"), (a, b) -> a));
    }

    /**
     * 根据结算方式获取要生成的数据
     *
     * @param dataEntity
     * @return DynamicObjectCollection 考勤结算表数据
     */
    private DynamicObjectCollection genAttSettleAddData(DynamicObject dataEntity) {
        DynamicObjectCollection settleDys = new DynamicObjectCollection();
        String settleMode = dataEntity.getString("settlemode");
        if (SettleModeEnum.BYPERIOD.getSettleMode().equals(settleMode)) {
            DynamicObjectCollection dys = dataEntity.getDynamicObjectCollection("periodentry");
            dys.stream().filter(dy -> !HRObjectUtils.isEmpty(dy.get(PERIODNUMBER)))
                    .forEach(dy -> settleDys.add(genSettleDy(dy, PERIODNUMBER)));
        } else if (SettleModeEnum.BYPERSON.getSettleMode().equals(settleMode)) {
            settleDys.add(genSettleDy(dataEntity, "settleperiod"));
        }
        return settleDys;
    }

    /**
     * 生成考勤结算表数据
     *
     * @param dy        源数据
     * @param periodKey 结算期间标识
     * @return DynamicObject 结算表数据
     */
    private DynamicObject genSettleDy(DynamicObject dy, String periodKey) {
        DynamicObject settleDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_settle"));
        settleDy.set("number", SettleFormService.getInstance().getCodeRuleNumber());
        settleDy.set("org", this.getModel().getValue("org"));
        // 结算类型
        SettleTypeEnum settleTypeEnum = JSON.parseObject(
                (String) this.getView().getFormShowParameter().getCustomParam("settletype"), SettleTypeEnum.class);
        settleDy.set("settletype", settleTypeEnum.getSettleType());
        settleDy.set("settlemode", this.getModel().getValue("settlemode"));
        settleDy.set("task", DB.genGlobalLongId());
        settleDy.set("settlestatus", SettleStatusEnum.INSETTLEMENT.getSettleStatus());
        settleDy.set("settleperiod", dy.get(periodKey));
        settleDy.set("creator", UserServiceHelper.getCurrentUserId());
        // 设置锁定时间
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        // Only a source whose type has a lockway property and an exact-date lock way sets
        // specifydate. The begin date wins when present; otherwise the end date is used. If both
        // are empty, specifydate is left unset.
        if (properties.containsKey("lockway")
                && LockModeEnum.BYEXACTDATE.getLockMode().equals(dy.getString("lockway"))) {
            Date lockBeginDate = dy.getDate(LOCKBEGINDATE);
            Date lockEndDate = dy.getDate(LOCKENDDATE);
            if (lockBeginDate != null) {
                settleDy.set("specifydate", lockBeginDate);
            } else if (lockEndDate != null) {
                settleDy.set("specifydate", lockEndDate);
            }
        }
        return settleDy;
    }

    /**
     * 查看人员考勤档案信息
     */
    private void showAttFileInfoDetails() {
        // The service returns either an error message string or a list to open; any other result
        // is ignored.
        Object object = AttSettleServiceImpl.getInstance().showAttFileInfoDetails(this.getView().getModel().getDataEntity());
        if (object instanceof String) {
            this.getView().showErrorNotification(String.valueOf(object));
        } else if (object instanceof ListShowParameter) {
            this.getView().showForm((ListShowParameter) object);
        }
    }

    /**
     * Yes clears the org-dependent data. Any other answer sets "erfile" and restores the cached
     * previous org, and propertyChanged consumes that flag so the restoring change does not prompt
     * again.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if ("org".equals(callBackId)) {
            if (event.getResult() == MessageBoxResult.Yes) {
                //清空结算期间相关字段、清空分录数据
                clearData();
            } else {
                // 标记本次组织回退，跳过变更确认
                getPageCache().put("erfile", "true");
                getModel().setValue("org", getPageCache().get("oldValue"));
            }
        }
    }

    /**
     * The property list is read from the header type, so lock dates are cleared only when the
     * header has one of those fields. The three entries and the header period are always emptied
     * and refreshed.
     */
    private void clearData() {
        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDataEntityType().getProperties();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        //期间分录：
        dataEntity.getDynamicObjectCollection("periodentry").clear();
        this.getView().updateView("periodentry");
        //结算人员:
        dataEntity.getDynamicObjectCollection("personentry").clear();
        this.getView().updateView("personentry");
        //组织分录:
        dataEntity.getDynamicObjectCollection("orgentry").clear();
        this.getView().updateView("orgentry");
        //结算期间
        dataEntity.set("settleperiod", null);
        this.getView().updateView("settleperiod");
        // 锁定起始、结束时间
        if (properties.containsKey(LOCKBEGINDATE) || properties.containsKey(LOCKENDDATE)) {
            dataEntity.set(LOCKBEGINDATE, null);
            dataEntity.set(LOCKENDDATE, null);
            this.getView().updateView(LOCKBEGINDATE);
            this.getView().updateView(LOCKENDDATE);
        }
    }

}
