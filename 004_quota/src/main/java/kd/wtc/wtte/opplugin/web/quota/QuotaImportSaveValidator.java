/*
 * Checks imported quota line rows before they are saved and, for rows that pass, fills in the
 * derived fields and saves their two vertical detail records. doValidate first gathers data for
 * the whole batch. It builds a lookup component for every row and resolves them in one call, reads
 * the quota types visible to the current org, and loads each attendance file's newest version. It
 * also loads the file records this user may see. It then runs the checks on each row in a fixed
 * order, and the first failure that ends with continue or closes an else chain stops that row's
 * later checks.
 */
package kd.wtc.wtte.opplugin.web.quota;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;
import kd.wtc.wtte.business.quota.QuotaImportHelper;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.business.utils.QTImportUtils;

/**
 * description: 额度导入校验类
 */
public class QuotaImportSaveValidator extends HRDataBaseValidator {

    /**
     * Shared, stateless helper used only to read ids from the wtp_qttype entity when the current
     * org's quota type filter is built.
     */
    private static final HRBaseServiceHelper QTTYPE_HELPER = new HRBaseServiceHelper("wtp_qttype");

    /**
     * Lets the base validator run first, then checks the whole batch at once so the lookups below
     * are made once per batch and not once per row.
     */
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        doValidate(dataEntities);
    }

    /**
     * Batch lookups are done before the row loop. Inside the loop, rows flagged as discarded,
     * disabled or out of range get messages, and rows that pass every date check have their
     * derived fields written back into the entity.
     */
    private void doValidate(ExtendedDataEntity[] dataEntities) {
        // One component per row carries the file, person, quota type and generation start date.
        // QuotaImportHelper.queryLineDetailComponent fills these with cycle data, and getComponent
        // later matches rows back to them.
        List<QTLineDetailComponent> argList = Arrays.stream(dataEntities).map(item -> {
            DynamicObject dataEntity1 = item.getDataEntity();
            DynamicObject fileBo = dataEntity1.getDynamicObject("attfilebo");
            QTLineDetailComponent arg = new QTLineDetailComponent();
            arg.setAttPersonId(fileBo.getLong("attperson.id"));
            arg.setAttFileBoId(fileBo.getLong("boid"));
            arg.setQtTypeId(dataEntity1.getLong("qttype.id"));
            arg.setGenStartDate(dataEntity1.getDate("genstartdate"));
            arg.setQtTypeName(dataEntity1.getString("qttype.name"));
            arg.setAttFilebaseName(fileBo.getString("name"));
            arg.setAttFilebaseNumber(fileBo.getString("number"));
            return arg;
        }).collect(Collectors.toList());
        // 获取当前考勤组织
        Long orgId = RequestContext.get().getOrgId();
        // Stays empty when the org id is null or 0, and then the visible quota type check further
        // down is skipped for every row.
        List<Long> quotaTypleIds = new ArrayList<>();
        if (orgId != null && orgId != 0) {
            //获取全局视图
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtp_qttype", orgId);
            DynamicObject[] dys = QTTYPE_HELPER.query("id", baseDataFilter.toArray());
            quotaTypleIds = Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        }
        List<QTLineDetailComponent> comList = QuotaImportHelper.queryLineDetailComponent(argList);
        // Rows with no entity or no attfilebo are left out, and duplicate ids collapse in the set,
        // so each file is queried once.
        Set<Long> attFileBoIdSet = Arrays.stream(dataEntities).filter(item -> null != item.getDataEntity() && null != item.getDataEntity().getDynamicObject("attfilebo")).map(item -> item.getDataEntity().getDynamicObject("attfilebo").getLong("id")).collect(Collectors.toSet());
        Map<Long, DynamicObject> attFileListMap = queryNewestAttFileVersion(attFileBoIdSet);
        // Permission-checked query scoped to the batch's file ids. A file the user may not see is
        // missing from the grouped map, and that row fails the check at the top of the loop.
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties("boid");
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAppId("wtte");
        attFileQueryParam.setFormId("wtp_qtlinedetail");
        attFileQueryParam.setPermField("attfileid");
        attFileQueryParam.setOrgAuthCheck(true);
        attFileQueryParam.setSetBoIds(attFileBoIdSet);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);
        Map<Long, List<DynamicObject>> attFileMap = new HashMap<>();
        // A null result leaves the map empty, so every row then gets the no-permission message.
        if (attFiles != null) {
            attFileMap = attFiles.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject wantInsertLineDetail = dataEntity.getDataEntity();
            Long attFileBoId = (Long) ((DynamicObject) wantInsertLineDetail.get("attfilebo")).get("boid");
            Long qtType = (Long) ((DynamicObject) wantInsertLineDetail.get("qttype")).getPkValue();
            Date genStartDate = wantInsertLineDetail.getDate("genstartdate");
            String initSource = wantInsertLineDetail.getString("initdatatsource");
            String dataType = wantInsertLineDetail.getString("initdatatype");
            BigDecimal insertValue = wantInsertLineDetail.getBigDecimal("quantity");
            // 档案废弃状态校验
            if("-1".equals(wantInsertLineDetail.getString("attfilebo.usablestatus"))){
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.errorAttFileDiscard(wantInsertLineDetail.getString("attfilebo.number")));
            }
            // 校验考勤档案bo是否有权限查看
            if (WTCCollections.isEmpty(attFileMap) || WTCCollections.isEmpty(attFileMap.get(attFileBoId))) {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.authFileNumber(wantInsertLineDetail.getString("attfilebo.number")));
                continue;
            }
            // 未填数量时取可用值
            if (insertValue == null) {
                insertValue = wantInsertLineDetail.getBigDecimal("usablevalue");
            }
            // The checks form an else chain, so only the first failure among disabled type, type
            // not visible to the org and value out of range is reported.
            if ("0".equals(wantInsertLineDetail.getString("qttype.enable"))) {
                this.addErrorMessage(dataEntity, QuotaKDString.qtTypleDisable(wantInsertLineDetail.getString("qttype.number")));
            } else if (WTCCollections.isNotEmpty(quotaTypleIds) && !quotaTypleIds.contains(qtType)) {
                this.addErrorMessage(dataEntity,QuotaKDStringHelper.quotaTyple(wantInsertLineDetail.getString("qttype.number")));
            } else if (BigDecimal.valueOf(9999).compareTo(insertValue) <= 0 || BigDecimal.ZERO.compareTo(insertValue) > 0){
                this.addErrorMessage(dataEntity, QuotaKDString.qtValueUpLimitError());
            }else {
                // The newest version comes from queryNewestAttFileVersion, keyed by the file's
                // boid.
                DynamicObject attFileEff = attFileListMap.get(attFileBoId);
                if (attFileEff == null) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("不存在可用的档案版本。", "QuotaImportSaveValidator_0", "wtc-wtte-opplugin", new Object[0]));
                }else {
                    if (AttStatusEnum.ATT_STOP.getCode().equals(attFileEff.getString("atttag.attendstatus"))) {
                        this.addErrorMessage(dataEntity, MessageFormat.format(QuotaKDString.attFileIsStop(), attFileEff.getString("name")));
                    } else {
                        //入参日期在生成周期里
                        DynamicObject dbLineData = QTImportUtils.getLineData(attFileBoId, qtType, genStartDate);
                        QTLineDetailComponent component = dbLineData != null ? null : getComponent(comList, attFileBoId, qtType, wantInsertLineDetail.getDate("genstartdate"));
                        if (dbLineData != null || component != null) {
                            if (component != null) {
                                // A false result means addErrorMsg has already recorded why the
                                // component can't be used, so the row stops here.
                                boolean tag = addErrorMsg(component, dataEntity);
                                if (!tag) {
                                    continue;
                                }
                                if (!QuotaImportHelper.isUsableComponent(component)) {
                                    String qtTypeName = wantInsertLineDetail.getString("qttype.name");
                                    this.addErrorMessage(dataEntity, ResManager.loadKDString("“{0}”的开始日期未命中有效的生成周期，请至【定额生成配置】查询【生成周期】后再试。", "QuotaImportSaveValidator_2", "wtc-wtte-opplugin", qtTypeName));
                                    continue;
                                }
                            }
                            //使用开始日期<=使用结束日期
                            Date useStartDate = wantInsertLineDetail.getDate("usestartdate");
                            Date startDate = wantInsertLineDetail.getDate("genstartdate");
                            Date useEndDate = wantInsertLineDetail.getDate("useenddate");
                            // A missing use end date is taken from the stored line row, or else
                            // from the matched component.
                            if (useEndDate == null) {
                                useEndDate = dbLineData != null ? dbLineData.getDate("useenddate") : component.getUseEndDate();
                            }
                            // Passes when the end date is not before the start date. A null start
                            // date passes here but is rejected by the bsed check below.
                            if (useEndDate != null && (useStartDate == null || !useEndDate.before(useStartDate))) {
                                // For example, a use end date the day before genstartdate fails,
                                // while the same day passes.
                                if (startDate != null && !useEndDate.before(startDate)) {
                                    Date startDay = wantInsertLineDetail.getDate("attfilebo.bsed");
                                    // bsed is set to midnight so that a use start date at midnight
                                    // of the file's first effective day is accepted even when bsed
                                    // carries a time of day.
                                    startDay = WTCDateUtils.getZeroDate(startDay);
                                    if (useStartDate == null || useStartDate.before(startDay)) {
                                        this.addErrorMessage(dataEntity, ResManager.loadKDString("使用开始日期{0}不可早于档案生效日期{1}。", "QuotaImportSaveValidator_7", "wtc-wtte-opplugin", WTCDateUtils.date2Str(useStartDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(startDay, "yyyy-MM-dd")));
                                        continue;
                                    }
                                    // When a stored line row exists, the period cycle, period
                                    // number and generation end date are copied from it. The
                                    // quantity is set as the generated, owned and usable value.
                                    if (dbLineData != null) {
                                        //非生成额度逻辑
                                        //数据库中参与计算的信息赋值
                                        wantInsertLineDetail.set("org", attFileEff.get("org"));
                                        wantInsertLineDetail.set("attfilebo", wantInsertLineDetail.get("attfilebo"));
                                        wantInsertLineDetail.set("attfileid", attFileEff);
                                        wantInsertLineDetail.set("qttype", wantInsertLineDetail.get("qttype"));
                                        wantInsertLineDetail.set("periodcircleid", dbLineData.get("periodcircleid"));
                                        wantInsertLineDetail.set("periodnum", dbLineData.getInt("periodnum"));
                                        wantInsertLineDetail.set("genstartdate", WTCDateUtils.getZeroDate(genStartDate));
                                        wantInsertLineDetail.set("genenddate", dbLineData.getDate("genenddate"));
                                        wantInsertLineDetail.set("usestartdate", WTCDateUtils.getZeroDate(useStartDate));
                                        wantInsertLineDetail.set("useenddate", WTCDateUtils.getZeroDate(useEndDate));
                                        // The data type becomes the source only when the init
                                        // source is "DT-007". Every other init source gives
                                        // "DT-002".
                                        String source = "DT-007".equals(initSource) ? dataType : "DT-002";
                                        wantInsertLineDetail.set("source", source);
                                        wantInsertLineDetail.set("busstatus", "0");
                                        wantInsertLineDetail.set("genvalue", insertValue);
                                        wantInsertLineDetail.set("ownvalue", insertValue);
                                        wantInsertLineDetail.set("usablevalue", insertValue);
                                        // The row is converted to a QTLineDetail, and tmpCom
                                        // supplies the assign date and item ids taken from the
                                        // stored row, so the vertical detail helpers can build
                                        // both records.
                                        QTLineDetail qtLineDetail = QTLineDetailDBService.parseFromDyn(wantInsertLineDetail);
                                        QTLineDetailComponent tmpCom = new QTLineDetailComponent();
                                        tmpCom.setAssignDate(dbLineData.getString("ownvalueid.assigndate"));
                                        tmpCom.setOwnValueItemId(dbLineData.getLong("ownvalueid.attitemvid.id"));
                                        tmpCom.setUsableValueItemId(dbLineData.getLong("usablevalueid.attitemvid.id"));
                                        DynamicObject ovVerticalDetail = QTImportUtils.genOwnValueVerticalDetail(qtLineDetail, tmpCom);
                                        // Both vertical details point back to this row through
                                        // bid, using the row's own id.
                                        ovVerticalDetail.set("bid", wantInsertLineDetail.getLong("id"));
                                        wantInsertLineDetail.set("ownvalueid", ovVerticalDetail);
                                        DynamicObject uvVerticalDetail = QTImportUtils.genUsableValueVerticalDetail(qtLineDetail, tmpCom);
                                        uvVerticalDetail.set("bid", wantInsertLineDetail.getLong("id"));
                                        wantInsertLineDetail.set("usablevalueid", uvVerticalDetail);
                                        // The two vertical details are saved here, during
                                        // validation, before the row itself is saved.
                                        QTImportUtils.verticalDetailDao.save(new DynamicObject[]{ovVerticalDetail, uvVerticalDetail});
                                    } else if (component != null) {
                                        QTLineDetail lineDetail = new QTLineDetail();
                                        lineDetail.setId(wantInsertLineDetail.getLong("id"));
                                        lineDetail.setOrgId(attFileEff.getLong("org.id"));
                                        lineDetail.setAttFileBoId(component.getAttFileBoId());
                                        lineDetail.setAttFileVid(attFileEff.getLong("id"));
                                        lineDetail.setQtTypeId(component.getQtTypeId());
                                        lineDetail.setpCycleId(component.getpCycleId());
                                        lineDetail.setPeriodNum(component.getPeriodNum());
                                        lineDetail.setGenStartDate(WTCDateUtils.getZeroDate(genStartDate));
                                        lineDetail.setGenEndDate(WTCDateUtils.getDayLastDate(component.getGenEndDate()));
                                        lineDetail.setUseStartDate(WTCDateUtils.getZeroDate(useStartDate));
                                        lineDetail.setUseEndDate(WTCDateUtils.getDayLastDate(useEndDate));
                                        String source = "DT-007".equals(initSource) ? dataType : "DT-002";
                                        lineDetail.setSource(source);
                                        lineDetail.setBusstatus("0");
                                        lineDetail.setGenValue(insertValue);
                                        lineDetail.setOwnValue(insertValue);
                                        lineDetail.setUsableValue(insertValue);
                                        String initStatus = wantInsertLineDetail.getString("initstatus");
                                        // An empty initstatus leaves the QTLineDetail default in
                                        // place.
                                        if (WTCStringUtils.isNotEmpty(initStatus)) {
                                            lineDetail.setInitstatus(initStatus);
                                        }
                                        //生成垂直详情
                                        DynamicObject ovVerticalDetail = QTImportUtils.genOwnValueVerticalDetail(lineDetail, component);
                                        // The vertical detail ids are stored on the line before
                                        // copyAttr, so that both ids are written into the entity.
                                        lineDetail.setOwnValueId(ovVerticalDetail.getLong("id"));
                                        DynamicObject uvVerticalDetail = QTImportUtils.genUsableValueVerticalDetail(lineDetail, component);
                                        lineDetail.setUsableValueId(uvVerticalDetail.getLong("id"));
                                        QTImportUtils.verticalDetailDao.save(new DynamicObject[]{ovVerticalDetail, uvVerticalDetail});
                                        // copyAttr writes the built line into the row entity. Org
                                        // and attfileid are then set from the newest file version.
                                        QTLineDetailDBService.copyAttr(lineDetail, wantInsertLineDetail);
                                        wantInsertLineDetail.set("org", attFileEff.get("org"));
                                        wantInsertLineDetail.set("attfileid", attFileEff);
                                    }
                                } else {
                                    this.addErrorMessage(dataEntity, ResManager.loadKDString("使用结束日期{0}不可早于生成开始日期{1}。", "QuotaImportSaveValidator_6", "wtc-wtte-opplugin", WTCDateUtils.date2Str(useEndDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(startDate, "yyyy-MM-dd")));
                                }
                            } else {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("使用开始日期{0}不能晚于使用结束日期{1}。", "QuotaImportSaveValidator_5", "wtc-wtte-opplugin", WTCDateUtils.date2Str(useStartDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(useEndDate, "yyyy-MM-dd")));
                            }
                        } else {
                            String qtTypeName = wantInsertLineDetail.getString("qttype.name");
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("“{0}”的开始日期未命中有效的生成周期，请至【定额生成配置】查询【生成周期】后再试。", "QuotaImportSaveValidator_2", "wtc-wtte-opplugin", qtTypeName));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the component has no error message and a non-zero cycle id. Otherwise
     * it records one message and returns false. An error message is checked before the cycle id.
     * For the err_qttype code, a formatted message naming the file and quota type replaces the raw
     * text.
     */
    private boolean addErrorMsg(QTLineDetailComponent qTLineDetailComponent, ExtendedDataEntity dataEntity) {
        boolean flag = true;
        if (!StringUtils.isEmpty(qTLineDetailComponent.getErrMsg())) {
            if (HRStringUtils.equals("err_qttype", qTLineDetailComponent.getErrorCode())) {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.noFliterQuotaType(qTLineDetailComponent.getAttFilebaseName(),qTLineDetailComponent.getAttFilebaseNumber(),qTLineDetailComponent.getQtTypeName()));
            }
            else {
                this.addErrorMessage(dataEntity, qTLineDetailComponent.getErrMsg());
            }
            flag = false;
        }
        else if(qTLineDetailComponent.getpCycleId()==0){
            Date minCycStartDate = qTLineDetailComponent.getMinCycStartDate();
            Date maxCycStartDate = qTLineDetailComponent.getMaxCycEndDate();
            Date geneStartDate = qTLineDetailComponent.getGenStartDate();
            if( minCycStartDate != null && maxCycStartDate != null && qTLineDetailComponent.getGenStartDate().compareTo(minCycStartDate)>=0 && geneStartDate.compareTo(maxCycStartDate)<=0){
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.blankCycData(qTLineDetailComponent.getAttFilebaseName(),qTLineDetailComponent.getAttFilebaseNumber(),(geneStartDate)));
            }
            else {
                this.addErrorMessage(dataEntity, QuotaKDStringHelper.noCycData(qTLineDetailComponent.getAttFilebaseName(), qTLineDetailComponent.getAttFilebaseNumber(), minCycStartDate, maxCycStartDate));
            }
            flag = false;
        }
        return flag;
    }
    /**
     * Compares two dates by calendar day only, so 09:00 and 18:00 on the same day are equal.
     */
    private boolean equalsDate(Date date1,Date date2){
        return  WTCDateUtils.getZeroDate(date1).getTime()==WTCDateUtils.getZeroDate(date2).getTime();
    }
    /**
     * Linear scan that returns the first component matching the file boid, the quota type and the
     * start day, or null if none matches.
     */
    private QTLineDetailComponent getComponent(List<QTLineDetailComponent> comList, long fileBoId, long qtTypeId, Date genStartDate) {
        for (QTLineDetailComponent com : comList) {
            if (com.getAttFileBoId() == fileBoId && com.getQtTypeId() == qtTypeId
                    && equalsDate(com.getGenStartDate(), genStartDate)) {
                return com;
            }
        }
        return null;
    }
    /**
     * Builds a map from each file boid to its version with the latest bsed, across datastatus
     * values 1, 2 and 0, with no permission or current-version filter. Versions with bsed on day 1
     * and day 10 keep the day 10 version. Ids with no matching version have no entry, which gives
     * the no usable version message.
     */
    private Map<Long, DynamicObject> queryNewestAttFileVersion(Set<Long> attFileBoId) {
        Map<Long, DynamicObject> newestFileVersionMap = new HashMap<>(attFileBoId.size());
        List<String> dataStatus = Arrays.asList("1", "2", "0");
        AttFileQueryParam param = new AttFileQueryParam();
        param.setSetBoIds(attFileBoId);
        param.setAuthCheck(Boolean.FALSE);
        param.setBeCurrent(Boolean.FALSE);
        param.setProperties(null);
        param.setAttStatus(null);
        param.setqFilter(new QFilter("datastatus", "in", dataStatus));
        List<DynamicObject> fileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        for (DynamicObject file : fileList) {
            long boId = file.getLong("boid");
            DynamicObject tmp = newestFileVersionMap.get(boId);
            // Only a strictly later bsed replaces the stored version, so among versions with equal
            // bsed the first one returned is kept.
            if (tmp == null || tmp.getDate("bsed").before(file.getDate("bsed"))) {
                newestFileVersionMap.put(boId, file);
            }
        }
        return newestFileVersionMap;
    }
}
