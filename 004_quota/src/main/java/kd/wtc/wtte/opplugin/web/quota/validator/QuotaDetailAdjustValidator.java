/*
 * Validates quota detail adjustments, either as extension bills or as other forms that point at a
 * quota detail through qtdetailid. For extension bills it first rebuilds each referenced detail's
 * effective usage start and end dates by replaying earlier audited extension bills on the detail's
 * genvalueid dates, and it matches DT-000 bills to details through a composite key. Each bill is
 * then checked for a discarded attendance file, a stopped attendance tag, a missing detail,
 * shifted dates outside the allowed range and a lapsed detail. On audit the shifted dates are
 * written back into the shared detail objects, so later bills in the batch build on them. Last,
 * the attendance files gathered during these checks are queried with permission filtering, and
 * bills whose file is not returned get an authorization error.
 */
package kd.wtc.wtte.opplugin.web.quota.validator;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.EffectiveEntityVoExt;
import kd.wtc.wtte.business.quota.QuotaDetailService;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;

/**
 * <p>额度明细调整校验器
 *    1、校验卡片是否为禁用卡片,以及当前用户是否有卡片的权限
 *    2、校验卡片标签是否为停用态,是的话不能修改对应的额度明细
 *    3、校验对应的额度明细是否存在且未失效
 *    4、顺延日期 - 顺延后用额开始日期不能早于生成开始日期
 *                顺延后用额开始日期不能晚于原始数据记录的最早生效日期
 *                顺延后用额开始日期不能晚于用额结束日期
 *               - 顺延后用额结束日期不能早于原始数据记录的最晚生效日期
 *                顺延后用额结束日期不能早于用额开始日期
 *
 */
public class QuotaDetailAdjustValidator extends HRDataBaseValidator {

    /**
     * Query helper for the extension bill entity; it loads earlier audited extension bills, once
     * by detail id and once by the DT-000 key fields.
     */
    HRBaseServiceHelper quotaDetailAdjust = new HRBaseServiceHelper("wtte_qtdetailextension");

    /**
     * Keys of the inner map built by getBillMaxMinDateByDetailId: this one holds the record with
     * the earliest effective start, and MAX_DATE_KEY holds the one with the latest effective end.
     */
    private static final String MIN_DATE_KEY = "mindate";

    private static final String MAX_DATE_KEY = "maxdate";

    /**
     * Keys of the per-detail flag maps built by getAfterAdjustDetatilById and getSysDetail, read
     * again in validateDateRang.
     */
    private static final String START_ISLASTDAY_KEY = "start";

    private static final String END_ISLASTDAY_KEY = "end";

    /**
     * Paths to the usage dates on the detail's genvalueid sub-object; the two rebuild methods
     * overwrite them with the effective dates, and every later check reads and writes these paths,
     * not the detail's own usestartdate and useenddate.
     */
    private static final String USESTARTDATE = "genvalueid.usestartdate";

    private static final String USEENDDATE = "genvalueid.useenddate";

    /**
     * Used only to build an empty wtte_quotadetail object for a detail whose genvalueid is null,
     * so the genvalueid date paths can be set on it.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtte_quotadetail");

    /**
     * Compared with a quota type's gentype in the key builders and with a bill's delayusedate in
     * the date logic, where it selects shifting the usage start date; any other delayusedate
     * shifts the end date.
     */
    private static final String GENTYPLE_FIX = "A";

    @Override
    public void validate() {
        // The base validation runs first; an empty or null batch stops here, so doValidate may
        // read the form type from the first entity.
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length <= 0) {
            return;
        }
        doValidate(dataEntities);
    }


    /**
     * 主逻辑校验
     *
     * @param dataEntities  数据实体
     */
    private void doValidate(ExtendedDataEntity[] dataEntities) {
        // Only the audit operation later writes the computed dates back into the details.
        String opKey = this.getOperateKey();
        // 获取所有停用态的考勤标签
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
        DynamicObject[] tagArr = hrBaseServiceHelper.query("id", new QFilter[]{new QFilter("attendstatus", "=",
                AttStatusEnum.ATT_STOP.getCode())});
        // Ids of every tag in the stopped status; a bill whose attendance file carries one of them
        // is rejected in valiteAttFileTag.
        Set<Long> stopTagSet = Arrays.stream(tagArr).map(dd -> dd.getLong("id")).collect(Collectors.toSet());
        // Starts empty and is filled by valiteAttFileTag inside validate, so the permission query
        // below must run after validate.
        Set<Long> attFileBoids = new HashSet<>(dataEntities.length);
        // 当前业务点所有的禁用卡片id
        Set<Long> disCardFileSet = QuotaDetailService.getDisCardAttFile(dataEntities);
        // The whole batch is handled as one form type, taken from the first entity.
        String formId = dataEntities[0].getDataEntity().getDataEntityType().getName();
        // Stays null outside the extension form; validateDateRang then skips the bill-record range
        // checks.
        Map<Long, Map<String,EffectiveEntityVoExt>> map = null;
        // 额度明细
        Map<Long, DynamicObject> lineDetailMap = new HashMap<>();
        // sysKeyMap 系统源头主key对应的明细id,lastDayMap 明细用额开始、结束日期是否为月末
        Map<Long,Map<String,Boolean>> lastDayMap = new HashMap<>();
        // Filled only by getSysDetail, mapping a DT-000 composite key to the one detail id that
        // carries it.
        Map<String, Long> sysKeyMap = new HashMap<>();

        // 用扩展本身的时候会比较复杂
        if ("wtte_qtdetailextension".equals(formId)) {

            // 1.扩展单本身的id
            Set<Long> ajIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("id"))
                    .collect(Collectors.toSet());

            //2 源头为DT-002或DT-005的数据对应的额度明细id
            Set<Long> ajDetailIds = Arrays.stream(dataEntities).filter(dy -> "DT-002".equals(dy.getDataEntity().getString("source"))|| "DT-005".equals(dy.getDataEntity().getString("source")))
                    .map(dy -> dy.getDataEntity().getLong("qtdetailid.id")).collect(Collectors.toSet());

            // 3 按明细单ID查询以前的扩展单
            // 获取额度调整单的数据,因为明细里的数据可能经过多次调整
            DynamicObject[] adjustList = quotaDetailAdjust.query("id,delayusedate,qtdetailid.id,delaymethod,delayvalue,delayunit",
                    new QFilter[] { new QFilter("qtdetailid", "in", ajDetailIds), new QFilter("status", "=", "C") });
            // Audited bills from the current batch are left out so a bill's own shift is not
            // replayed onto itself; the rest are grouped by detail in query order, which is the
            // order they are replayed.
            Map<Long, List<DynamicObject>> adjustMap = Arrays.stream(adjustList).filter(dy -> !ajIds.contains(dy.getLong("id")))
                    .collect(Collectors.groupingBy(dy -> dy.getLong("qtdetailid.id")));
            // 查询对应的额度明细
            DynamicObject[] detailIdList = QTLineDetailDBService.lineDetailDao.query(
                    "id,genstartdate,genenddate,usestartdate,useenddate,genvalueid.usestartdate,genvalueid.useenddate,busstatus",
                    new QFilter[] { new QFilter("id", "in", ajDetailIds) });
            // Ids are unique, so keeping the first element of each group just turns the query
            // result into an id lookup.
            lineDetailMap = Arrays.stream(detailIdList)
                    .collect(Collectors.groupingBy(dy -> dy.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

            // 4 将各自的明细单调整到调整后的正确数据上
            if (!WTCCollections.isEmpty(lineDetailMap)) {
                // Moves each detail's genvalueid dates to their effective values and records
                // month-end flags; without it the checks would compare against dates from before
                // earlier audited extensions.
                getAfterAdjustDetatilById(lineDetailMap, adjustMap, lastDayMap);
            }

            // 5 查询明细
            // 5.1 是否是系统的源头
            List<DynamicObject> dys = Arrays.stream(dataEntities)
                    .filter(dy -> "DT-000".equals(dy.getDataEntity().getString("source")))
                    .map(ExtendedDataEntity::getDataEntity)
                    .collect(Collectors.toList());

            // The four value sets are matched independently, so the query can also return details
            // whose combination belongs to no bill; these enter lineDetailMap but are never
            // matched.
            Set<Long> attBoIds = dys.stream().map(dy -> dy.getLong("attfileid.boid")).collect(Collectors.toSet());
            Set<Integer> periodnums = dys.stream().map(dy -> dy.getInt("periodnum")).collect(Collectors.toSet());
            Set<Long> periodCircleIds = dys.stream().map(dy -> dy.getLong("periodcircleid.id")).collect(Collectors.toSet());
            Set<Long> qtTypeIds = dys.stream().map(dy -> dy.getLong("qttypeid.id")).collect(Collectors.toSet());

            QFilter qFilter = new QFilter("attfilebo", "in", attBoIds);
            qFilter.and(new QFilter("periodnum", "in", periodnums));
            qFilter.and(new QFilter("periodcircleid", "in", periodCircleIds));
            qFilter.and(new QFilter("qttype", "in", qtTypeIds));
            qFilter.and(new QFilter("source", "=", "DT-000"));
            DynamicObject[] sysDetailIdList = QTLineDetailDBService.lineDetailDao.query(
                            "qttype.gentype," +
                                    "id,attfilebo.id,qttype.id,periodcircleid.id,periodnum," +
                                    "genvalueid.crossenddate,genstartdate,genenddate,usestartdate,useenddate,genvalueid.usestartdate,genvalueid.useenddate,busstatus",

                    new QFilter[] {qFilter});

            QFilter ajQFilter = new QFilter("attfileid.boid", "in", attBoIds);
            ajQFilter.and(new QFilter("periodnum", "in", periodnums));
            ajQFilter.and(new QFilter("periodcircleid", "in", periodCircleIds));
            ajQFilter.and(new QFilter("qttypeid", "in", qtTypeIds));
            ajQFilter.and(new QFilter("source", "=", "DT-000"));

            // Same independent value-set matching as the detail query, limited to audited bills;
            // their gentype and crossday feed getKeyAj.
            DynamicObject[] sysAdjusts = quotaDetailAdjust.query("qttypeid.gentype,id,"
                            + "delayusedate,qtdetailid.id,delaymethod,delayvalue,delayunit,"
                            + "periodcircleid.id,qttypeid.id,periodnum,attfileid.boid,crossday",
                    new QFilter[] { ajQFilter, new QFilter("status", "=", "C") });
            // 过滤掉本次校验的扩展单
            List<DynamicObject> sysAdjustLits = Arrays.stream(sysAdjusts).filter(dy -> !ajIds.contains(dy.getLong("id")))
                    .collect(Collectors.toList());
            // 各自查询各自的明细与调整的数据
            if (sysDetailIdList.length > 0) {
                // getSysDetail adds the matched DT-000 detail ids to ajDetailIds, so the
                // bill-record lookup below covers them too; calling it after that lookup would
                // leave DT-000 bills without those range checks.
                getSysDetail(sysDetailIdList, sysAdjustLits, ajDetailIds, sysKeyMap, lastDayMap, lineDetailMap);
            }
            // 6 查询对应的bill明细数据,获取最大最小值
            map = getBillMaxMinDateByDetailId(ajDetailIds);
            // 其它的非扩展单
        } else {
            // 额度明细id
            Set<Long> ajDetailIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("qtdetailid.id"))
                    .collect(Collectors.toSet());
            // 查询对应的额度明细
            DynamicObject[] detailIdList = QTLineDetailDBService.lineDetailDao.query(
                    "id,attfilebo.id,qttype.id,periodcircleid.id,periodnum,"
                            + "genvalueid.crossenddate,genstartdate,genenddate,usestartdate,useenddate,genvalueid.usestartdate,genvalueid.useenddate,busstatus",
                    new QFilter[] {new QFilter("id", "in", ajDetailIds)});
            // For other forms every entity's qtdetailid is looked up directly; no earlier
            // adjustments are replayed and no date checks run.
            lineDetailMap = Arrays.stream(detailIdList)
                    .collect(Collectors.groupingBy(dy -> dy.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

        }
        // 校验各字段的正确性
        List<ExtendedDataEntity> auditList = Arrays.stream(dataEntities).collect(Collectors.toList());
        boolean isSetDate = "audit".equals(opKey);
        // attFileBoids is filled during this call, which is why the permission query comes after
        // it.
        validate(auditList, attFileBoids, stopTagSet, lineDetailMap, sysKeyMap, lastDayMap, map, isSetDate, disCardFileSet);

        // Queries the collected files with organization permission checking on this form's
        // attfileid field, within the wtte app.
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties("id,boid");
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAppId("wtte");
        attFileQueryParam.setFormId(formId);
        attFileQueryParam.setPermField("attfileid");
        attFileQueryParam.setOrgAuthCheck(true);
        attFileQueryParam.setSetBoIds(attFileBoids);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);
        Map<Long, List<DynamicObject>> attFileMap = new HashMap<>();
        List<Long> attFileIds = new ArrayList<>();
        if (attFiles != null) {
            // Results are grouped by boid and also listed by id; a bill passes below when its
            // attfileid.id appears as either.
            attFileMap = attFiles.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
            attFileIds = attFiles.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        }

        // 校验当前用户是否有卡片的权限

        for (int index = 0; index < dataEntities.length; index++) {
            ExtendedDataEntity dataEntity = dataEntities[index];
            DynamicObject dynamicObject = dataEntity.getDataEntity();

            Long attFileId = dynamicObject.getLong("attfileid.id");
            // When the query returns nothing, every bill in the batch gets the authorization
            // error, including bills without a file and bills already rejected as discarded.
            if(WTCCollections.isEmpty(attFileMap)){
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.authFile());
            }else if (WTCCollections.isEmpty(attFileMap.get(attFileId))
                    && !attFileIds.contains(attFileId)) {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.authFile());
            }
        }
    }

    /**
     * 主逻辑
     *
     * @param ajList 扩展单
     * @param attFileBoids 考勤卡片boid
     * @param stopTagSet 考勤停用标签
     * @param lineDetailMap 明细id和明细
     * @param sysKeyMap 系统源头主key对应的明细id
     * @param lastDayMap 明细用额开始、结束日期是否为月末
     * @param discardFileBoidSet 禁用卡片的boid集合
     */
    private void validate(List<ExtendedDataEntity> ajList, Set<Long> attFileBoids, Set<Long> stopTagSet, Map<Long, DynamicObject> lineDetailMap, Map<String, Long> sysKeyMap, Map<Long, Map<String,Boolean>> lastDayMap, Map<Long, Map<String,EffectiveEntityVoExt>> map, boolean isSetDate, Set<Long> discardFileBoidSet) {
        // Bills are checked in batch order; since lineDy objects are shared through lineDetailMap,
        // on audit one bill's written-back dates become the base for a later bill on the same
        // detail.
        for (int index = 0; index < ajList.size(); index++) {
            ExtendedDataEntity dataEntity = ajList.get(index);
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String name = dynamicObject.getDataEntityType().getName();

            // 禁用卡片不能修改
            if (!valiteDiscardFileTag(dynamicObject, discardFileBoidSet, dataEntity)) {
                // A discarded file has already got its error; the other checks are skipped, so its
                // boid is also never added to attFileBoids.
                continue;
            }
            // 停用标签不能修改扩展单
            valiteAttFileTag(attFileBoids, dynamicObject, stopTagSet, dataEntity, name);

            DynamicObject lineDy = null;
            // 接下来的校验是依赖扩展单的
            if ("wtte_qtdetailextension".equals(name)) {
                // 根据源头类型，获取对应的额度明细
                lineDy = getMatchLinedetail(dynamicObject, lineDetailMap, sysKeyMap);
                // A bill whose source is not DT-000, DT-002 or DT-005 is found only if its detail
                // was loaded for another bill in the batch.
                if (lineDy == null) {
                    this.addErrorMessage(dataEntity, QuotaKDStringHelper.detailEmpty());
                    continue;
                }
                // 顺延后用额开始日期不能晚于原始数据记录的最早生效日期
                // 顺延后用额结束日期不能早于原始数据记录的最晚生效日期
                Map<String,Date> dateMap = validateDateRang(dynamicObject, dataEntity, lineDy, lastDayMap, map);
                // Writing both dates is harmless for the unshifted one, because dateMap carries
                // its current value.
                if (isSetDate) {
                    lineDy.set(USESTARTDATE, dateMap.get(USESTARTDATE));
                    lineDy.set(USEENDDATE, dateMap.get(USEENDDATE));
                }
            } else {
                // 获取源头中的额度明细id以及对应的额度明细
                Long detailId = dynamicObject.getLong("qtdetailid.id");
                // Other forms have no DT-000 key matching; a detail id the query did not return
                // gives the missing-detail error.
                lineDy = lineDetailMap.get(detailId);
                if (lineDy == null) {
                    this.addErrorMessage(dataEntity, QuotaKDStringHelper.detailEmpty());
                    continue;
                }
            }
            // Checked even after date errors, so one bill can collect several messages.
            if ("1".equals(lineDy.getString("busstatus"))) {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.loseEffectDetail());
            }
        }
    }

    /**
     * 校验顺延范围内调整单和原始单据生效日期交集重叠的范围
     *
     * @param ajDynamicObject   调整单信息
     * @param dataEntity        数据实体
     * @param lineDy            明细
     * @param lastDayMap        校验月末日期顺延的map
     * @param map            	生效日期的最早和最晚
     * @return Map<String,Date>
     */
    private Map<String, Date> validateDateRang(DynamicObject ajDynamicObject, ExtendedDataEntity dataEntity,
                                              DynamicObject lineDy, Map<Long, Map<String, Boolean>> lastDayMap,
                                              Map<Long, Map<String, EffectiveEntityVoExt>> map) {
        String mdfyMethod = ajDynamicObject.getString("delaymethod");
        String delayUnit = ajDynamicObject.getString("delayunit");
        BigDecimal delayValue = ajDynamicObject.getBigDecimal("delayvalue");
        Long detailId = lineDy.getLong("id");
        // Every detail that the extension path can match got a flag map during the rebuild, so
        // this lookup is expected to find one.
        Map<String, Boolean> isLastMap = lastDayMap.get(detailId);

        // Starts with the current effective dates so the caller can write both back; only the
        // shifted one is replaced.
        Map<String, Date> dateMap = Maps.newHashMapWithExpectedSize(2);
        dateMap.put(USESTARTDATE, lineDy.getDate(USESTARTDATE));
        dateMap.put(USEENDDATE, lineDy.getDate(USEENDDATE));

        String pattern = QuotaKDStringHelper.getPattern();
        // 1、顺延后用额开始日期不能早于生成开始日期
        // 2、顺延后用额开始日期不能晚于原始数据记录的最早生效日期
        // 3、顺延后用额开始日期不能晚于用额结束日期
		if (GENTYPLE_FIX.equals(ajDynamicObject.getString("delayusedate"))) {
            // Shifts the effective start date, using the month-end flag taken before any earlier
            // adjustment was replayed.
            Date ajDate = extensionDate(isLastMap.get(START_ISLASTDAY_KEY), lineDy.getDate(USESTARTDATE), mdfyMethod, delayUnit, delayValue);
            // 顺延后用额开始日期不能早于生成开始日期
            Date gengDate = lineDy.getDate("genstartdate");
            // Date.after is strict, so a shifted start equal to the generation start passes.
            if (gengDate.after(ajDate)) {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorExtensionGenTime(WTCDateUtils.date2Str(gengDate, pattern)));
            }
            // 获取对应的bill表达数据,用成结束日期的;
            if (map != null && map.get(detailId) != null && map.get(detailId).get(MIN_DATE_KEY) != null) {
                EffectiveEntityVoExt minExt =  map.get(detailId).get(MIN_DATE_KEY);
                // ajDate:顺延后用额开始日期
				if (ajDate.after(minExt.getStartDate())) {
                    this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorExtensionBill(WTCDateUtils.date2Str(minExt.getStartDate(), pattern),
                            WTCDateUtils.date2Str(minExt.getEndDate(), pattern)));
                }
            }
            // ajDate:顺延后用额开始日期 genvalueid.useenddate:计算完后用额结束日期
			if (ajDate.after(lineDy.getDate(USEENDDATE))) {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorExtensionUseStart());
            }
            // 更新用额开始日期，计算完成后的用额开始日期
            dateMap.put(USESTARTDATE, ajDate);

            // 1、顺延后用额结束日期不能早于原始数据记录的最晚生效日期
            // 2、计算完后用额结束日期不能早于用额开始日期
        } else {
            // Shifts the effective end date, using the end-date month-end flag.
            Date ajDate = extensionDate(isLastMap.get(END_ISLASTDAY_KEY), lineDy.getDate(USEENDDATE), mdfyMethod, delayUnit, delayValue);
            // 获取对应的bill表达数据,用成结束日期的;
            if (map != null && map.get(detailId) != null && map.get(detailId).get(MAX_DATE_KEY) != null) {
                EffectiveEntityVoExt MaxExt = map.get(detailId).get(MAX_DATE_KEY);
                // The shifted end must not be earlier than the latest effective end among the bill
                // records; equal dates pass because before is strict.
                if (ajDate.before(MaxExt.getEndDate()) ) {
                    this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorExtensionEndBill(WTCDateUtils.date2Str(MaxExt.getStartDate(), pattern), WTCDateUtils.date2Str(MaxExt.getEndDate(), pattern)));
                }
            }
            // ajDate:顺延后用额结束日期     genvalueid.usestartdate:计算完后用额开始日期
            if (ajDate.before(lineDy.getDate(USESTARTDATE))) {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorExtensionUseEnd());
            }
            dateMap.put(USEENDDATE, ajDate);
        }
        return dateMap;
    }


    /**
     * 从本身的源头类型获取对应的额度明细
     *
     * @param dynamicObject     扩展单数据
     * @param lineDetailMap     明细数据
     * @param sysKeyMap         系统源头主key对应的明细id
     * @return DynamicObject
     */
    private DynamicObject getMatchLinedetail(DynamicObject dynamicObject, Map<Long, DynamicObject> lineDetailMap,
                                             Map<String, Long> sysKeyMap) {
        // 是否是系统的源头
        if ("DT-000".equals(dynamicObject.getString("source"))) {
            // Builds the bill-side key, which must equal the getKeyLine string; null when no
            // single detail carried that key.
            String sysA = getKeyAj(dynamicObject);
            Long detailId = sysKeyMap.get(sysA);
            if (detailId == null) {
                return null;
            }
            return lineDetailMap.get(detailId);
        } else {
            // 若非系统的源头,获取源头中的额度明细id以及对应的额度明细
            Long detailId = dynamicObject.getLong("qtdetailid.id");
            // For DT-002 and DT-005 bills the detail comes straight from the id map built in
            // doValidate.
            return lineDetailMap.get(detailId);
        }
    }

    /**
     * 将额度明细的用额开始结束日期调整到经过已审核扩展单调整后的值上，并记录是否是月末
     *
     * @param lineDetailMap     所有的源头明细
     * @param adjustMap         源头明细对应的扩展单
     * @param map               明细用额开始、结束日期是否为月末
     */
    private void getAfterAdjustDetatilById(Map<Long, DynamicObject> lineDetailMap, Map<Long, List<DynamicObject>> adjustMap,
                                           Map<Long, Map<String, Boolean>> map) {

        for (Map.Entry<Long, DynamicObject> entry : lineDetailMap.entrySet()) {
            Long detailId = entry.getKey();
            DynamicObject dy = entry.getValue();
            // Details without genvalueid get an empty object so the genvalueid date paths can be
            // set below.
            if (dy.getDynamicObject("genvalueid") == null) {
                DynamicObject gengDy = hrBaseServiceHelper.generateEmptyDynamicObject();
                dy.set("genvalueid", gengDy);
            }
            // 额度用额开始日期 与 例外留底的用额开始日期
            Date startDate = dy.getDate(USESTARTDATE) == null ? dy.getDate("usestartdate")
                    : dy.getDate(USESTARTDATE);
            // Falls back to the detail's own usestartdate when genvalueid has none and stores it
            // on genvalueid, so every later step reads one path.
            dy.set(USESTARTDATE, startDate);
            Date useStartLastDate = WTCDateUtils.getDayLastDate(startDate);
            Date endDate = dy.getDate(USEENDDATE) == null ? dy.getDate("useenddate") : dy.getDate(USEENDDATE);
            dy.set(USEENDDATE, endDate);
            Date useEndLastDate = WTCDateUtils.getDayLastDate(endDate);

            // 判断用额日期是否是月末日期
            boolean isStartLastDay = WTCDateUtils.getEndDayOfMonth(startDate).compareTo(useStartLastDate) == 0;
            // Each flag compares the month-end WTCDateUtils derives for the date with its day-end
            // form; they come from the dates before replay and are reused unchanged for every
            // replayed bill.
            boolean isEndLastDay = WTCDateUtils.getEndDayOfMonth(endDate).compareTo(useEndLastDate) == 0;

            Map<String, Boolean> lastDayMap = Maps.newHashMapWithExpectedSize(2);
            lastDayMap.put(START_ISLASTDAY_KEY, isStartLastDay);
            lastDayMap.put(END_ISLASTDAY_KEY, isEndLastDay);
            // Stored in the caller's lastDayMap, which validateDateRang reads by detail id.
            map.put(detailId, lastDayMap);

            // A detail with no earlier audited bills keeps its loaded dates.
            if (WTCCollections.isEmpty(adjustMap.get(detailId))) {
                continue;
            } else {
                // Shifts are chained in list order on the same object; for example an end at day
                // 10 with bills of +5 days and then -2 days becomes day 13.
                for (DynamicObject adjust : adjustMap.get(detailId)) {
                    String mdfyMethod = adjust.getString("delaymethod");
                    String delayUnit = adjust.getString("delayunit");
                    BigDecimal delayValue = adjust.getBigDecimal("delayvalue");
                    if (GENTYPLE_FIX.equals(adjust.getString("delayusedate"))) {
                        Date ajDate = extensionDate(isStartLastDay, dy.getDate(USESTARTDATE), mdfyMethod, delayUnit, delayValue);
                        dy.set(USESTARTDATE, ajDate);
                    } else {
                        Date ajDate = extensionDate(isEndLastDay, dy.getDate(USEENDDATE), mdfyMethod, delayUnit, delayValue);
                        dy.set(USEENDDATE, ajDate);
                    }
                }
            }
        }
    }

    /**
     * 将系统源头的额度明细的用额开始结束日期调整到正确的值上，并记录是否是月末
     *
     * @param sysDetailIdList       所有的源头明细
     * @param ajDys                 源头明细对应的扩展单
     * @param ajDetailIds           源头明细ids
     * @param sysKeyMap             源头明细对应主key
     * @param map       			明细用额开始、结束日期是否为月末
     * @param lineDetailMap         明细id和明细
     */
    private void getSysDetail(DynamicObject[] sysDetailIdList, List<DynamicObject> ajDys, Set<Long> ajDetailIds, Map<String, Long> sysKeyMap, Map<Long, Map<String, Boolean>> map, Map<Long, DynamicObject> lineDetailMap) {
        //对系统源头的扩展单按主key分组
        Map<String, List<DynamicObject>> ajSysMap = ajDys.stream().collect(Collectors.groupingBy(dy -> getKeyAj(dy)));
        // 对系统源头的明细按主key分组
        Map<String, List<DynamicObject>> lineSysMap = Arrays.stream(sysDetailIdList).collect(Collectors.groupingBy(dy -> getKeyLine(dy)));
        // 只处理主key唯一对应的明细
        for (Map.Entry<String, List<DynamicObject>> entry : lineSysMap.entrySet()) {
            String sysKey = entry.getKey();
            List<DynamicObject> linDys = entry.getValue();
            // Only keys carried by exactly one detail are used; if two DT-000 details share a key
            // neither is mapped, and bills with that key get the missing-detail error.
            if (!WTCCollections.isEmpty(linDys) && linDys.size() <= 1) {
                DynamicObject dy = linDys.get(0);
                Long detailId = linDys.get(0).getLong("id");
                sysKeyMap.put(sysKey, detailId);
                // Changes the caller's set, which later drives getBillMaxMinDateByDetailId.
                ajDetailIds.add(detailId);
                if (dy.getDynamicObject("genvalueid") == null) {
                    DynamicObject gengDy = hrBaseServiceHelper.generateEmptyDynamicObject();
                    dy.set("genvalueid", gengDy);
                }
                // 额度用额开始日期 与 例外留底的用额开始日期
                Date startDate = dy.getDate(USESTARTDATE) == null ? dy.getDate("usestartdate")
                        : dy.getDate(USESTARTDATE);
                dy.set(USESTARTDATE, startDate);
                Date useStartLastDate = WTCDateUtils.getDayLastDate(startDate);
                Date endDate = dy.getDate(USEENDDATE) == null ? dy.getDate("useenddate") : dy.getDate(USEENDDATE);
                dy.set(USEENDDATE, endDate);
                Date useEndLastDate = WTCDateUtils.getDayLastDate(endDate);

                // 判断用额日期是否是月末日期
                boolean isStartLastDay = WTCDateUtils.getEndDayOfMonth(startDate).compareTo(useStartLastDate) == 0;
                boolean isEndLastDay = WTCDateUtils.getEndDayOfMonth(endDate).compareTo(useEndLastDate) == 0;
                Map<String, Boolean> lastDayMap = Maps.newHashMapWithExpectedSize(2);
                lastDayMap.put(START_ISLASTDAY_KEY, isStartLastDay);
                lastDayMap.put(END_ISLASTDAY_KEY, isEndLastDay);
                map.put(detailId, lastDayMap);

                List<DynamicObject> ajDyList = ajSysMap.get(sysKey);
                // Stored before replay; replay changes this same object, so the later put only
                // stores it again.
                lineDetailMap.put(detailId, dy);

                if (WTCCollections.isEmpty(ajDyList)) {
                    continue;
                }

                for (DynamicObject ajDy : ajDyList) {
                    String mdfyMethod = ajDy.getString("delaymethod");
                    String delayUnit = ajDy.getString("delayunit");
                    BigDecimal delayValue = ajDy.getBigDecimal("delayvalue");
                    // Same meaning as GENTYPLE_FIX: "A" shifts the start date, anything else the
                    // end date.
                    if ("A".equals(ajDy.getString("delayusedate"))) {
                        Date ajDate = extensionDate(lastDayMap.get(START_ISLASTDAY_KEY), dy.getDate(USESTARTDATE),
                                mdfyMethod, delayUnit, delayValue);
                        dy.set(USESTARTDATE, ajDate);
                    } else {
                        Date ajDate = extensionDate(lastDayMap.get(END_ISLASTDAY_KEY), dy.getDate(USEENDDATE), mdfyMethod,
                                delayUnit, delayValue);
                        dy.set(USEENDDATE, ajDate);
                    }
                    lineDetailMap.put(detailId, dy);
                }
            }
        }
    }

    /**
     * 组合系统源头的额度明细的主key
     *
     * @param dy 额度明细
     * @return 主key
     */
    private String getKeyLine(DynamicObject dy) {
        // For gentype "A" the key joins file boid, period number, period circle id, quota type id
        // and cross end date with colons; for example 1001, 3, 2002, 3003 and no cross date give
        // "1001:3:2002:3003:".
        if (GENTYPLE_FIX.equals(dy.getString("qttype.gentype"))) {
            String crossDay = dy.getDate("genvalueid.crossenddate") != null
                    ? WTCDateUtils.date2Str(dy.getDate("genvalueid.crossenddate"), "yyyy-MM-dd")
                    : "";
            return String.join(":", dy.getString("attfilebo.id"), dy.getString("periodnum"), dy.getString("periodcircleid.id"),
                    dy.getString("qttype.id"), crossDay);
        } else {
            // For other gentypes the key is the detail id itself, matching getKeyAj's
            // qtdetailid.id.
            return dy.getString("id");
        }
    }

    /**
     * 组合系统源头的扩展单的主key
     *
     * @param dy 扩展单
     * @return 主key
     */
    private String getKeyAj(DynamicObject dy) {
        // Must produce the same string as getKeyLine field by field: attfileid.boid pairs with
        // attfilebo.id and crossday with genvalueid.crossenddate, in the same yyyy-MM-dd format.
        if (GENTYPLE_FIX.equals(dy.getString("qttypeid.gentype"))) {
            String crossDay = dy.getDate("crossday") != null
                    ? WTCDateUtils.date2Str(dy.getDate("crossday"), "yyyy-MM-dd")
                    : "";
            return String.join(":", dy.getString("attfileid.boid"), dy.getString("periodnum"),
                    dy.getString("periodcircleid.id"), dy.getString("qttypeid.id"), crossDay);
        } else {
            // For other gentypes the bill's own detail id is the key, so it matches only that
            // detail.
            return dy.getString("qtdetailid.id");
        }
    }

    /**
     * 获取明细对应单据中生效开始日期最早的记录(mindate)与生效结束日期最晚的记录(maxdate)
     *
     * @param detailIds 额度明细id
     * @return 明细id对应的最早、最晚记录
     */
    private Map<Long, Map<String, EffectiveEntityVoExt>> getBillMaxMinDateByDetailId(Set<Long> detailIds) {
        Map<Long, List<EffectiveEntityVoExt>> bill = QTDealRecordDBService.loadBillDeal(detailIds,0);
        Map<Long, Map<String,EffectiveEntityVoExt>> map = Maps.newHashMapWithExpectedSize(detailIds.size());
        // Details without bill records are not put in the result, so validateDateRang skips those
        // range checks for them.
        if (!WTCCollections.isEmpty(bill)) {
            for (Map.Entry<Long, List<EffectiveEntityVoExt>> entry : bill.entrySet()) {
                List<EffectiveEntityVoExt> list = entry.getValue();
                if (WTCCollections.isEmpty(list)) {
                    continue;
                }
                Map<String, EffectiveEntityVoExt> dateMap = Maps.newHashMapWithExpectedSize(2);
                EffectiveEntityVoExt maxExt = list.get(0),minExt = list.get(0);
                // Strict comparisons keep the earlier record on ties; min and max may differ, e.g.
                // records spanning days 3 to 8 and days 1 to 5 give min as the second and max as
                // the first.
                for (EffectiveEntityVoExt ext : list) {
                    minExt = ext.getStartDate().before(minExt.getStartDate()) ? ext : minExt;
                    maxExt = ext.getEndDate().after(maxExt.getEndDate())? ext : maxExt;
                }
                dateMap.put(MIN_DATE_KEY, minExt);
                dateMap.put(MAX_DATE_KEY, maxExt);
                map.put(entry.getKey(), dateMap);
            }
        }
        return map;
    }

    /**
     * 按调整方式、单位和数量顺延参考日期
     *
     * @param isLastday 参考日期是否为月末，如果是月末且按月顺延，结果取当月月末
     * @param refDate   参考时间
     * @param mdfyMethod  调整方式
     * @param delayUnit 调整单位
     * @param delayValue 调整的数量
     * @return 顺延后的日期
     */
    private Date extensionDate(boolean isLastday, Date refDate, String mdfyMethod,
                               String delayUnit, BigDecimal delayValue) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(refDate);
        // delayUnit "A" shifts by days; any other unit shifts by months.
        int dateUnit = "A".equals(delayUnit) ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
        // 前移，负
        if ("A".equals(mdfyMethod)) {
            // The negation changes only the local value; intValue drops any fraction, so 1.5
            // becomes a shift of -1.
            delayValue = delayValue.negate();
            calendar.add(dateUnit, delayValue.intValue());
            // 后移，正
        } else if ("B".equals(mdfyMethod)) {
            // Any method other than "A" or "B" leaves the date unshifted.
            calendar.add(dateUnit, delayValue.intValue());
        }
        // 原日期为月末且按月顺延时，取顺延后当月的月末
        if (isLastday && "B".equals(delayUnit)) {
            return WTCDateUtils.getEndDayOfMonth(calendar.getTime(), false);
        }
        return calendar.getTime();
    }

    /**
     * 校验卡片是否在禁用卡片内;
     *
     * @param dynamicObject     扩展单数据
     * @param disCarFileSet     禁用卡片的boid集合
     * @return boolean
     */
    private boolean valiteDiscardFileTag(DynamicObject dynamicObject, Set<Long> disCarFileSet, ExtendedDataEntity dataEntity) {
        DynamicObject attFile = dynamicObject.getDynamicObject("attfileid");
        // A bill without an attendance file passes this check.
        if (attFile == null || !disCarFileSet.contains(attFile.getLong("boid"))) {
            return true;
        } else {
            // The message names the file number; returning false makes validate skip the rest of
            // this bill's checks.
            this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorAttFileDiscard(attFile.getString("number")));
        }
        return false;
    }

    /**
     * 校验卡片标签是否是停用,停用无法修改和顺延
     *
     * @param attFileBoids      卡片boid集合
     * @param dynamicObject     数据实体
     * @param stopTagSet    停用标签的ids
     * @param dataEntity        扩展单数据
     * @param formId            源头的formId
     */
    private void valiteAttFileTag(Set<Long> attFileBoids, DynamicObject dynamicObject, Set<Long> stopTagSet,
                                  ExtendedDataEntity dataEntity, String formId) {
        // 获取对应的标签是否为停用标签
        DynamicObject attFile = dynamicObject.getDynamicObject("attfileid");
        // Without an attendance file nothing is collected or checked, and the bill then relies
        // only on the permission result.
        if (attFile != null) {
            // The boid is collected before the tag check, so files with a stopped tag also go into
            // the permission query.
            attFileBoids.add(attFile.getLong("boid"));
            long attTagId = attFile.getLong("atttag.id");
            if (!stopTagSet.contains(attTagId)) {
                return;
            }
            // Extension bills and other forms get different messages for the same stopped tag.
            if ("wtte_qtdetailextension".equals(formId)) {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorExtensionAttFileTag(attFile.getString("name")));
            } else {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorMdfAttFileTag(attFile.getString("name")));
            }
        }
    }

}
