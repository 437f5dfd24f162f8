/*
 * Checks quota carry-adjustment records when they are saved. validate first runs the base checks.
 * It then tests, record by record, that the numeric fields required by the carry mode are greater
 * than zero. Last, it runs batch checks against saved records of status C, always leaving out the
 * records being saved. doValidate builds a map from quota detail id to record that both duplicate
 * checks share. doValidateOnlyById removes every record it flags from that map, so
 * doValidateOnlyByType never reports the same record a second time.
 */
package kd.wtc.wtte.opplugin.web.quota.validator;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtte.business.quota.QuotaDetailService;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;

/**
 * @class: QTDetailCarryAdjustValidator
 * @description: 定额进位调整保存校验
 */
public class QTDetailCarryAdjustValidator extends HRDataBaseValidator {

    /**
     * Joins the four parts of the grouping key in doValidateOnlyByType.
     */
    private static final String SPLIT_STR = "_";

    /**
     * Bound to the carry-adjustment entity; both duplicate queries read saved records through it.
     */
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtte_qtdetailcarryaj");

    @Override
    public void validate() {
        super.validate();
        // Runs on every record before the batch checks; errors build up and do not stop the later
        // checks.
        numberValueMustInputValidate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities != null && dataEntities.length > 0) {
            doValidate(dataEntities);
        }
    }

    /**
     * 根据进位模式，校验对应的数值字段需大于0
     */
    private void numberValueMustInputValidate() {
        for (ExtendedDataEntity extDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            String cdMode = dataEntity.getString("cdmode");
            // Mode B may need up to three fields, mode C needs one, and any other mode needs none.
            if("B".equals(cdMode)) {
                String cdSDelay = dataEntity.getString("cdsdelay");
                if("1".equals(cdSDelay)) {
                    validateNumberFieldGT0(extDataEntity, dataEntity, "cdsdelayvalue");
                }
                String cdEDelay = dataEntity.getString("cdedelay");
                if("1".equals(cdEDelay)) {
                    validateNumberFieldGT0(extDataEntity, dataEntity, "cdedelayvalue");
                }
                String cdtype = dataEntity.getString("cdtype");
                if("A".equals(cdtype)) {
                    validateNumberFieldGT0(extDataEntity, dataEntity, "cdvalue");
                }
            } else if ("C".equals(cdMode)) {
                String cdvDelay = dataEntity.getString("cdvdelay");
                if("1".equals(cdvDelay)) {
                    validateNumberFieldGT0(extDataEntity, dataEntity, "cdvdelayvalue");
                }
            }
        }
    }

    /**
     * 字段值>0校验
     *
     * @param extDataEntity
     * @param dataEntity
     * @param numberField
     */
    private void validateNumberFieldGT0(ExtendedDataEntity extDataEntity, DynamicObject dataEntity, String numberField) {
        BigDecimal numberVal = dataEntity.getBigDecimal(numberField);
        // Null, zero and negative values all fail; for example, 0.5 passes while 0 and -1 fail.
        if ((numberVal == null || BigDecimal.ZERO.compareTo(numberVal) >= 0)) {
            IDataEntityProperty field = dataEntity.getDataEntityType().getProperties().get(numberField);
            // When the entity type has no property by this name, an empty message is added, but
            // the record is still marked in error.
            addErrorMessage(extDataEntity, field == null ? "" : getValueGT0Tip(field.getDisplayName().getLocaleValue()));
        }
    }

    /**
     * 数值字段需大于0国际化信息提示
     *
     * @param fieldName
     * @return
     */
    private String getValueGT0Tip(String fieldName) {
        return ResManager.loadKDString("“{0}”需大于0。", "QTDetailCarryAdjustValidator_0", "wtc-wtte-opplugin",
                new Object[]{fieldName});
    }

    /**
     * 校验
     *
     * @param dataEntities 数据
     */
    private void doValidate(ExtendedDataEntity[] dataEntities) {
        //校验用，扣除本身
        Map<Long, ExtendedDataEntity> map = new HashMap<>();
        // Every record's id is collected, even one with no entry rows, so none of the batch can
        // match itself in the queries.
        Set<Long> ids = Sets.newHashSetWithExpectedSize(dataEntities.length);
        //筛终止考勤的数据
        Set<Long> disCardFile = QuotaDetailService.getDisCardAttFile(dataEntities);
        for (int index = 0; index < dataEntities.length; index++) {
            ExtendedDataEntity dataEntity = dataEntities[index];
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            ids.add(dynamicObject.getLong("id"));
            DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("qtdetailcdrecd");
            // Records with no carry entry rows skip every check below and never enter the map.
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                continue;
            }
            // Extra rows are reported, but the checks go on using only the first row.
            if (dynamicObjects.size() > 1) {
                addErrorMessage(dataEntity, QuotaKDStringHelper.mostOne());
            }
            if (disCardFile.contains(dynamicObject.getLong("attfileid.boid"))) {
                addErrorMessage(dataEntity, QuotaKDStringHelper.errorAttFileDiscard(dynamicObject.getString("attfileid.number")));
            }
            Long detailId = dynamicObjects.get(0).getLong("qtdetailid.id");
            // If two records in the batch point at the same quota detail, the later one replaces
            // the earlier one, so only the later one is checked against saved data.
            map.put(detailId, dataEntity);
        }
        //校验过程进行简化，减少数据库N次访问
        // 同一个定额明细的进位调整，只能存在一条数据。
        doValidateOnlyById(map, ids);
        //任务发布时生成的进位调整数据，在同一个人、同一个定额类型、同一个累计起始次数、同一个累计周期编号下生成的进位调整数据，每天不允许超过一条。
        doValidateOnlyByType(map, ids);
    }


    /**
     * 同一个定额明细的进位调整，只能存在一条数据，除本身外
     *
     * @param map 定额id和本身的map
     * @param ids 批量数据的id
     */
    private void doValidateOnlyById(Map<Long, ExtendedDataEntity> map, Set<Long> ids) {
        // Finds saved records of status C that point at any detail id in this batch.
        QFilter qFilter = new QFilter("qtdetailcdrecd.qtdetailid", "in", map.keySet());
        qFilter.and(new QFilter("status", "=", "C"));
        // Leaving out the batch's own ids keeps a record that is saved again from matching its
        // stored copy.
        if (!CollectionUtils.isEmpty(ids)) {
            qFilter.and(new QFilter("id", "not in", ids));
        }
        DynamicObject[] tagArr = hrBaseServiceHelper.query("id,name,number,qtdetailcdrecd.qtdetailid", new QFilter[]{qFilter});
        if (null != tagArr && tagArr.length != 0) {
            for (int index = 0; index < tagArr.length; index++) {
                DynamicObject dynamicObject = tagArr[index];
                DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("qtdetailcdrecd");
                if (CollectionUtils.isEmpty(dynamicObjects)) {
                    continue;
                }
                Long detailId = dynamicObjects.get(0).getLong("qtdetailid.id");
                // Because the entry is removed, a detail matched by several saved records is
                // reported only once.
                if (map.containsKey(detailId)) {
                    ExtendedDataEntity dataEntity = map.remove(detailId);
                    addErrorMessage(dataEntity, QuotaKDStringHelper.onlyOne(dynamicObject.getString("name")));
                }
            }
        }
    }

    /**
     * 任务发布时生成的进位调整数据，在同一个人、同一个定额类型、同一个累计起始次数、同一个累计周期编号下生成的进位调整数据，每天不允许超过一条。
     *
     * @param map  定额id和本身的map
     * @param ids  批量数据的id
     */
    private void doValidateOnlyByType(Map<Long, ExtendedDataEntity> map, Set<Long> ids) {
        Set<Long> attFileBoids = Sets.newHashSetWithExpectedSize(map.size());
        Set<Long> qttypeids = Sets.newHashSetWithExpectedSize(map.size());
        Set<Integer> periodnums = Sets.newHashSetWithExpectedSize(map.size());
        Set<Long> periodcircleids = Sets.newHashSetWithExpectedSize(map.size());
        //需要校验的数据集合（人+"_"+定额类型+"_"+累计起始次数+"_"+累计周期编号）相同的数据集合
        Map<String, List<ExtendedDataEntity>> dyMap = Maps.newHashMapWithExpectedSize(map.size());
        // Every value here has at least one entry row, because doValidate added only records with
        // rows, so get(0) below has a row to read.
        for (Map.Entry<Long, ExtendedDataEntity> entry : map.entrySet()) {
            ExtendedDataEntity dataEntity = entry.getValue();
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("qtdetailcdrecd");
            //非任务发布生成的暂时不做校验
            String source = dynamicObjects.get(0).getString("source");
            // Records from any other source stay out of dyMap and out of the query sets.
            if (!"DT-000".equals(source)) {
                continue;
            }
            Long attFileBoid = dynamicObject.getLong("attfileid.boid");
            attFileBoids.add(attFileBoid);
            Long qttypeid = dynamicObject.getLong("qttypeid.id");
            qttypeids.add(qttypeid);
            int periodnum = dynamicObjects.get(0).getInt("periodnum");
            periodnums.add(periodnum);
            Long periodcircleid = dynamicObjects.get(0).getLong("periodcircleid.id");
            periodcircleids.add(periodcircleid);
            // For example, boid 10, type 20, period number 3 and circle 40 give the key
            // "10_20_3_40".
            String key = attFileBoid + SPLIT_STR + qttypeid + SPLIT_STR + periodnum + SPLIT_STR + periodcircleid;
            List<ExtendedDataEntity> extendedDataEntities = dyMap.get(key);
            if (null != extendedDataEntities) {
                extendedDataEntities.add(dataEntity);
            } else {
                // Wrapped in an ArrayList so that later records with the same key can be appended.
                dyMap.put(key, new ArrayList<>(Collections.singletonList(dataEntity)));
            }
        }
        // Each field is filtered with its own IN set, so the query may return combinations that no
        // batch record has.
        QFilter dyQFilter = new QFilter("attfileid.boid", "in", attFileBoids);
        dyQFilter.and(new QFilter("qttypeid", "in", qttypeids));
        dyQFilter.and(new QFilter("qtdetailcdrecd.periodnum", "in", periodnums));
        dyQFilter.and(new QFilter("qtdetailcdrecd.periodcircleid", "in", periodcircleids));
        dyQFilter.and(new QFilter("qtdetailcdrecd.source", "=", "DT-000"));
        dyQFilter.and(new QFilter("status", "=", "C"));
        // As in doValidateOnlyById, the batch's own ids are left out so that records saved again
        // are not counted.
        if (!CollectionUtils.isEmpty(ids)) {
            dyQFilter.and(new QFilter("id", "not in", ids));
        }
        DynamicObject[] dyTagArr = hrBaseServiceHelper.query
                ("id,name,number,attfileid.boid,qtdetailcdrecd.qtdetailid,qttypeid.id,qtdetailcdrecd.periodnum,qtdetailcdrecd.periodcircleid,qtdetailcdrecd.crossday", new QFilter[]{dyQFilter});

        if (null == dyTagArr || dyTagArr.length == 0) {
            return;
        }
        for (int index = 0; index < dyTagArr.length; index++) {
            DynamicObject dynamicObject = dyTagArr[index];
            DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("qtdetailcdrecd");
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                continue;
            }
            Long attFileBoid = dynamicObject.getLong("attfileid.boid");
            Long qttypeid = dynamicObject.getLong("qttypeid.id");
            int periodnum = dynamicObjects.get(0).getInt("periodnum");
            Long periodcircleid = dynamicObjects.get(0).getLong("periodcircleid.id");
            // Built the same way as the batch keys, so one lookup finds the batch records in the
            // same group.
            String key = attFileBoid + SPLIT_STR + qttypeid + SPLIT_STR + periodnum + SPLIT_STR + periodcircleid;
            List<ExtendedDataEntity> datas = dyMap.get(key);
            // 查询条件按各字段分别过滤，结果中的组合未必出现在本批数据中
            if (datas == null) {
                continue;
            }
            // The saved record's cross-day date is compared with each batch record of the same
            // group.
            Date crossday = dynamicObjects.get(0).getDate("crossday");
            for (ExtendedDataEntity data : datas) {
                DynamicObject dy = data.getDataEntity();
                DynamicObjectCollection dyEntrys = dy.getDynamicObjectCollection("qtdetailcdrecd");
                if(CollectionUtils.isEmpty(dyEntrys)) {
                    continue;
                }
                Date newCrossday = dyEntrys.get(0).getDate("crossday");
                // A match needs both dates to be set and equal by Date.compareTo, down to the
                // millisecond. For example, the same day at different times does not match.
                if (null != newCrossday && null != crossday && newCrossday.compareTo(crossday) == 0) {
                    // The message names the saved record that clashes, not the record being saved.
                    addErrorMessage(data, QuotaKDStringHelper.onlyOne(dynamicObject.getString("name")));
                } else if (null == newCrossday && null == crossday) {
                    addErrorMessage(data, QuotaKDStringHelper.onlyOne(dynamicObject.getString("name")));
                }
            }
        }
    }

}
