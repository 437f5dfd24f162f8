/*
 * Prepares attendance settlement work for the settlement form and list pages. It reads
 * organization and person entries to work out which attendance file versions to settle, and checks
 * the page's required fields. It also builds the settlement request object, saves re-execution
 * copies of a settlement, and starts the distributed task with its progress dialog. Selection
 * results go through the page cache: keys "affiliateadminorg" and "attfile" are written by the
 * file query and read back when the request is built, and "attfileid" is written by the non-empty
 * check and read back by re-execution. The remaining methods open related pages, handle F7
 * selection filters and their close callbacks, and map settlement codes to labels.
 */
package kd.wtc.wtte.business.settle;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.MainTaskDetector;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleConstants;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleModeEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

public class SettleFormService {

    private static Log LOG = LogFactory.getLog(SettleCheckEntity.class);
    private static final TaskRepository TASKREPOSITORY = TaskRepositoryImpl.getInstance();
    private static final MainTaskDetector MTDETECTOR = new MainTaskDetectorImpl(TASKREPOSITORY);

    /**
     * Collects one attribute ("boid" or "id") of each person entry's file. On an empty entry it
     * returns a new mutable HashSet, because getSettleFileVid later calls addAll on the result.
     */
    private static Set<Long> getSelectPerson(DynamicObject dataEntity, String property) {
        DynamicObjectCollection extraPersonColl = dataEntity.getDynamicObjectCollection("personentry");
        if (CollectionUtils.isEmpty(extraPersonColl)) {
            return new HashSet<>();
        }
        return extraPersonColl.stream()
                .map(item -> item.getDynamicObject("attfilebase").getLong(property))
                .collect(Collectors.toSet());
    }

    /**
     * 获取选择的管理组织信息，以及排除的档案信息
     *
     * @param dataEntity            单据数据
     * @param adminOrgIds           包含的管理组织ids
     * @param excludeAttFileBoIds   排除的档案boId
     * @param includeAttFileBoIds  包含的档案boId
     */
    public static void getSelectAdminOrgAndExcludeAttFile(DynamicObject dataEntity, Set<Long> adminOrgIds,
                                                          Set<Long> excludeAttFileBoIds, Set<Long> includeAttFileBoIds) {
        // Fills the three caller-owned sets in place and returns nothing. With no organization
        // rows, all three sets are left untouched.
        DynamicObjectCollection orgColl = dataEntity.getDynamicObjectCollection("orgentry");
        if (CollectionUtils.isEmpty(orgColl)) {
            return;
        }
        for (DynamicObject entryOrgDy : orgColl) {
            String orgType = entryOrgDy.getString("orgtype");
            long orgClassId = entryOrgDy.getLong("orgclass.id");
            // Only rows typed as HR admin organizations count; this matches the type
            // newEntryOrgCloseCallBack writes into every row it creates.
            if ("haos_adminorghr".equals(orgType)) {
                adminOrgIds.add(orgClassId);
                DynamicObjectCollection excludePersonColl = entryOrgDy.getDynamicObjectCollection("experson");
                if (!CollectionUtils.isEmpty(excludePersonColl)) {
                    excludePersonColl.forEach(excludePersonDy -> {
                        DynamicObject dynamicObject = excludePersonDy.getDynamicObject("fbasedataid");
                        // A row's excluded person is skipped when its base data is null or its
                        // boid is already in the include set. Excluded files are keyed by boid,
                        // not by version id.
                        if (dynamicObject != null && !includeAttFileBoIds.contains(dynamicObject.getLong("boid"))) {
                            excludeAttFileBoIds.add(dynamicObject.getLong("boid"));
                        }
                    });
                }
            }
        }
    }

    /**
     * @param adminOrgList 管理组织列表
     * @return 管理组织id列表(含下级管理组织id列表)
     */
    public static List<Long> getSubAdminOrg(List<Long> adminOrgList) {
        // Fetches every subordinate as of the current date and then appends the input
        // organizations. The result is a list, so it can hold duplicates. Example: input [100]
        // with subordinates 101 and 102 gives [101, 102, 100].
        List<Map<String, Object>> adminOrgAllSubList = HAOSMServiceImpl.getInstance().batchGetAllSubOrg(adminOrgList, new Date());
        List<Long> subOrgIdList = (List) adminOrgAllSubList.stream().map(item -> item.get("orgId")).collect(Collectors.toList());
        subOrgIdList.addAll(adminOrgList);
        return subOrgIdList;
    }

    /**
     * Returns the bean from the application context, so instance methods reached through
     * getInstance run on that managed bean.
     */
    public static SettleFormService getInstance() {
        return WTCAppContextHelper.getBean(SettleFormService.class);
    }

    public String getCodeRuleNumber() {
        // Hands the code rule service an empty wtte_settle object, so the number depends only on
        // the rule configured for that entity and not on any field values.
        ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
        MainEntityType wttePairTimeType = MetadataServiceHelper.getDataEntityType("wtte_settle");
        DynamicObject pairTimeDynamicObject = new DynamicObject(wttePairTimeType);
        return coderule.getNumber("wtte_settle", pairTimeDynamicObject, null);
    }

    public WTCTaskForm genSettleWTCTaskForm(SettleTaskReqVo settleTaskReqVo, String caption,
                                            CloseCallBack settleCloseCallBack, boolean canStop, boolean canBackground, String clickClassName) {
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType("wtte_settle");
        taskForm.setCaption(caption);
        taskForm.setCloseCallBack(settleCloseCallBack);
        taskForm.setCanStop(canStop);
        taskForm.setCanBackground(canBackground);
        taskForm.setClickClassName(clickClassName);
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(10);
        // The request object is stored Base64-serialized under the key "SettleTaskReqVo"; whatever
        // runs the task must read it back under that same key.
        params.put("SettleTaskReqVo", SerializationUtils.serializeToBase64(settleTaskReqVo));
        taskForm.setCustomParams(params);
        return taskForm;
    }

    /**
     * 生成结算新增页面的打开参数
     *
     * @param formId         表单标识
     * @param settleTypeEnum 结算类型
     * @param orgId          考勤管理组织id
     * @param closeCallBack  关闭回调
     * @return FormShowParameter
     */
    public FormShowParameter genShowAttSettleFormPage(String formId, SettleTypeEnum settleTypeEnum,
                                                      long orgId, CloseCallBack closeCallBack) {
        FormShowParameter parameter = DataBaseEditService.getFormShowParameter(formId, ShowType.MainNewTabPage);
        parameter.setCloseCallBack(closeCallBack);
        // The caption joins the add-settlement caption, a dash and the settlement type's localized
        // text.
        parameter.setCaption(new LocaleString(WTCStringUtils.joinStr(new String[]{AttSettleKDString.getAttSettleAddCaption(),
                "-", settleTypeEnum.getMsg().loadKDString()})).toString());
        // The type enum is stored as a JSON string; settleAddOpValidate parses it back from this
        // same custom parameter.
        parameter.setCustomParam("settletype", JSON.toJSONString(settleTypeEnum));
        parameter.setCustomParam("org", orgId);
        return parameter;
    }

    public void genShowTaskProgress(IFormPlugin plugin, IFormView view, Set<Long> fileVidSet,
                                    DynamicObject settleDy, String description) {
        // Passes a null cache, so this path never adds the affiliate-organization and file-boid
        // sets to the request.
        SettleTaskReqVo settleTaskReqVo = getInstance().getSettleTaskReqVoBySettleDy(
                fileVidSet, settleDy, description, null);
        // The progress caption ends with the settlement bill's number, which also serves as the
        // request's version.
        String caption = AttSettleKDString.getAttSettleText() + "-" + settleTaskReqVo.getVersion();
        CloseCallBack closeCallBack = new CloseCallBack(plugin, "task");
        // The task can be stopped and sent to the background. Its close callback uses action key
        // "task", which the calling plugin must handle.
        WTCTaskForm taskForm = getInstance().genSettleWTCTaskForm(settleTaskReqVo, caption, closeCallBack, true,
                true, "kd.wtc.wtte.formplugin.web.settle.SettleTaskClick");
        WTCDistributeTaskHelper.showProgress(view, closeCallBack, caption, "wtte_settle", taskForm);
    }

    public SettleTaskReqVo getSettleTaskReqVoBySettleDy(Set<Long> vidSet, DynamicObject settleDy,
                                                        String description, IPageCache cache) {
        SettleTaskReqVo settleTaskReqVo = new SettleTaskReqVo();
        settleTaskReqVo.setDescription(description);
        settleTaskReqVo.setAttFileVersionIds(vidSet);
        settleTaskReqVo.setTaskId(settleDy.getLong("task"));
        settleTaskReqVo.setVersion(settleDy.getString("number"));
        settleTaskReqVo.setSettleTypeEnum(SettleTypeEnum.getSettleTypeEnumBySettleType(
                settleDy.getString("settletype")));
        settleTaskReqVo.setLockEndDate(settleDy.getDate("specifydate"));
        settleTaskReqVo.setPeriod(settleDy.getLong("settleperiod.id"));
        // Reads the settle type from the organization's attendance period parameters. The request
        // is flagged for cutting only when that type is the string "2".
        String settleType = new PerAttPeriodParam(settleDy.getLong("org.id")).getSettleType();
        settleTaskReqVo.setBeSettleCut("2".equals(settleType));
        if (cache != null) {
            // 缓存中同时有被管理组织和档案boId时，带入请求参数
            Map<String, String> cacheMap = cache.getAll();
            // Both cache keys are written together by getAttFileVidByCurrentData. They are copied
            // into the request only when both lists parse to non-empty lists, so a partial or
            // empty selection adds neither.
            if (cacheMap.containsKey("affiliateadminorg") && cacheMap.containsKey("attfile")) {
                List<Long> affiliateAdminOrgList = JSON.parseArray(cacheMap.get("affiliateadminorg"), Long.class);
                List<Long> attFileList = JSON.parseArray(cacheMap.get("attfile"), Long.class);
                if (!CollectionUtils.isEmpty(affiliateAdminOrgList) && !CollectionUtils.isEmpty(attFileList)) {
                    settleTaskReqVo.setAffiliateAdminOrgSet(new HashSet<>(affiliateAdminOrgList));
                    settleTaskReqVo.setAttFileBoIdByOrgSet(new HashSet<>(attFileList));
                }
            }
        }

        // A specified date overrides the period range. LOCK uses it as the end date and UNLOCK as
        // the start date; any other type with a specified date gets neither date set here.
        Date specifyDate = settleDy.getDate("specifydate");
        if (specifyDate != null) {
            if (SettleTypeEnum.LOCK == settleTaskReqVo.getSettleTypeEnum()) {
                settleTaskReqVo.setEndDate(specifyDate);
            } else if (SettleTypeEnum.UNLOCK == settleTaskReqVo.getSettleTypeEnum()) {
                settleTaskReqVo.setStartDate(specifyDate);
            }
        } else {
            // When no date is specified, the settlement period must be filled, because its begin
            // and end dates are read directly.
            DynamicObject settlePeriodDy = settleDy.getDynamicObject("settleperiod");
            settleTaskReqVo.setStartDate(settlePeriodDy.getDate("begindate"));
            settleTaskReqVo.setEndDate(settlePeriodDy.getDate("enddate"));
        }
        LOG.info("SettleFormService.getSettleTaskReqVoBySettleDy.settleTaskReqVo:{}", settleTaskReqVo.toString());
        return settleTaskReqVo;
    }

    public DynamicObject reExecute(IFormPlugin plugin, IFormView view, Object wtteSettlePkValue, IPageCache cache) {
        // The map holds the stored bill and a fresh, unsaved copy. Nothing is persisted until the
        // file check below passes.
        Map<String, DynamicObject> settleMap = saveWtteSettleByReExecute(wtteSettlePkValue);
        DynamicObject oldSettleDy = settleMap.get("oldSettleDy");
        // Only files from the old task's failed detail rows that the current user may see are
        // re-run.
        Set<Long> fileVidSet = getFileVidSetByTaskId(oldSettleDy);
        //校验档案非空并存入缓存
        if (!concurrentProcessingVerification(fileVidSet, view, cache, null)) {
            return null;
        }
        fileVidSet = JSON.parseObject(cache.get("attfileid"), Set.class);
        DynamicObject dy = settleMap.get("newSettleDy");
        if (dy == null) {
            return null;
        }
        // The copy is saved before the progress dialog starts, so the task id generated for the
        // copy already exists in storage when the task runs.
        new HRBaseServiceHelper("wtte_settle").saveOne(dy);
        genShowTaskProgress(plugin, view, fileVidSet, dy, getReExecuteDescription(oldSettleDy.getString("number")));
        return dy;
    }

    public DynamicObject reExecuteSelected(IFormPlugin plugin, IFormView view, Object wtteSettlePkValue,
                                           Set<Long> selectedFileVid, IPageCache cache) {
        // Works like reExecute, but the caller supplies the file versions instead of taking the
        // old task's failed ones.
        Map<String, DynamicObject> settleMap = saveWtteSettleByReExecute(wtteSettlePkValue);
        String description = getReExecuteDescription(settleMap.get("oldSettleDy").getString("number"));

        //校验档案非空并存入缓存
        if (!concurrentProcessingVerification(selectedFileVid, view, cache, null)) {
            return null;
        }
        // Rereads the selection that the check just cached. The map argument is null, so the
        // cached value is the plain set.
        selectedFileVid = JSON.parseObject(cache.get("attfileid"), Set.class);
        DynamicObject dy = settleMap.get("newSettleDy");
        if (dy == null) {
            return null;
        }
        new HRBaseServiceHelper("wtte_settle").saveOne(dy);
        genShowTaskProgress(plugin, view, selectedFileVid, dy, description);
        return dy;
    }

    public static void attFileBeforeB7(IFormView view, IFormPlugin plugin, BeforeF7SelectEvent beforeF7SelectEvent, QFilter qFilter) {
        // The by-person filters and settings below apply only when the cached click type is
        // "byperson". The organization-permission setup at the end runs for every click type
        // unless the organization check has already cancelled the selection.
        String attFileClickType = (String) view.getPageCache().get("attfile_clicktype");
        if ("byperson".equals(attFileClickType)) {
            long orgId = (long) view.getModel().getDataEntity().getLong("org.id");
            // A zero organization id means none is chosen, so the tip is shown and the F7 is
            // cancelled before any filter is added.
            if (0L == orgId) {
                view.showTipNotification(AttSettleKDString.getOrgIsEmptyErrorTips());
                beforeF7SelectEvent.setCancel(true);
                return;
            } else {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("org", "=", orgId));
            }

            // Files already in the person entry are filtered out by boid, so the same person
            // cannot be added twice under another version.
            Set<Long> fileBoIdSet = view.getModel().getEntryEntity("personentry").stream().
                    map(dy -> dy.getLong("attfilebase.boid")).collect(Collectors.toSet());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "not in", fileBoIdSet));

            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(true);
            if (qFilter != null) {
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
            // Selected rows come back through the close callback with action key
            // "newentry_person".
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "newentry_person"));

            // 组织权限相关参数
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_settletaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
        }
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm((FormShowParameter) beforeF7SelectEvent.getFormShowParameter(), "wtte_settletaskdetail", "wtte");
    }

    public Map<String, DynamicObject> saveWtteSettleByReExecute(Object wtteSettlePkValue) {
        // Builds a re-execution copy of the stored settlement without saving anything; callers
        // save the copy only after their own checks pass.
        HRBaseServiceHelper wtteSettleHelper = new HRBaseServiceHelper("wtte_settle");
        DynamicObject oldSettleDy = wtteSettleHelper.queryOne(wtteSettlePkValue);
        DynamicObject newSettleDy = getCopyWtteSettleDy(oldSettleDy);
        // Declared as HashMap but created as a LinkedHashMap, so entries keep insertion order: old
        // bill first, then the new copy.
        HashMap<String, DynamicObject> settleMap = Maps.newLinkedHashMapWithExpectedSize(2);
        settleMap.put("oldSettleDy", oldSettleDy);
        settleMap.put("newSettleDy", newSettleDy);
        return settleMap;
    }

    private String getReExecuteDescription(String taskNumber) {
        String description = AttSettleKDString.getReExecuteDescription() + taskNumber;
        return description;
    }

    private DynamicObject getCopyWtteSettleDy(DynamicObject oldSettleDy) {
        DynamicObject newSettleDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_settle"));
        // Every copy takes a new number from the code rule and a new global id as its task, so a
        // re-run never shares a task with the original.
        newSettleDy.set("number", getCodeRuleNumber());
        newSettleDy.set("task", DB.genGlobalLongId());
        newSettleDy.set("settlestatus", SettleStatusEnum.INSETTLEMENT.getSettleStatus());
        newSettleDy.set("org", oldSettleDy.get("org"));
        newSettleDy.set("settletype", oldSettleDy.get("settletype"));
        // Copies always use by-person mode, whatever mode the original had, because re-runs settle
        // an explicit file list. Type, organization, period and specified date are taken from the
        // old bill.
        newSettleDy.set("settlemode", SettleModeEnum.BYPERSON.getSettleMode());
        newSettleDy.set("settleperiod", oldSettleDy.get("settleperiod"));
        newSettleDy.set("specifydate", oldSettleDy.get("specifydate"));
        newSettleDy.set("creator", UserServiceHelper.getCurrentUserId());
        return newSettleDy;
    }

    public void showViewSettle(Long rowId, String tabKey, IFormView formView) {
        // Stops when the focused list row's task is still running or terminating. On non-list
        // views this check always passes.
        if (hyperLinkClickCheck(formView)) {
            return;
        }
        if (HRStringUtils.isEmpty(tabKey)) {
            tabKey = "accounttab";
        }
        // An already open child page is looked up by this page's id plus the row id, and its tab
        // is switched to the requested one.
        IFormView view = formView.getView(formView.getPageId() + rowId);
        // 已有打开的页面时，先激活对应页签
        if (view != null) {
            Tab tab = view.getControl("tabap");
            tab.activeTab(tabKey);
            formView.sendFormAction(view);
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_viewsettle");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");
        DynamicObject settle = helper.queryOne(rowId);
        // The child page gets the task id, the settlement id and the tab to open, and its page id
        // includes the row id so each settlement opens its own tab.
        parameter.setCustomParam("taskid", settle.getLong("task.id"));
        parameter.setCustomParam("settleId", rowId);
        parameter.setCustomParam("tabap", tabKey);
        parameter.setCaption(String.format(ResManager.loadKDString("查看考勤结算-%s", "SettleFormService_1", "wtc-wtte-business", new Object[0]),
                settle.getString("number")));
        // 设置多组view的名称，保证唯一性
        parameter.setPageId(formView.getPageId() + "wtte_viewsettle" + rowId);
        formView.showForm(parameter);
    }

    /**
     * 查看结算详情，超链接跳转校验
     *
     * @param formView 当前页面
     * @return 任务运行中或终止中时返回true
     */
    public boolean hyperLinkClickCheck(IFormView formView) {
        // Checks the list's focused row, not a row id passed in by the caller.
        if (!(formView instanceof IListView)) {
            return false;
        }
        Object focusRowPkId = ((IListView) formView).getFocusRowPkId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");
        DynamicObject dy = helper.queryOriginalOne("task.taskstatus", focusRowPkId);
        if (dy != null) {
            String taskStatus = dy.getString("task.taskstatus");
            // An empty task status is treated like a running task, so a bill whose task has no
            // status yet cannot be opened.
            if (WTCTaskStatus.RUNNING.getCode().equals(taskStatus) ||
                    HRStringUtils.isEmpty(taskStatus)) {
                formView.showTipNotification(AttSettleKDString.getTaskRunningTips());
                return true;
            } else if (WTCTaskStatus.TERMINATING.getCode().equals(taskStatus)) {
                formView.showTipNotification(AttSettleKDString.getTaskTerminatingTips());
                return true;
            }
        }
        return false;
    }

    public void showViewSettleByTaskId(long taskId, String tabKey, IFormView formView) {
        // Does nothing for a zero task id or when no settlement bill points to that task.
        if (taskId != 0L) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_settle");
            DynamicObject settleDy = serviceHelper.queryOne("id", new QFilter[]{new QFilter("task.id", "=", taskId)});
            if (settleDy != null) {
                showViewSettle(settleDy.getLong("id"), tabKey, formView);
            }
        }

    }

    /**
     * 根据旧的结算任务ID，获取对应任务明细里失败的档案vid
     *
     * @param oldSettleDy 旧的结算单据
     * @return 有权限的档案vid集合
     */
    private Set<Long> getFileVidSetByTaskId(DynamicObject oldSettleDy) {
        // Selects only detail rows of the old task whose state is FAIL, keeping each row's file
        // boid.
        QFilter taskQFilter = new QFilter("taskid", "=", oldSettleDy.getLong("task.id"));
        QFilter detailStatusQFilter = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.FAIL.getCode());
        DynamicObject[] wtcTaskDetailDys = new HRBaseServiceHelper("wtte_settletaskdetail").queryOriginalArray(
                "attfile.boid", new QFilter[]{taskQFilter, detailStatusQFilter});
        Set<Long> attFileBoidSet = Arrays.stream(wtcTaskDetailDys).map(wtcTaskDetailDy -> wtcTaskDetailDy.getLong("attfile.boid")).collect(Collectors.toSet());
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam(false);
        attFileF7QueryParam.setSetBoIds(attFileBoidSet);
        attFileF7QueryParam.setPermField("attfile");
        attFileF7QueryParam.setAppId("wtte");
        attFileF7QueryParam.setFormId("wtte_settleinfo");
        attFileF7QueryParam.setProperties("id");
        // Resolves those boids to permitted file version ids, allowing usable statuses "0" and
        // "-1". The file query in getAttFileVidByCurrentData allows only "0".
        attFileF7QueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance()
                .queryAttFileF7WithPerm(attFileF7QueryParam, 0, 1000000);
        return dynamicObjectPage.getListRecords().stream()
                .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    public void showSettleProcessCase(IFormView formView) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_settleprocesscase");
        parameter.setStatus(OperationStatus.VIEW);
        // The page id is fixed per calling page, so opening it again from the same page targets
        // the same id.
        parameter.setPageId(formView.getPageId() + "wtte_settleprocesscase");
        formView.showForm(parameter);
    }

    /**
     * 打开考勤期间F7选择列表
     */
    public void getPeriodF7Param(IFormPlugin plugin, IFormView view) {
        long orgId = (long) view.getModel().getDataEntity().getLong("org.id");
        if (0L == orgId) {
            view.showTipNotification(AttSettleKDString.getOrgIsEmptyErrorTips());
            return;
        }
        ListShowParameter parameter = DataBaseEditService.getListShowParameter("wtp_attperiodentry",
                "wtp_attperiodtreelistf7", ShowType.Modal);
        DataBaseEditService.setListDefaultWidthAndHeight(parameter);
        parameter.setLookUp(true);
        // This condition always holds here, since a zero id has already returned above.
        if (orgId != 0L) {
            parameter.setCustomParam("useorg", orgId);
        }
        parameter.setCloseCallBack(new CloseCallBack(plugin, "newentry_period"));
        // 处理已选择数据的过滤条件，每个单据中不允许有相同的周期
        Set<Long> periodEntryIdList = view.getModel().getEntryEntity("periodentry").stream()
                .map(dy -> dy.getLong("periodnumber.id")).collect(Collectors.toSet());
        List<QFilter> qFilters = parameter.getListFilterParameter().getQFilters();
        // Excludes periods already in the period entry, so the same period cannot be added to one
        // bill twice.
        qFilters.add(new QFilter("id", "not in", periodEntryIdList));
        view.showForm(parameter);
    }

    /**
     * 按人员结算时的必录校验
     *
     * @param pageDy         当前页面单据数据
     * @param settleType     结算类型（枚举）
     * @param errMsg         校验通过时返回的信息
     * @return 错误信息
     */
    public String byPersonOpValidate(DynamicObject pageDy, SettleTypeEnum settleType, String errMsg) {
        // Lock and unlock types are checked by lock way: by period they need a settlement period,
        // and by exact date LOCK needs an end date and UNLOCK a begin date. Every other type needs
        // a settlement period.
        if (AttSettleConstants.lockAndUnLock.contains(settleType.getSettleType())) {
            // 锁定方式
            String lockWay = pageDy.getString("lockway");
            if (LockModeEnum.BYPERIOD.getLockMode().equals(lockWay)
                    && (pageDy.get("settleperiod") == null)) {
                errMsg = AttSettleKDString.getPeriodEntryIsEmptyTips();
            } else if (LockModeEnum.BYEXACTDATE.getLockMode().equals(lockWay)) {
                if (SettleTypeEnum.LOCK == settleType && pageDy.get("lockenddate") == null) {
                    errMsg = AttSettleKDString.getLockEndDateIsEmptyTips();
                } else if (SettleTypeEnum.UNLOCK == settleType && pageDy.get("lockbegindate") == null) {
                    errMsg = AttSettleKDString.getLockBeginDateIsEmptyTips();
                }
            }
        } else {
            if (pageDy.get("settleperiod") == null) {
                errMsg = AttSettleKDString.getPeriodEntryIsEmptyTips();
            }
        }
        // Returns the incoming errMsg unchanged when every required field is present, so callers
        // pass "" and treat a non-empty result as a failure.
        return errMsg;
    }


    public Set<Long> getSettleFileVid(DynamicObject pageDy, IPageCache cache) {
        Set<Long> includeAttFileBoIds = new HashSet<>();
        Set<Long> includeAttFileVids = new HashSet<>();
        // The include-boid set is never filled in this method, so the include check in
        // getSelectAdminOrgAndExcludeAttFile has nothing to match here.
        Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> excludeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);
        //按组织加载档案
        boolean isByOrg = pageDy.getBoolean("byorg");
        if (isByOrg) {
            getSelectAdminOrgAndExcludeAttFile(pageDy, adminOrgIds, excludeAttFileBoIds, includeAttFileBoIds);
        }
        //按人加载档案
        boolean isByPerson = pageDy.getBoolean("byperson");
        if (isByPerson) {
            // Organization criteria count only when at least one non-zero organization id or an
            // excluded boid exists. This is the same test getAttFileVidByCurrentData uses to skip
            // its query.
            boolean isEmptyData = CollectionUtils.isEmpty(adminOrgIds)
                    || adminOrgIds.stream().allMatch(adminOrgId -> adminOrgId == 0);
            isEmptyData = isEmptyData && CollectionUtils.isEmpty(excludeAttFileBoIds);
            //按组织有加载条件时，从中排除按人选择的档案，避免重复
            if (!isEmptyData) {
                // When organization criteria exist, the person-chosen boids are excluded from the
                // organization query, so a file picked both ways is counted once, through its
                // chosen version.
                excludeAttFileBoIds.addAll(
                        getSelectPerson(pageDy, "boid"));
            }
            // Replaces the empty starting set with the person versions. Without by-person, the
            // result holds only organization results.
            includeAttFileVids = getSelectPerson(pageDy, "id");
        }
        includeAttFileVids.addAll(getAttFileVidByCurrentData(adminOrgIds, excludeAttFileBoIds, cache));
        return includeAttFileVids;
    }

    /**
     * 获取当前数据的档案vid集合
     *
     * @return 档案vid集合
     */
    private Set<Long> getAttFileVidByCurrentData(Set<Long> adminOrgIds, Set<Long> excludeAttFileBoIds, IPageCache cache) {
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam(false);
        boolean isEmptyData = CollectionUtils.isEmpty(adminOrgIds)
                || adminOrgIds.stream().allMatch(adminOrgId -> adminOrgId == 0);
        isEmptyData = isEmptyData && CollectionUtils.isEmpty(excludeAttFileBoIds);
        // With no usable criteria, it returns an empty set without querying and leaves the cache
        // as it is.
        if (isEmptyData) {
            return new HashSet<>();
        }
        // Organization ids are applied only when a non-zero one exists, so with exclusions alone
        // the query filters by excluded boids and not by organization.
        if (!CollectionUtils.isEmpty(adminOrgIds) && adminOrgIds.stream().anyMatch(adminOrgId -> adminOrgId != 0)) {
            attFileQueryParam.setAffiliateAdminOrgSetIds(adminOrgIds);
        }
        if (!CollectionUtils.isEmpty(excludeAttFileBoIds)) {
            attFileQueryParam.setBoDelSetIds(excludeAttFileBoIds);
        }
        getSettlePermParam(attFileQueryParam);
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        // Only files in normal attendance status with usable status "0" are returned, under the
        // settlement detail's permission settings and with the permission check on.
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        attFileQueryParam.setProperties("id, affiliateadminorg, boid");
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0"));
        Page<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance()
                .queryAttFileF7WithPerm(attFileQueryParam, 0, 1000000);
        // 缓存被管理组织和查到的档案boId，生成结算任务时使用
        Set<Long> attFileBoIdSet = attFileList.getListRecords().stream()
                .map(attFile -> attFile.getLong("boid")).collect(Collectors.toSet());
        // Stores the organizations and the boids found, which getSettleTaskReqVoBySettleDy copies
        // into the request when a cache is passed. Even the zero organization ids are written as
        // they stand.
        cache.put("affiliateadminorg", JSON.toJSONString(adminOrgIds));
        cache.put("attfile", JSON.toJSONString(attFileBoIdSet));
        return attFileList.getListRecords().stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 管理组织分录的组织变更时处理
     * @param args 值变更事件参数
     * @param view 当前页面
     */
    public static void orgClassChanged(PropertyChangedArgs args, IFormView view) {
        // Uses only the first change. The row's excluded persons belonged to the previous
        // organization, so they are cleared.
        ChangeData changeData = args.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        IDataModel dataModel = view.getModel();
        // 清空该行对应的排除人员
        dataModel.setValue("experson", null, rowIndex);
    }

    /**
     * 去除重复的档案
     * @param attFileVIds 本次选择的档案id集合
     * @param selectAttFileVids 分录中已有的排除档案id集合
     * @return 按boid去重后的档案id集合
     */
    private static Set<Object> removeDuplicateAttFile(Set<Object> attFileVIds, Set<Long> selectAttFileVids) {
        // 全部档案id集合
        Set<Object> allAttFileVid = Sets.newHashSet(attFileVIds);
        // If either set is empty, the new selection comes back unchanged, and no boid check is
        // done even among the new versions.
        if (CollectionUtils.isEmpty(selectAttFileVids) || CollectionUtils.isEmpty(attFileVIds)) {
            return attFileVIds;
        }
        allAttFileVid.addAll(selectAttFileVids);
        IAttFileQueryService attFileQueryService = AttFileQueryServiceImpl.getInstance();
        List<DynamicObject> dynamicObjects = attFileQueryService.queryAttFileByIds(WTCStringUtils.joinOnComma(new String[]{"id", "boid"}), Lists.newArrayList(allAttFileVid));
        // 档案vid对应的boid
        Map<Object, Object> vidBoIdMap = dynamicObjects.stream().collect(Collectors.toMap(item -> item.get("id"), item -> item.get("boid"), (key1, key2) -> key2));
        Set<Object> attFileBoIds = Sets.newHashSetWithExpectedSize(vidBoIdMap.size());
        Set<Object> repeatedVIds = Sets.newHashSetWithExpectedSize(vidBoIdMap.size());
        // New versions are processed first, so when a new and an existing version share a boid the
        // new one is kept. Example: new {11, 12} mapping to boids A and A, existing {13} mapping
        // to B, gives {11, 13} or {12, 13}; which of 11 and 12 survives depends on set order.
        attFileVIds.forEach(vid -> {
            if (attFileBoIds.add(vidBoIdMap.get(vid))) {
                repeatedVIds.add(vid);
            }
        });
        selectAttFileVids.forEach(vid -> {
            if (attFileBoIds.add(vidBoIdMap.get(vid))) {
                repeatedVIds.add(vid);
            }
        });
        // The name says repeated, but the set holds one version per distinct boid, including null
        // once.
        return repeatedVIds;
    }

    /**
     * 新增结算相关操作的校验
     * @param view 当前页面
     * @param args 操作事件参数
     */
    public void settleAddOpValidate(IFormView view, BeforeDoOperationEventArgs args) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Only operations in the add-operation list are checked; every other operation passes
        // through untouched.
        if (!AttSettleConstants.ADDOPLIST.contains(operateKey)) {
            return;
        }
        long orgId = (long) view.getModel().getDataEntity().getLong("org.id");
        if (0L == orgId) {
            view.showTipNotification(AttSettleKDString.getOrgIsEmptyErrorTips());
            args.setCancel(true);
            return;
        }
        // Reads the full data entity so the entry collections are present for the checks below.
        DynamicObject pageDy = view.getModel().getDataEntity(true);
        String settleWay = pageDy.getString("settlemode");

        SettleTypeEnum settleType
                = JSON.parseObject((String) view.getFormShowParameter().getCustomParam("settletype"), SettleTypeEnum.class);
        String errMsg = "";
        if (SettleModeEnum.BYPERIOD.getSettleMode().equals(settleWay)) {
            // 按期间，期间分录必录校验
            DynamicObjectCollection periodEntryDys = pageDy.getDynamicObjectCollection("periodentry");
            // By period, the entry fails when it is empty or when every row lacks a period number.
            boolean allMatch = periodEntryDys.stream()
                    .allMatch(periodEntryDy -> HRObjectUtils.isEmpty(periodEntryDy.get("periodnumber")));
            if (periodEntryDys.isEmpty() || allMatch) {
                errMsg = AttSettleKDString.getPeriodEntryIsEmptyTips();
            }
        } else if (SettleModeEnum.BYPERSON.getSettleMode().equals(settleWay)) {
            // 按人，结算参数校验
            errMsg = byPersonOpValidate(pageDy, settleType, errMsg);
        }
        // Any non-empty message both cancels the operation and shows the tip.
        if (HRStringUtils.isNotEmpty(errMsg)) {
            args.setCancel(true);
            view.showTipNotification(errMsg);
        }
    }

    public void personF7CloseCallback(ClosedCallBackEvent closedCallBackEvent, IFormView view) {
        if (closedCallBackEvent.getReturnData() == null) return;
        // The F7 returns a list of selected rows; their primary keys are file version ids.
        List<ListSelectedRow> selectedRows = (List<ListSelectedRow>) closedCallBackEvent.getReturnData();
        Set<Object> primaryIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        EntryGrid orgEntry = view.getControl("orgentry");
        // 当前选择的管理组织分录所对应的行号
        int currentIndex = orgEntry.getSelectRows()[0];
        DynamicObject dataEntity = orgEntry.getEntryData().getDataEntitys()[currentIndex];
        DynamicObjectCollection excPersonColl = dataEntity.getDynamicObjectCollection("experson");
        Set<Long> selectAttFileVids = Sets.newHashSetWithExpectedSize(excPersonColl.size());
        if (!CollectionUtils.isEmpty(excPersonColl)) {
            selectAttFileVids = excPersonColl.stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toSet());
        }

        Set<Object> repeatedVids = removeDuplicateAttFile(primaryIds, selectAttFileVids);
        // Replaces the row's exclusion list with the merged set, so the row keeps one version per
        // person and earlier picks are not lost.
        view.getModel().setValue("experson", repeatedVids.toArray(), currentIndex);
    }

    public void newEntryOrgCloseCallBack(ClosedCallBackEvent event, IFormView view) {
        Object returnData = event.getReturnData();
        TableValueSetter tableValueSetter;

        if (returnData != null) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            // Every selected organization becomes a new row typed as an HR admin organization,
            // with the selected key as its organization.
            tableValueSetter = new TableValueSetter("orgtype", "orgclass");
            for (ListSelectedRow selectedRow : selectedRows) {
                tableValueSetter.addRow(new Object[]{"haos_adminorghr", selectedRow.getPrimaryKeyValue()});
            }
            AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
            // Rows are created between beginInit and endInit, so change events do not fire for
            // each row; updateView then redraws the grid.
            model.beginInit();
            model.batchCreateNewEntryRow("orgentry", tableValueSetter);
            model.endInit();
            view.updateView("orgentry");
        }
    }

    public String getSettleModeStr(String settletype, String settlemode) {
        String name = "";
        // Each type code from "1" to "6" picks a by-period label and a by-person label. An unknown
        // type or mode returns an empty string.
        switch (settletype) {
            case "1":
                name = packageName(name, settlemode, ResManager.loadKDString("按期间冻结", "SettleFormService_4",
                                "wtc-wtte-business", new Object[0]), ResManager.loadKDString("按人员冻结",
                        "SettleFormService_5", "wtc-wtte-business", new Object[0]));
                break;
            case "2":
                name = packageName(name, settlemode, ResManager.loadKDString("按期间解冻", "SettleFormService_6",
                                "wtc-wtte-business", new Object[0]), ResManager.loadKDString("按人员解冻",
                        "SettleFormService_7", "wtc-wtte-business", new Object[0]));
                break;
            case "3":
                name = packageName(name, settlemode, ResManager.loadKDString("按期间封存", "SettleFormService_8",
                                "wtc-wtte-business", new Object[0]), ResManager.loadKDString("按人员封存",
                        "SettleFormService_9", "wtc-wtte-business", new Object[0]));
                break;
            case "4":
                name = packageName(name, settlemode, ResManager.loadKDString("按期间解封", "SettleFormService_10",
                                "wtc-wtte-business", new Object[0]), ResManager.loadKDString("按人员解封",
                        "SettleFormService_11", "wtc-wtte-business", new Object[0]));
                break;
            case "5":
                name = packageName(name, settlemode, ResManager.loadKDString("按期间锁定", "SettleFormService_12",
                                "wtc-wtte-business", new Object[0]), ResManager.loadKDString("按人员锁定",
                        "SettleFormService_13", "wtc-wtte-business", new Object[0]));
                break;
            case "6":
                name = packageName(name, settlemode, ResManager.loadKDString("按期间解锁", "SettleFormService_14",
                                "wtc-wtte-business", new Object[0]), ResManager.loadKDString("按人员解锁",
                        "SettleFormService_15", "wtc-wtte-business", new Object[0]));
                break;
            default:
                break;
        }

        return name;
    }

    private String packageName(String name, String settlemode, String name1, String name2) {
        // Picks the first label for by-period mode and the second for by-person; any other mode
        // returns the incoming name unchanged.
        if (HRStringUtils.equals(settlemode, SettleModeEnum.BYPERIOD.getSettleMode())) {
            name = name1;
        } else if (HRStringUtils.equals(settlemode, SettleModeEnum.BYPERSON.getSettleMode())) {
            name = name2;
        }
        return name;
    }

    public void settleTaskEndCloseBack(IPageCache pageCache, IFormView view, IFormPlugin plugin, boolean isList) {
        // A cached error message takes priority: it is shown and nothing else happens.
        String errMsg = pageCache.get("errMsg");
        if (HRStringUtils.isNotEmpty(errMsg)) {
            view.showTipNotification(errMsg);
            return;
        }

        String taskIdStr = pageCache.get("taskId");
        if (HRStringUtils.isEmpty(taskIdStr)) {
            return;
        }
        // Without a cached task id it returns quietly; a cached value must parse as a long.
        long taskId = Long.parseLong(taskIdStr);
        HRBaseServiceHelper settleHRBaseServiceHelper = new HRBaseServiceHelper("wtte_settletask");
        // The task counts as ended when terminated, all finished, partially finished or all
        // failed. Only then is a modal result page opened, with close action "showdetailcallback".
        String[] taskStatusArr = {WTCTaskStatus.TERMINATED.code, WTCTaskStatus.ALL_FINISHED.code,
                WTCTaskStatus.PARTIALLY_FINISHED.code, WTCTaskStatus.ALL_ERROR.code};
        QFilter qFilter = new QFilter("taskstatus", "in", taskStatusArr);
        qFilter.and(new QFilter("id", "=", taskId));
        DynamicObject settleTaskDy = settleHRBaseServiceHelper.queryOne("id", new QFilter[]{qFilter});
        // 结算任务已结束时，弹出结算结果
        if (settleTaskDy != null) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("wtte_settleresultinfo");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "showdetailcallback"));
            formShowParameter.setCustomParam("taskId", taskId);
            formShowParameter.setShowTitle(false);
            view.showForm(formShowParameter);
            // 任务未结束时，列表刷新，其他页面关闭
        } else {
            // While the task is still going, a list view is refreshed and any other view is
            // closed.
            if (isList) {
                ((IListView) view).refresh();
            } else {
                view.close();
            }
        }
    }

    /**
     * 校验档案集合非空，并将档案存入缓存
     *
     * @param fileVidSet 档案vid集合
     * @param view 当前页面
     * @param cache 页面缓存
     * @param fileVidMap 分组的档案vid，按档案vid集合过滤后缓存
     */
    public boolean concurrentProcessingVerification(Set<Long> fileVidSet, IFormView view, IPageCache cache,
                                                    Map<Long, Set<Long>> fileVidMap) {
        // The caller must pass a non-null set; when it is empty, the no-permitted-file error is
        // shown and false is returned with the cache unchanged.
        if (fileVidSet.isEmpty()) {
            view.showErrorNotification(AttSettleKDString.getNoErrorFileWithAuthErrorTips());
            return false;
        }

        //只保留档案vid集合中存在的档案，再存入缓存
        if (fileVidMap != null && fileVidMap.size() > 0) {
            // The caller's grouped sets are changed in place: each keeps only versions present in
            // fileVidSet. Example: set {1, 2} and map {10: {1, 3}} give {10: {1}}. The map is
            // cached instead of the set.
            for (Map.Entry<Long, Set<Long>> mapEntry : fileVidMap.entrySet()) {
                Set<Long> values = mapEntry.getValue();
                values.removeIf(value -> !fileVidSet.contains(value));
                fileVidMap.put(mapEntry.getKey(), values);
            }
            cache.put("attfileid", JSON.toJSONString(fileVidMap));
        } else {
            cache.put("attfileid", JSON.toJSONString(fileVidSet));
        }
        return true;
    }

    // 解除档案boId的锁定
    public void removeFileBoIdInRedis(List<Long> fileBoIdList) {
        // Copies the list into a set before passing it on, so duplicate boids are sent once.
        AttFileSyncService.getInstance().unLockFileBoIds(new HashSet<>(fileBoIdList));
    }

    // 设置结算查询档案所需的权限参数
    public void getSettlePermParam(AttFileF7QueryParam param) {
        // Uses the same field, app and form as the organization permission set in attFileBeforeB7,
        // so file queries and the person F7 apply the same permission scope.
        param.setPermField("attfile");
        param.setAppId("wtte");
        param.setFormId("wtte_settletaskdetail");
    }

}
