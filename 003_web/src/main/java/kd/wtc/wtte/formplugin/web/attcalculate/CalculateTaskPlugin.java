/*
 * Drives the attendance-calculation task form: it picks the people to calculate, checks the
 * selection and starts the background calculation. The page cache carries the shared state. "ids"
 * holds the chosen attendance-file ids, "boids" their business ids and "personMap" the person
 * details. "subPageId" names the embedded person list in "personflex", and "calsuccess" marks a
 * finished run. Files are added through the "attfile" F7, whose "add" close callback merges the
 * picks into the cache and redraws the list. The "calculate" operation is validated in
 * beforeDoOperation and only starts the task in afterDoOperation once it succeeds. The task's
 * "taskCallBack" makes closing the form refresh the parent view.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public class CalculateTaskPlugin extends HRDataBaseEdit implements ClickListener, IAttCalculateConstants,
        BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(CalculateTaskPlugin.class);
    private static final int NINETY = 90;
    private static final String FILE_PLAN_ID = "planid";
    private static final String FILE_ACCOUNTTYPE = "accounttype";
    /**
     * Used by beforeF7Select, which limits the plan F7 to plans whose accounttype contains this
     * value, through a "%A%" like filter.
     */
    String ACCOUNT_TYPE_A = "A";

    /**
     * Hooks the toolbar and both F7 fields to this plugin. The "attfile" control is only hooked
     * when the form actually has it.
     */
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addItemClickListeners(new String[]{"toolbarap"});
        BasedataEdit planId = (BasedataEdit) this.getView().getControl(FILE_PLAN_ID);
        planId.addBeforeF7SelectListener(this);
        BasedataEdit attFileEdit = (BasedataEdit) this.getControl("attfile");
        if (attFileEdit != null) {
            attFileEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Only an org change matters here: it resets the plan to the default plan each time, dropping
     * any plan picked for the previous org.
     */
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        if ("org".equals(name)) {
            this.getView().getModel().setValue(FILE_PLAN_ID, AccountPlanUtil.queryDefaultPlanId());
        }
    }

    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        initTaskPageData();
    }

    /**
     * Dispatches on the operation key. "add" needs an end date first because the attfile F7's date
     * scope is built from it. Clicking the control opens that F7, which is then filtered in
     * beforeF7Select and returns through the "add" close callback.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operateKey, "add")) {
            Date endDate = this.getModel().getDataEntity().getDate("enddate");
            if (endDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("未填写“核算结束日期”，请先填写。",
                        "CalculateTaskPlugin_0", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            BasedataEdit attFile = (BasedataEdit) this.getView().getControl("attfile");
            attFile.click();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "delete")) {
            deleteCalPersons();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "calculate")) {
            Set<Long> idSet = this.getCache().get("ids", Set.class);
            // A cached set holding only 0L counts the same as an empty or missing set. For
            // example, {0} gives true, while {0, 5} gives false.
            boolean leastOne = CollectionUtils.isEmpty(idSet) || (idSet.size() == 1 && idSet.contains(0L));
            TargetCondition targetconditionap = (TargetCondition) this.getView().getControl("targetconditionap");
            String configJson = targetconditionap.getValue();
            // Cancels only when there are no chosen people and no condition control value at all.
            // Each remaining case, where a condition exists, is checked below.
            if (leastOne && configJson == null) {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "“批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。", "CalculateTaskPlugin_2",
                        "wtc-wtte-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            if (configJson != null && !HRStringUtils.isEmpty(configJson)) {
                // 校验条件配置
                Map<String, Object> checkRes = JudgeConditionService.checkConfigJson(configJson);
                // The check result reports failure under the key "isSucess" as Boolean.FALSE, with
                // the text to show under "errorMsg".
                if (checkRes.get("isSucess") == Boolean.FALSE) {
                    this.getView().showErrorNotification(String.valueOf(checkRes.get("errorMsg")));
                    args.setCancel(true);
                    return;
                }
                // 判断是否选择“等于/...的下级“
                if (configJson.contains("is_or_isSub")) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "暂不支持“等于/...的下级“，请选择其他选项。", "CalculateTaskPlugin_6",
                            "wtc-wtte-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                RuleConditionInfo accessDto = null;
                try {
                    accessDto = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);
                } catch (Exception e) {
                    LOGGER.error("无法解析数据源配置表达式:%s", e.getMessage());
                    return;
                }
                // 判断条件是否为空
                if (accessDto.getConditionList().size() == 0 && leastOne) {
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "“批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。", "CalculateTaskPlugin_2",
                            "wtc-wtte-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }

        }
    }

    /**
     * Handles two returns. "add" comes from the attfile F7 set up in beforeF7Select, and
     * "taskCallBack" comes from the progress form opened in startTask.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // 回调添加人员
        if (HRStringUtils.equals(actionId, "add")) {
            Object returnData = event.getReturnData();
            if (null == returnData) {
                return;
            }
            // The F7 returns the selected attendance-file primary keys. buildPageCache merges them
            // into the cached ids, boids and personMap.
            Object[] attFileIds = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
            // When buildPageCache returns true, the list is not redrawn.
            if (AttCalculateService.buildPageCache(attFileIds, getCache())) {
                return;
            }
            // Re-embeds the person list under a fresh page id. The id is stored as "subPageId" so
            // deleteCalPersons can find the new list view.
            ListShowParameter evaParam = new ListShowParameter();
            this.getCache().put("subPageId", evaParam.getPageId());
            evaParam.getOpenStyle().setShowType(ShowType.InContainer);
            evaParam.getOpenStyle().setTargetKey("personflex");
            evaParam.setCustomParam("id", getCache().get("ids", Set.class));
            evaParam.setBillFormId("wtte_attfilebasequery");
            evaParam.setFormId("wtte_attfilebasequerylist");
            evaParam.setHasRight(true);
            this.getView().showForm(evaParam);
        } else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            // Records success so that beforeClosed refreshes the parent list when this form
            // closes.
            this.getCache().put("calsuccess", "true");
            TieTaskFormProcessorService.handleMsg4callback(this.getCache(), this.getView(), true);
        }
    }

    /**
     * Launches the task only after a successful "calculate" operation, so the checks in
     * beforeDoOperation have already passed.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()
                && "calculate".equals(operateKey)) {
            startTask();
        }
    }

    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Refreshes only when a calculation finished and a parent view exists. sendFormAction
        // pushes the parent's refresh to the client.
        if (HRStringUtils.equalsIgnoreCase("true", this.getCache().get("calsuccess", String.class))
                && null != this.getView().getParentView()) {
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Builds a new wrapper on each call, but every wrapper works on the same underlying page
     * cache, so values put through one are read back through another.
     */
    private HRPageCache getCache() {
        return new HRPageCache(this.getPageCache());
    }

    /**
     * Runs once for new data. It sets the org the user has permission for and the default plan,
     * then seeds the cache from any "ids" passed by the caller.
     */
    private void initTaskPageData() {
        long orgId = HRAuthService.getInstance().getUserHasPerOrgId("wtte_attcalculate", "wtte");
        this.getView().getModel().setValue("org", orgId);
        this.getView().getModel().setValue(FILE_PLAN_ID, AccountPlanUtil.queryDefaultPlanId());
        JSONArray ids = (JSONArray) this.getView().getFormShowParameter().getCustomParam("ids");
        // The JSON round trip turns the custom parameter's elements into Long. For example, a
        // JSONArray [101, 102] becomes List<Long> [101L, 102L]; a missing parameter leaves the
        // list empty or null, so the cache is not seeded.
        List<Long> idSet = JSON.parseArray(JSON.toJSONString(ids), Long.class);
        if (!CollectionUtils.isEmpty(idSet)) {
            AttCalculateService.buildPageCache(idSet.toArray(), getCache());
        }

        // The embedded list is always shown, even with no seeded ids, in which case its "id"
        // parameter is whatever the cache holds.
        ListShowParameter evaParam = new ListShowParameter();
        this.getCache().put("subPageId", evaParam.getPageId());
        evaParam.getOpenStyle().setShowType(ShowType.InContainer);
        evaParam.getOpenStyle().setTargetKey("personflex");
        evaParam.setCustomParam("id", this.getCache().get("ids", Set.class));
        evaParam.setBillFormId("wtte_attfilebasequery");
        evaParam.setFormId("wtte_attfilebasequerylist");
        evaParam.setHasRight(true);
        this.getView().showForm(evaParam);
    }

    /**
     * 从核算人员中删除选中的数据
     */
    private void deleteCalPersons() {
        // Finds the embedded list through the page id saved whenever it was last shown. If no view
        // is found, the user gets the same "select a row" tip as for an empty selection.
        IListView subView =
            (IListView)this.getView().getView(this.getCache().get("subPageId", String.class));
        if (HRObjectUtils.isEmpty(subView)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        ListSelectedRowCollection selectedRows = subView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        this.getCache().remove("delete");

        // Selected list rows carry attendance-file ids, which are removed from the cached "ids"
        // set.
        List<Long> delIdList = selectedRows.stream().map(item -> ((Long)item.getPrimaryKeyValue()))
            .collect(Collectors.toList());
        Set<Long> set = this.getCache().get("ids", Set.class);
        delIdList.forEach(id -> set.remove(id));

        // The business ids to drop are looked up from the removed file ids. This keeps "boids" in
        // step with "ids", so the F7 stops excluding those records.
        List<Long> delBoIdList = AttFileF7Utils.getAttFileAuthList(delIdList).stream()
            .map(auth -> auth.getAttFile().getBoid()).collect(Collectors.toList());
        Set<Long> setBoId = this.getCache().get("boids", Set.class);
        delBoIdList.forEach(boId -> setBoId.remove(boId));

        Map<Long, Map<String, Long>> detailMap =
            this.getCache().get("personMap", Map.class);
        // Each business id is removed from personMap both as a Long and as its String form, so the
        // entry goes whichever key type it was stored under.
        delBoIdList.forEach(id -> detailMap.remove(id));
        List<String> delStrBoIdList = delBoIdList.stream().map(id -> String.valueOf(id))
            .collect(Collectors.toList());
        delStrBoIdList.forEach(id -> detailMap.remove(id));
        // All three edited collections are written back to the page cache so later reads, such as
        // the F7 filters and the calculate parameters, see the removals.
        this.getCache().put("ids", set);
        this.getCache().put("personMap", detailMap);
        this.getCache().put("boids", setBoId);

        // 拼动态表单
        ListShowParameter evaParam = new ListShowParameter();
        this.getCache().put("subPageId", evaParam.getPageId());
        evaParam.getOpenStyle().setShowType(ShowType.InContainer);
        evaParam.getOpenStyle().setTargetKey("personflex");
        evaParam.setCustomParam("id", set);
        evaParam.setBillFormId("wtte_attfilebasequery");
        evaParam.setFormId("wtte_attfilebasequerylist");
        evaParam.setHasRight(true);
        this.getView().showForm(evaParam);
    }

    /**
     * 开始后台任务
     *
     */
    private void startTask() {
        // Collects the form values into the task parameters and opens the progress form. The date
        // checks run only when a start date is set: it may not be later than now, and the end date
        // may not be earlier than the start date.
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        Date expectStartDate = dataEntity.getDate("startdate");
        Date expectEndDate = dataEntity.getDate("enddate");
        if (expectStartDate != null) {
            if (expectStartDate.after(new Date())) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("核算开始日期不能大于今日。", "CalculateTaskPlugin_4",
                                "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            if (expectEndDate != null && expectEndDate.before(expectStartDate)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("核算结束日期不能早于核算开始日期。", "CalculateTaskPlugin_5",
                                "wtc-wtte-formplugin", new Object[0]));
                return;
            }
        }
        // dynToReqMap builds the base map from the entity, and the keys put below add to or
        // replace its entries.
        Map<String, Object> evnParams = AttCalculateService.dynToReqMap(dataEntity, 0L);
        // 条件配置
        TargetCondition targetconditionap = (TargetCondition) this.getView().getControl("targetconditionap");
        String configJson = targetconditionap.getValue();
        evnParams.put("configJson", configJson);

        evnParams.put("needQueryColumn", getNeedQueryColumn());
        // Both paths are passed to the task: the condition JSON and the explicitly chosen file
        // ids, which may be null or empty.
        evnParams.put("ids", getCache().get("ids", Set.class));
        evnParams.put("startdate", dataEntity.getDate("startdate"));
        evnParams.put("enddate", dataEntity.getDate("enddate"));
        evnParams.put("evaproperty", "2");
        evnParams.put("savestep", dataEntity.getBoolean("savestep"));
        evnParams.put("orgId", dataEntity.getLong("org.id"));
        evnParams.put("planid", dataEntity.getLong("planid.id"));
        evnParams.put("desc", dataEntity.getString("desc"));
        // The same callback goes into the parameters and to showProgress. Its action id
        // "taskCallBack" brings control back to closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        evnParams.put("closeCallBack", closeCallBack);
        evnParams.put("enterType", "addCalculate");
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
                ResManager.loadKDString("考勤核算", "AttCalculateService_0", "wtc-wtte-business",
                        new Object[0]),
                "wtte_tie", evnParams);
    }

    /**
     * Joins the attendance-file fields the task has to query into one comma-separated string,
     * starting "id,boid,attperson.id,…" and ending "…,bsed,bsled".
     */
    private String getNeedQueryColumn() {
        return WTCStringUtils.joinOnComma(new String[]{"id", "boid", "attperson.id", "atttag.id",
            "empposorgrel.id", "empposorgrel.position.id", "empposorgrel.job.id",
            "cmpemp.managingscope.id", "empposorgrel.company.id", "empposorgrel.adminorg.id",
            "attperson.agreedlocation.id", "org.id", "affiliateadminorg.id", "empgroup.id",
            "dependency.id", "dependencytype.id", "workplace.id", "atttag.attendstatus", "bsed",
            "bsled"});
    }

    /**
     * Converts attendance-file entities into AttFileAuth objects in two passes: entity to
     * AttFileInfo, then AttFileInfo to AttFileAuth. Each auth's boid is taken from the file part,
     * and output order follows input order. A null or empty input returns an empty list.
     */
    public static List<AttFileAuth> getAttFileAuthListByDyn(List<DynamicObject> attFiles) {
        if (attFiles == null || attFiles.size() == 0) {
            return Collections.emptyList();
        }
        List<AttFileInfo> attFileInfoList = new ArrayList<>(attFiles.size());
        for (DynamicObject dynamicObject : attFiles) {
            AttFileInfo attFileInfo = new AttFileInfo();
            attFileInfo.setAssign(WTCAttFileService.getAssign(dynamicObject));
            attFileInfo.setCmpEmp(WTCAttFileService.getCmpEmp(dynamicObject));
            attFileInfo.setAttFile(WTCAttFileService.getAttFile(dynamicObject));
            attFileInfo.setComputeCheck(WTCAttFileService.getComputeCheck(dynamicObject));
            attFileInfo.setAttPerson(WTCAttFileService.getAttPerson(dynamicObject));
            attFileInfoList.add(attFileInfo);
        }
        if (attFileInfoList.size() == 0) {
            return Collections.emptyList();
        }
        List<AttFileAuth> attFileAuthList = new ArrayList<>(attFileInfoList.size());
        for (AttFileInfo attFileInfo : attFileInfoList) {
            AttFileAuth attFileAuth = new AttFileAuth();
            attFileAuth.setBoid(attFileInfo.getAttFile().getBoid());
            attFileAuth.setAttPerson(attFileInfo.getAttPerson());
            attFileAuth.setAttFile(attFileInfo.getAttFile());
            attFileAuth.setCmpEmp(attFileInfo.getCmpEmp());
            attFileAuth.setAssign(attFileInfo.getAssign());
            attFileAuth.setComputeCheck(attFileInfo.getComputeCheck());
            attFileAuthList.add(attFileAuth);
        }
        return attFileAuthList;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent env) {
        String propName = env.getProperty().getName();
        if (FILE_PLAN_ID.equals(propName)) {
            QFilter qFilter = new QFilter(FILE_ACCOUNTTYPE, "like", "%" + ACCOUNT_TYPE_A + "%");
            env.addCustomQFilter(qFilter);
        } else if ("attfile".equals(propName)) {
            Date startDate = this.getModel().getDataEntity().getDate("startdate");
            Date endDate = this.getModel().getDataEntity().getDate("enddate");
            AttFileF7DateScope dateScope =
                new AttFileF7DateScope(startDate == null ? endDate : startDate, endDate, true);
            FormShowParameter formShowParameter = env.getFormShowParameter();
            formShowParameter.setCustomParam("dateScope", JSON.toJSONString(dateScope));
            // 过滤已选定
            Set<Long> idSet = this.getCache().get("ids", Set.class);
            // Excludes files already in the task, so the same file cannot be added twice.
            QFilter qFilter = new QFilter("id", "not in", idSet);
            // 过滤已选业务ID
            Set<Long> boIdSet = this.getCache().get("boids", Set.class);
            if (null != boIdSet && !boIdSet.isEmpty()) {
                // Also excludes other records of the business objects already chosen. The clause
                // is added only when boids are cached.
                qFilter.and("boid", "not in", boIdSet);
            }
            QFilter permRuleQFilter = getPermRuleQFilter();
            // The data-rule filter is added only when the service returns one.
            if (permRuleQFilter != null) {
                qFilter.and(permRuleQFilter);
            }
            env.addCustomQFilter(qFilter);
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_tietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "add"));
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter,
                    "wtte_tietaskdetail", "wtte");
        }
    }

    /**
     * Asks the HR rule service for the current user's data rule on the "attfile" property of
     * "wtte_tietaskdetail" in app "wtte". It may return null, which beforeF7Select tolerates.
     */
    private QFilter getPermRuleQFilter() {
        IHRCSMService ihrcsmService = new HRCSMServiceImpl();
        return ihrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte", "wtte_tietaskdetail", "attfile", "47150e89000000ac", new HashMap<>(1));

    }
}
