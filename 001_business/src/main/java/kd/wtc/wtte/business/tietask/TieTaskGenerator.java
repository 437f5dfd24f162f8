/*
 * Turns scheduler parameters, or a ready request, into a timing-task generation run that is
 * limited to an explicit list of attendance file ids. The map entry parses raw strings into a
 * request. execute(TieTaskReq) copies that request into the instance fields paramMap and
 * attFileBoIds through init, then passes paramMap to the inherited executeRetTaskId. The overrides
 * beforeGenTask and getAccountFileBoNewestVersion read attFileBoIds, so init must run before them.
 * Both fields are overwritten on every call.
 */
package kd.wtc.wtte.business.tietask;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.sdk.wtc.wtte.business.tietask.TieTaskReq;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.tietask.enums.TieTaskErrorCode;
import kd.wtc.wtte.business.tietask.model.TieTaskRespImpl;

public class TieTaskGenerator extends AbsTieTimingTask {

    /**
     * Typed copy of the request (Long ids, Boolean, Date values) under the same keys the scheduler
     * uses; rebuilt by init on every run.
     */
    private Map<String, Object> paramMap;
    private List<Long> attFileBoIds;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // Null or empty params end the run quietly, with no error.
        if (!WTCCollections.isNotEmpty(params)) {
            return;
        }
        // Every failure, including a false status turned into KDBizException, reaches the caller
        // wrapped in WTCException.
        try {
            TieTaskReq tieTaskReq = buildReqParam(params);
            TieTaskResp tieTaskResp = execute(tieTaskReq);
            if (!tieTaskResp.getStatus()) {
                throw new KDBizException(((TieTaskRespImpl) tieTaskResp).getErrorMsg());
            }
        } catch (Exception e) {
            throw new WTCException(e);
        }
    }

    /**
     * Only attFileBoIds is required, because a missing key makes toString throw. planId and org
     * arrive as JSON objects read through their id field, so {"id":"123"} gives 123. Dates must
     * match yyyy-MM-dd or ParseException is thrown.
     */
    private TieTaskReq buildReqParam(Map<String, Object> params) throws ParseException {
        TieTaskReq req = new TieTaskReq();
        req.setAttFileBoIds(JSONObject.parseArray(params.get("attFileBoIds").toString(), Long.class));
        Object taskDesc = params.get("taskdesc");
        if (null != taskDesc && WTCStringUtils.isNotEmpty(taskDesc.toString())) {
            req.setDesc(taskDesc.toString());
        }
        Object planIdInfo = params.get("planId");
        if (null != planIdInfo && WTCStringUtils.isNotEmpty(planIdInfo.toString())) {
            Map<String, Object> planObj = JSONObject.parseObject(planIdInfo.toString(), Map.class);
            if (null != planObj && null != planObj.get("id")) {
                req.setTiePlanId(Long.parseLong(planObj.get("id").toString()));
            }
        }
        Object orgIdInfo = params.get("org");
        if (null != orgIdInfo && WTCStringUtils.isNotEmpty(orgIdInfo.toString())) {
            Map<String, Object> orgIdMap = JSONObject.parseObject(orgIdInfo.toString(), Map.class);
            if (null != orgIdMap && null != orgIdMap.get("id")) {
                req.setOrg(Long.parseLong(orgIdMap.get("id").toString()));
            }
        }
        Object saveStep = params.get("saveStep");
        if (null != saveStep && WTCStringUtils.isNotEmpty(saveStep.toString())) {
            // Any text other than "true" (case-insensitive) yields false.
            req.setSaveStep(Boolean.parseBoolean(saveStep.toString()));
        }
        Object startDate = params.get("startdate");
        if (null != startDate && WTCStringUtils.isNotEmpty(startDate.toString())) {
            req.setExpectStartDate(WTCDateUtils.parseDate(startDate.toString(), "yyyy-MM-dd"));
        }
        Object endDate = params.get("enddate");
        if (null != endDate && WTCStringUtils.isNotEmpty(endDate.toString())) {
            req.setExpectEndDate(WTCDateUtils.parseDate(endDate.toString(), "yyyy-MM-dd"));
        }
        return req;
    }

    private void init(TieTaskReq tieTaskReq) {
        paramMap = Maps.newHashMapWithExpectedSize(16);
        paramMap.put("planId", tieTaskReq.getTiePlanId());
        paramMap.put("saveStep", tieTaskReq.isSaveStep());
        String desc = tieTaskReq.getDesc();
        // Descriptions longer than 200 characters keep only the first 200.
        if(WTCStringUtils.isNotEmpty(desc) && desc.length() > 200){
            desc = desc.substring(0, 200);
        }
        paramMap.put("taskdesc", desc);
        paramMap.put("org", tieTaskReq.getOrg());
        paramMap.put("startdate", tieTaskReq.getExpectStartDate());
        paramMap.put("enddate", tieTaskReq.getExpectEndDate());
        attFileBoIds = tieTaskReq.getAttFileBoIds();
    }

    /**
     * Never throws: any exception is logged and mapped to ERROR_CODE_007.
     */
    public TieTaskResp execute(TieTaskReq req) {
        try {
            init(req);
            TieTaskResp tieTaskResp = super.executeRetTaskId(RequestContext.get(), paramMap);
            log.info("TieTaskGenerator_execute_result_{}",tieTaskResp);
            return tieTaskResp;
        } catch (Exception e) {
            log.warn("TieTaskGenerator.execute.error", e);
            return new TieTaskRespImpl(TieTaskErrorCode.ERROR_CODE_007);
        }
    }


    @Override
    protected TieTaskResp beforeGenTask(RequestContext requestContext, Map<String, Object> map) {
        Date expectEndDate = getExpectEndDate(map);
        if (null == expectEndDate) {
            return new TieTaskRespImpl(TieTaskErrorCode.ERROR_CODE_001);
        }
        Long planId = (Long) map.get("planId");
        if (null == planId || 0 == planId) {
            return new TieTaskRespImpl(TieTaskErrorCode.ERROR_CODE_002);
        }
        if (WTCCollections.isEmpty(attFileBoIds)) {
            return new TieTaskRespImpl(TieTaskErrorCode.ERROR_CODE_004);
        }
        //开始日期为空时不校验日期先后
        Date expectStartDate = getExpectStartDate(map);
        // Equal start and end dates pass, so a single-day range is allowed.
        if (null != expectStartDate && expectStartDate.getTime() > expectEndDate.getTime()) {
            return new TieTaskRespImpl(TieTaskErrorCode.ERROR_CODE_005);
        }
        return super.beforeGenTask(requestContext, map);
    }

    @Override
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        //查询外部传入的档案的最新版本
        if (WTCCollections.isEmpty(attFileBoIds)) {
            return Collections.emptyList();
        }
        // Copying into a HashSet drops duplicate ids before the lookup.
        return TieTaskHelper.getAttFileBoNewestVersionList(new HashSet<Long>(attFileBoIds));
    }

    @Override
    protected String getClassName() {
        return this.getClass().getName();
    }

    @Override
    protected Boolean getCheckAuth(Map<String, Object> paramMap) {
        // Reports the permission check as passed, whatever paramMap holds.
        return Boolean.TRUE;
    }
}
