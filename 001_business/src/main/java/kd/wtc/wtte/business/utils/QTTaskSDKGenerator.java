/*
 * Validates a request and starts a QT task through the parent timed task, either from a direct
 * call to genAndStartTask or from the argument map handled in beforeGenTask. Both routes go
 * through init. init checks the request, resolves it into instance fields (org, mode, period
 * dates, plan ids, step flag, description, archive versions and type ids), and returns an error
 * response or null. The overridden hooks (fillParamMap, fillQTTypeIdList, getExpectStartDate,
 * getExpectEndDate, getAccountFileBoNewestVersion) only read those fields back, so init must have
 * succeeded before the parent calls them.
 */
package kd.wtc.wtte.business.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.common.util.MapBuilder;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.business.timedtask.QtTieTimingTask;
import kd.wtc.wtte.common.enums.qt.QTTaskErrorInfo;

public class QTTaskSDKGenerator extends QtTieTimingTask {

    /**
     * Set to true only by genAndStartTask; it makes beforeGenTask return at once, because init has
     * already filled the fields for that instance.
     */
    private boolean fromMethodCall = false;
    /**
     * Zero means no org was given; getAttOrgId then uses the parent's lookup with the context org
     * unchanged.
     */
    private long orgId;
    private String genMode;
    private Date calStartDate;
    private Date calEndDate;
    private long qtTiePlanId;
    private long tiePlanId;
    private boolean saveStep;
    private String desc;
    /**
     * Resolved once in init from the requested bo ids, and returned as is by
     * getAccountFileBoNewestVersion whatever dates the parent passes.
     */
    private List<DynamicObject> attFileBoNewestVersionList;
    /**
     * Filled by initQTType with loaded types whose gentype is "A"; dyTypeIds gets those with "B".
     * Because the query also filters on genMode, a run fills only the set that matches its mode.
     */
    private final Set<Long> fixTypeIds = new HashSet<>(16);
    private final Set<Long> dyTypeIds = new HashSet<>(16);

    /**
     * Checks run in a fixed order and the first failure returns its error; fields assigned before
     * that failure keep their values, and a zero org id is simply not stored.
     */
    private QTTaskStartRes init(QTTaskStartReq req) {
        if (req.getOrgId() != 0) {
            this.orgId = req.getOrgId();
        }
        if (WTCStringUtils.isEmpty(req.getGenMode())) {
            return error(QTTaskErrorInfo.GEN_MODE_LACK);
        }
        if (!"A".equals(req.getGenMode()) && !"B".equals(req.getGenMode())) {
            return error(QTTaskErrorInfo.GEN_MODE_FORMAT);
        }
        this.genMode = req.getGenMode();

        if (WTCStringUtils.isEmpty(req.getCalPeriod())) {
            return error(QTTaskErrorInfo.CAL_PERIOD_LACK);
        }
        // Mode A needs four digits such as "2024" and mode B needs "yyyy-MM" such as "2024-03".
        // Any other pairing, e.g. mode A with "2024-03", returns CAL_PERIOD_FORMAT.
        if ("A".equals(req.getGenMode()) && matchYYYY(req.getCalPeriod())) {
            this.calStartDate = WTCDateUtils.str2Date(req.getCalPeriod(), "yyyy");
        } else if ("B".equals(req.getGenMode()) && matchYYYYMM(req.getCalPeriod())) {
            this.calStartDate = WTCDateUtils.str2Date(req.getCalPeriod(), "yyyy-MM");
        } else {
            return error(QTTaskErrorInfo.CAL_PERIOD_FORMAT);
        }
        // Both modes derive the end date with the same getEndDayOfYear call on the start date.
        this.calEndDate = WTCDateUtils.getEndDayOfYear(calStartDate);

        HRBaseServiceHelper planDao = new HRBaseServiceHelper("wtp_accountplan");

        // Zero counts as missing and is rejected, but a nonzero id absent from wtp_accountplan is
        // silently replaced by the default plan id instead of failing.
        if (req.getQtTiePlanId() == 0) {
            return error(QTTaskErrorInfo.QT_TIE_PLAN_ID_LACK);
        }
        if (planDao.isExists(new QFilter("id", "=", req.getQtTiePlanId()))) {
            this.qtTiePlanId = req.getQtTiePlanId();
        } else {
            this.qtTiePlanId = AccountPlanUtil.queryQuotaDefaultPlanId();
        }

        // Same rule as the plan above: zero is rejected, and an unknown id falls back to the
        // default tie plan id from the system parameters.
        if (req.getTiePlanId() == 0) {
            return error(QTTaskErrorInfo.TIE_PLAN_ID_LACK);
        }
        if (planDao.isExists(new QFilter("id", "=", req.getTiePlanId()))) {
            this.tiePlanId = req.getTiePlanId();
        } else {
            this.tiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        }

        this.saveStep = req.isSaveStep();
        this.desc = req.getDesc();
        // Descriptions longer than 200 characters keep only their first 200; null passes through
        // unchanged.
        if (this.desc != null && this.desc.length() > 200) {
            this.desc = this.desc.substring(0, 200);
        }

        if (WTCCollections.isEmpty(req.getAttFileBoIds())) {
            return error(QTTaskErrorInfo.ATT_FILE_BO_ID_LACK);
        }
        // An empty result means none of the given bo ids resolved to an archive version.
        this.attFileBoNewestVersionList = TieTaskHelper.getAttFileBoNewestVersionList(req.getAttFileBoIds());
        if (WTCCollections.isEmpty(this.attFileBoNewestVersionList)) {
            return error(QTTaskErrorInfo.ATT_FILE_BO_ID_NOT_FOUND);
        }

        if (WTCCollections.isEmpty(req.getQtTypeIds())) {
            return error(QTTaskErrorInfo.QT_TYPE_ID_LACK);
        }
        // False when no type both has one of the given ids and has gentype equal to the chosen
        // mode.
        boolean existQtType = initQTType(req.getQtTypeIds());
        if (!existQtType) {
            return error(QTTaskErrorInfo.QT_TYPE_ID_NOT_MATCH);
        }
        // Null is the success signal that both callers test for.
        return null;
    }

    /**
     * On an init error the error response is returned without starting anything. Otherwise the
     * normalized step flag and description go into the argument map for executeRetTaskId under the
     * current request context, and the returned id is wrapped in a success response.
     */
    public static QTTaskStartRes genAndStartTask(QTTaskStartReq req) {
        QTTaskSDKGenerator generator = new QTTaskSDKGenerator();
        generator.fromMethodCall = true;
        QTTaskStartRes errRes = generator.init(req);
        if (errRes != null) {
            return errRes;
        }
        // Keys match the ones beforeGenTask writes back, so both routes hand the parent the same
        // argument shape.
        Map<String, Object> argMap = MapBuilder.newInstance("savestep", generator.saveStep).setAttribute("desc", generator.desc).toMap();
        long taskId = generator.executeRetTaskId(RequestContext.get(), argMap);

        QTTaskStartRes res = new QTTaskStartRes();
        res.setSuccess(true);
        res.setTaskId(taskId);
        return res;
    }


    /**
     * Map route. org, qtTiePlan and tiePlan arrive as JSON strings whose "id" is read; genType,
     * calPeriod and desc are plain strings; attFileBoIds and qtTypeIds are comma-separated ids.
     * All of them go through init, whose error message is thrown as a KDBizException.
     */
    @Override
    protected void beforeGenTask(RequestContext requestContext, Map<String, Object> map) {
        if (fromMethodCall) {
            // 通过方法调用时已完成初始化，无需再处理
            return;
        }

        QTTaskStartReq req = new QTTaskStartReq();

        String tmpOrgId = (String) map.get("org");
        if (WTCStringUtils.isNotEmpty(tmpOrgId)) {
            JSONObject orgJson = JSON.parseObject(tmpOrgId);
            if (orgJson.containsKey("id")) {
                req.setOrgId(orgJson.getLong("id"));
            }
        }

        req.setGenMode((String) map.get("genType"));
        req.setCalPeriod((String) map.get("calPeriod"));

        String tmpQtTiePlanId = (String) map.get("qtTiePlan");
        if (WTCStringUtils.isNotEmpty(tmpQtTiePlanId)) {
            JSONObject qtTiePlanJson = JSON.parseObject(tmpQtTiePlanId);
            if (qtTiePlanJson != null && qtTiePlanJson.containsKey("id")) {
                req.setQtTiePlanId(qtTiePlanJson.getLong("id"));
            }
        }

        String tmpTiePlanId = (String) map.get("tiePlan");
        if (WTCStringUtils.isNotEmpty(tmpTiePlanId)) {
            JSONObject tiePlanJson = JSON.parseObject(tmpTiePlanId);
            if (tiePlanJson != null && tiePlanJson.containsKey("id")) {
                req.setTiePlanId(tiePlanJson.getLong("id"));
            }
        }

        Object tmpSaveStep = map.get("savestep");
        // savestep is the only value checked before init; missing it throws right away.
        if (tmpSaveStep == null) {
            throw new KDBizException(ResManager.loadKDString("存储核算步骤不能为空。", "QTTaskSDKGenerator_0", "wtc-wtte-business",
                    new Object[0]));
        }
        // Boolean.parseBoolean yields true only for "true" in any case; every other value becomes
        // false.
        req.setSaveStep(Boolean.parseBoolean(tmpSaveStep.toString()));
        req.setDesc((String) map.get("desc"));

        String tmpAttFileBoIds = (String) map.get("attFileBoIds");
        if (WTCStringUtils.isNotEmpty(tmpAttFileBoIds)) {
            // For example "101,102,101" becomes {101, 102}. An empty piece, as in "101,,102",
            // makes Long.parseLong throw NumberFormatException before init runs.
            Set<Long> attFileBoIds = Arrays.stream(tmpAttFileBoIds.split(","))
                    .map(Long::parseLong)
                    .collect(Collectors.toSet());
            req.setAttFileBoIds(attFileBoIds);
        }

        String tmpQtTypeIds = (String) map.get("qtTypeIds");
        if (WTCStringUtils.isNotEmpty(tmpQtTypeIds)) {
            Set<Long> argQtTypeIdSet
                    = Arrays.stream(tmpQtTypeIds.split(","))
                    .map(Long::parseLong).collect(Collectors.toSet());
            req.setQtTypeIds(argQtTypeIdSet);
        }

        // After init succeeds the map entries are overwritten with the parsed step flag and the
        // truncated description, which the parent then reads.
        QTTaskStartRes errInfo = init(req);
        if (errInfo != null) {
            throw new KDBizException(errInfo.getErrMsg());
        }

        // 增加保存步骤数据传递
        map.put("savestep", saveStep);

        // 增加日志备注数据传递
        map.put("desc", this.desc);
    }

    /**
     * When an org id was given, the context org is switched to it only for the parent's lookup and
     * then set back to the previous value, so later code sees the original org.
     */
    @Override
    protected long getAttOrgId() {
        if (orgId != 0) {
            long oldOrgId = RequestContext.get().getOrgId();
            RequestContext.get().setOrgId(orgId);
            long retOrgId = super.getAttOrgId();
            RequestContext.get().setOrgId(oldOrgId);
            return retOrgId;
        }
        return super.getAttOrgId();
    }

    /**
     * Ids that do not exist or have another gentype are dropped silently. The result is true if at
     * least one requested type survives the id and mode filter.
     */
    private boolean initQTType(Set<Long> argQtTypeIdSet) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_qttype");
        QFilter filter = new QFilter("id", "in", argQtTypeIdSet)
                .and("gentype", "=", genMode);
        DynamicObject[] qtTypeArr = serviceHelper.loadDynamicObjectArray(filter.toArray());
        for (DynamicObject qtType : qtTypeArr) {
            String genType = qtType.getString("gentype");
            if ("A".equals(genType)) {
                this.fixTypeIds.add(qtType.getLong("id"));
            } else if ("B".equals(genType)) {
                this.dyTypeIds.add(qtType.getLong("id"));
            }
        }
        return WTCCollections.isNotEmpty(this.fixTypeIds) || WTCCollections.isNotEmpty(this.dyTypeIds);
    }

    /**
     * The resolved tie plan goes under "tiePlanId" and the QT tie plan under "planId", after any
     * fallback to defaults made in init.
     */
    @Override
    protected void fillParamMap(Map<String, Object> paramMap) {
        paramMap.put("tiePlanId", tiePlanId);
        paramMap.put("planId", qtTiePlanId);
    }

    /**
     * attOrgId and qtTypeNumbers are ignored; the type ids come only from the sets built in
     * initQTType.
     */
    @Override
    protected void fillQTTypeIdList(long attOrgId, String qtTypeNumbers, List<Long> qtTypeIds, List<Long> dyQtTypeIds) {
        qtTypeIds.addAll(this.fixTypeIds);
        dyQtTypeIds.addAll(this.dyTypeIds);
    }

    @Override
    protected Date getExpectStartDate() {
        return this.calStartDate;
    }

    @Override
    protected Date getExpectEndDate() {
        return this.calEndDate;
    }

    /**
     * The dates are ignored; the versions resolved in init are returned unfiltered.
     */
    @Override
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        return this.attFileBoNewestVersionList;
    }

    /**
     * Failure responses always carry task id 0 plus the enum's code and its localized message.
     */
    private static QTTaskStartRes error(QTTaskErrorInfo errorInfo) {
        QTTaskStartRes res = new QTTaskStartRes();
        res.setSuccess(false);
        res.setTaskId(0L);
        res.setErrCode(errorInfo.errorCode);
        res.setErrMsg(errorInfo.desc.loadKDString());
        return res;
    }

    /**
     * Accepts exactly four ASCII digits; no year range is checked, so "0000" passes.
     */
    private static boolean matchYYYY(String str) {
        if (str.length() != 4) {
            return false;
        }
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires length 7 with a '-' at index 4 and digits elsewhere, then checks the month.
     * "2024-07" gives 7 and passes, while "2024-00" and "2024-13" fail the 1 to 12 range.
     */
    private static boolean matchYYYYMM(String str) {
        if (str.length() != 7) {
            return false;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (i != 4) {
                if (c < '0' || c > '9') {
                    return false;
                }
            } else {
                if (c != '-') {
                    return false;
                }
            }
        }
        // Indices 5 and 6 are already known to be digits, so each subtraction yields 0 to 9.
        int i = (chars[5] - '0') * 10 + (chars[6] - '0');
        return i >= 1 && i <= 12;
    }
}
