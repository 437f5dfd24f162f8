/*
 * Builds quota calculation task requests: two methods draw a version number from the coding rule
 * of a new blank calculation entity. getEvaluateRequest packs a version together with dates,
 * description, source code, trial flag and person details into one task request.
 */
package kd.wtc.wtte.business.qt.task;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSource;

/**
 * @description: 定额核算任务辅助类
 */
public class QtTaskHelper {

    /**
     * 获取定额核算版本
     *
     * @return 定额核算版本
     */
    public static String getTaskVersion() {
        // Generates a number from the coding rule of wtte_qtcalculate, passing a new empty object
        // of that entity as the rule's data context.
        return CodeRuleServiceHelper.getNumber("wtte_qtcalculate",BusinessDataServiceHelper.newDynamicObject("wtte_qtcalculate") , null);
    }

    /**
     * 获取扣减定额核算版本
     *
     * @return 扣减定额核算版本
     */
    public static String getDeductTaskVersion() {
        // Same steps as getTaskVersion, but against the wtte_qtdccalculate entity instead.
        return CodeRuleServiceHelper.getNumber("wtte_qtdccalculate",BusinessDataServiceHelper.newDynamicObject("wtte_qtdccalculate") , null);
    }


    /**
     * Builds a request in the wtte_qttie category; source must not be null because its code is
     * read.
     */
    public static WTCTaskRequestStd getEvaluateRequest(Date expectStartDate, Date expectEndDate, String taskVersion,
                                                       String desc, WTCSource source, boolean trail, List<Map<String, Object>> personInfoList) {

        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setVersion(taskVersion);
        request.setCategory("wtte_qttie");
        // The creator is the user of the current request context, so this must run inside a
        // request.
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setDesc(desc); // 任务描述
        request.setSource(source.getCode());
        request.setTrial(trail);
        request.setStartDate(expectStartDate);
        request.setEndDate(expectEndDate);
        request.setDetail(personInfoList);

        return request;
    }
}
