/*
 * Narrows a QtTieTimingTask to chosen calculation dates, quota types and archived persons. The
 * settings arrive either through newTaskGenerator or startTaskWithParam, which set fromMethodCall,
 * or as string parameters read in beforeGenTask. Both routes end in init, which loads the quota
 * types, sorts them into fixed and flexible sets by gentype, and stores the dates and person ids.
 * The overridden methods return these fields to the base task. beforeGenTask also keeps a plan id
 * only when that plan's accounttype matches.
 */
package kd.wtc.wtte.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.business.timedtask.QtTieTimingTask;

/**
 * @description 周期任务通用工具类
 */
public class QTTaskGenerator extends QtTieTimingTask {

    /**
     * 是通过方法调用来生成任务的
     */
    private boolean fromMethodCall = false;

    /**
     * 计算开始日期
     */
    private Date calStartDate;

    /**
     * 计算截止日期
     */
    private Date calEndDate;

    /**
     * 固定额度类型
     */
    private final Set<Long> fixTypeIds = new HashSet<>(16);

    /**
     * 弹性额度类型
     */
    private final Set<Long> dyTypeIds = new HashSet<>(16);

    /**
     * 指定计算的归档人员集合
     */
    private Set<Long> attFileBoIds = new HashSet<>(16);

    /**
     * 指定的核算计划Id
     */
    private long tiePlanId = 0;

    /**
     * Kept only when that plan's accounttype is "C", while tiePlanId needs "A"; 0 means no plan
     * was given.
     */
    private long planId = 0;

    /**
     * 当归档人员参数为空的时候，是否计算所有归档人员数据
     */
    private boolean calAllFileWhenFileEmpty = false;

    /**
     * @description 从任务参数中读取指定的核算计划、日期范围、额度类型与归档人员
     */
    @Override
    protected void beforeGenTask(final RequestContext requestContext, final Map<String, Object> param) {
        // 请求参数
        Object planIdObj = param.get("planIdStr");
        // A missing or empty value leaves 0, and a non-numeric string makes Long.parseLong throw.
        long tmpPlanId = 0;
        if (planIdObj != null && WTCStringUtils.isNotEmpty(planIdObj.toString())) {
            tmpPlanId = Long.parseLong(planIdObj.toString());
        }

        Object tiePlanIdObj = param.get("tiePlanIdStr");
        long tmpTiePlanId = 0;
        if (tiePlanIdObj != null && WTCStringUtils.isNotEmpty(tiePlanIdObj.toString())) {
            tmpTiePlanId = Long.parseLong(tiePlanIdObj.toString());
        }

        // Zero ids are dropped so only given plans are queried, and both ids go into one query.
        List<Long> planIdList = Stream.of(tmpPlanId, tmpTiePlanId).filter(ele -> ele != 0L).collect(Collectors.toList());
        if (!planIdList.isEmpty()) {
            HRBaseServiceHelper accountPlanDao = new HRBaseServiceHelper("wtp_accountplan");
            DynamicObject[] planArr = accountPlanDao.query("id,accounttype", new QFilter("id", "in", planIdList).toArray());
            Map<Long, DynamicObject> planMap = new HashMap<>(8);
            for (DynamicObject plan : planArr) {
                planMap.put(plan.getLong("id"), plan);
            }

            // A plan id is accepted only if the plan exists and its accounttype fits. Example:
            // planIdStr "123" whose plan has accounttype "A" leaves planId at 0.
            DynamicObject plan = planMap.get(tmpPlanId);
            if (plan != null && "C".equals(plan.getString("accounttype"))) {
                this.planId = tmpPlanId;
            }

            plan = planMap.get(tmpTiePlanId);
            if (plan != null && "A".equals(plan.getString("accounttype"))) {
                this.tiePlanId = tmpTiePlanId;
            }
        }

        // When the generator was built by newTaskGenerator, init has already run, so the date,
        // type and person parameters are ignored; plan ids are still read from param.
        if (!this.fromMethodCall) {
            // 不是通过方法调用生成的任务，从param从获取参数
            // 指定的日期范围
            Date argCalStartDate = null;
            String calStartDateStr = (String) param.get("calStartDateStr");
            if (WTCStringUtils.isNotEmpty(calStartDateStr)) {
                // Dates must use the "yyyy-MM-dd" pattern.
                argCalStartDate = WTCDateUtils.str2Date(calStartDateStr, "yyyy-MM-dd");
            }

            Date argCalEndDate = null;
            String calEndDateStr = (String) param.get("calEndDateStr");
            if (WTCStringUtils.isNotEmpty(calEndDateStr)) {
                argCalEndDate = WTCDateUtils.str2Date(calEndDateStr, "yyyy-MM-dd");
            }

            // 指定的额度类型
            Set<Long> argQtTypeIdSet = new HashSet<>(0);
            String qtTypeIdListStr = (String) param.get("qtTypeIdListStr");
            if (WTCStringUtils.isNotEmpty(qtTypeIdListStr) ) {
                // Comma-separated ids, e.g. "11,12,12", give {11, 12}. An entry with spaces or an
                // empty entry makes parseLong throw.
                argQtTypeIdSet = Arrays.stream(qtTypeIdListStr.split(","))
                        .map(Long::parseLong).collect(Collectors.toSet());
            }

            // 指定的归档人员
            Set<Long> argAttFileBoIds = new HashSet<>(0);
            String attFileBoIdListStr = (String) param.get("attFileBoIdListStr");
            if (WTCStringUtils.isNotEmpty(attFileBoIdListStr) ) {
                argAttFileBoIds = Arrays.stream(attFileBoIdListStr.split(","))
                        .map(Long::parseLong).collect(Collectors.toSet());
            }

            // 归档人员为空时是否计算所有归档人员
            Object calAllPersonWhenFileEmptyStr = param.get("calAllFileWhenFileEmptyStr");
            if (calAllPersonWhenFileEmptyStr != null
                    && WTCStringUtils.isNotEmpty(calAllPersonWhenFileEmptyStr.toString())) {
                // Any value other than "true", ignoring case, gives false.
                this.calAllFileWhenFileEmpty = Boolean.parseBoolean(calAllPersonWhenFileEmptyStr.toString());
            }

            // init changes nothing if a date is missing or either set is empty. attFileBoIds then
            // stays empty, so persons are processed only if calAllFileWhenFileEmpty is true.
            init(argCalStartDate, argCalEndDate, argQtTypeIdSet, argAttFileBoIds);
        }
    }


    /**
     * @description 用于给生成任务添加参数，没有就不用实现
     */
    @Override
    protected void fillParamMap(Map<String, Object> param){
        // 如果指定了核算计划，则使用指定核算计划，否则默认处理
        // 如果计划存在，则写入任务参数，否则不用写入
        if (tiePlanId != 0) {
            // Plan ids are written to the task parameters only when beforeGenTask accepted them.
            param.put("tiePlanId", tiePlanId);
        }

        if (planId != 0) {
            param.put("planId", planId);
        }
    }

    /**
     * 填充额度类型ID集合
     * @param attOrgId
     * @param qtTypeNumbers
     * @param qtTypeIds
     * @param dyQtTypeIds
     */
    @Override
    protected void fillQTTypeIdList(long attOrgId, String qtTypeNumbers, List<Long> qtTypeIds
            , List<Long> dyQtTypeIds) {
        // 固定额度类型ID
        qtTypeIds.addAll(this.fixTypeIds);

        // 弹性额度类型ID
        dyQtTypeIds.addAll(this.dyTypeIds);
    }

    /**
     * 任务期望开始日期
     * @return
     */
    @Override
    protected Date getExpectStartDate() {
        // Null when init returned early.
        return this.calStartDate;
    }

    /**
     * 任务期望结束日期
     * @return
     */
    @Override
    protected Date getExpectEndDate() {
        return this.calEndDate;
    }

    /**
     * 根据期望计算的开始日期，结束日期获取归档人员数据
     * @param expectStartDate 期望开始日期
     * @param expectEndDate   期望结束日期
     * @return
     */
    @Override
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        // Given persons yield the newest versions of those files. With no persons, the flag
        // selects the base class's own list or else an empty list, so nothing is calculated.
        if (this.attFileBoIds.isEmpty()) {
            if (this.calAllFileWhenFileEmpty) {
                return super.getAccountFileBoNewestVersion(expectStartDate, expectEndDate);
            }
            return new ArrayList<>(16);
        }
        //获取归档人员列表数据(最新版本)
        return TieTaskHelper.getAttFileBoNewestVersionList(this.attFileBoIds);
    }

    /**
     * 通过参数设置，启动任务
     * @param calStartDate  期望计算的开始日期
     * @param calEndDate    期望计算的截止日期
     * @param qtTypeIdSet   期望计算的额度类型
     * @param attFileBoIdSet 期望计算的归档人员
     * @param param     任务参数
     * @return
     */
    public static long startTaskWithParam(Date calStartDate, Date calEndDate
            , Set<Long> qtTypeIdSet, Set<Long> attFileBoIdSet, Map<String, Object> param) {
        // Returns the id from executeRetTaskId, or 0 when newTaskGenerator rejects the arguments.
        QTTaskGenerator taskGenerator = newTaskGenerator(calStartDate, calEndDate, qtTypeIdSet, attFileBoIdSet);
        if (taskGenerator != null) {
            return taskGenerator.executeRetTaskId(RequestContext.get(), param);
        }
        return 0L;
    }

    /**
     * 构造额度任务生成器
     * @param calStartDate   期望计算的开始日期
     * @param calEndDate     期望计算的截止日期
     * @param qtTypeIdSet    期望计算的额度类型
     * @param attFileBoIdSet 期望计算的归档人员
     * @return
     */
    public static QTTaskGenerator newTaskGenerator(Date calStartDate, Date calEndDate
            , Set<Long> qtTypeIdSet, Set<Long> attFileBoIdSet) {
        // 参数判断
        if (calStartDate == null || calEndDate == null
                || WTCCollections.isEmpty(qtTypeIdSet) || WTCCollections.isEmpty(attFileBoIdSet)) {
            // Rejects missing dates and empty type or person sets.
            return null;
        }

        // A start equal to the end is allowed; only a start after the end is rejected.
        if (calStartDate.after(calEndDate)) {
            return null;
        }

        QTTaskGenerator taskGenerator = new QTTaskGenerator();
        // Set before the task runs so that beforeGenTask skips reading dates, types and persons
        // from param.
        taskGenerator.fromMethodCall = true;
        taskGenerator.init(calStartDate, calEndDate, qtTypeIdSet, attFileBoIdSet);
        return taskGenerator;
    }

    private void init(Date calStartDate, Date calEndDate
            , Set<Long> qtTypeIdSet, Set<Long> attFileBoIdSet) {
        if (calStartDate == null || calEndDate == null
                || WTCCollections.isEmpty(qtTypeIdSet) || WTCCollections.isEmpty(attFileBoIdSet)) {
            return;
        }

        // 拆分固定额度与弹性额度类型
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_qttype");
        // Types whose gentype is neither "A" nor "B", and ids not found, end up in neither set.
        DynamicObject[] qtTypeArr = serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", qtTypeIdSet).toArray());
        for (DynamicObject qtType : qtTypeArr) {
            String genType = qtType.getString("gentype");
            if ("A".equals(genType)) {
                // 固定类型
                this.fixTypeIds.add(qtType.getLong("id"));
            } else if ("B".equals(genType)) {
                // 弹性类型
                this.dyTypeIds.add(qtType.getLong("id"));
            }
        }

        this.calStartDate = calStartDate;
        this.calEndDate = calEndDate;

        // Stores the caller's set itself, not a copy, so later changes to that set reach the
        // generator.
        this.attFileBoIds = attFileBoIdSet;
    }
}
