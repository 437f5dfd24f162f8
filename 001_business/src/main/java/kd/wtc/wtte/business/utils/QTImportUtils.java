/*
 * Builds quota line and detail records for imports. Two factories each create one new, unsaved
 * vertical detail from a QTLineDetail and its component. The deprecated pair copies an existing
 * line into a new line that carries one imported quantity. clearProperty then zeroes the new
 * line's other amounts and points its listed link fields at one empty detail with id 0. addDetail
 * clones the old line's linked details and wires the clones into the new line. getLineData finds
 * the line whose generation range covers a given date for one file and quota type.
 */
package kd.wtc.wtte.business.utils;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;
import kd.wtc.wtte.common.enums.QuotaAttItemType;

public class QTImportUtils {

    private QTImportUtils() {
    }

    /**
     * The four link fields whose details addDetail reloads and clones; other link fields on the
     * line, such as genvalueid, are not cloned.
     */
    private static final String[] detailIdArr = new String[] {"ownvalueid", "usablevalueid", "freezevalueid", "usedvalueid"};

    /**
     * Shared DAO for the "wtte_quotadetail" entity; both gen methods create their empty detail
     * objects from it.
     */
    public static final HRBaseServiceHelper verticalDetailDao = new HRBaseServiceHelper("wtte_quotadetail");

    /**
     * Fills one usable-value detail: keys, period and date ranges come from the line, the value is
     * the line's usable value, and the assign date and item id come from the component. The method
     * never saves the record; the caller must persist it.
     */
    public static DynamicObject genUsableValueVerticalDetail(QTLineDetail lineDetail, QTLineDetailComponent component) {
        DynamicObject usableValueDetail = verticalDetailDao.generateEmptyDynamicObject();
        // A fresh global id on every call, so two calls for the same line give two distinct
        // details.
        usableValueDetail.set("id", DB.genGlobalLongId());
        usableValueDetail.set("attfileid", lineDetail.getAttFileBoId());
        usableValueDetail.set("qttypeid", lineDetail.getQtTypeId());
        usableValueDetail.set("periodcircleid", lineDetail.getpCycleId());
        usableValueDetail.set("periodnum", lineDetail.getPeriodNum());
        usableValueDetail.set("source", lineDetail.getSource());
        // bid ties the detail back to its line through the line's id.
        usableValueDetail.set("bid", lineDetail.getId());
        usableValueDetail.set("type", QuotaAttItemType.AVAILABLE.code);
        usableValueDetail.set("genstartdate", lineDetail.getGenStartDate());
        usableValueDetail.set("genenddate", lineDetail.getGenEndDate());
        usableValueDetail.set("usestartdate", lineDetail.getUseStartDate());
        usableValueDetail.set("useenddate", lineDetail.getUseEndDate());
        usableValueDetail.set("attitemvalue", lineDetail.getUsableValue());
        usableValueDetail.set("attitemvaluestr", "");
        usableValueDetail.set("version", "");
        usableValueDetail.set("gentime", new Date());
        usableValueDetail.set("assigndate", component.getAssignDate());
        // Cross dates are cleared, and the source item fields are set to 0 and an empty string
        // below.
        usableValueDetail.set("crossstartdate", null);
        usableValueDetail.set("crossenddate", null);
        usableValueDetail.set("attitemvid", component.getUsableValueItemId());
        usableValueDetail.set("attfilevid", lineDetail.getAttFileVid());
        usableValueDetail.set("sourceattitemid", 0L);
        usableValueDetail.set("sourceattitemids", "");
        return usableValueDetail;
    }

    /**
     * Same field layout as genUsableValueVerticalDetail, differing only in type code, value (the
     * line's own value) and item id (the component's own-value item id). A change to a shared
     * field must be made in both methods.
     */
    public static DynamicObject genOwnValueVerticalDetail(QTLineDetail lineDetail, QTLineDetailComponent component) {
        DynamicObject ownValueDetail = verticalDetailDao.generateEmptyDynamicObject();
        ownValueDetail.set("id", DB.genGlobalLongId());
        ownValueDetail.set("attfileid", lineDetail.getAttFileBoId());
        ownValueDetail.set("qttypeid", lineDetail.getQtTypeId());
        ownValueDetail.set("periodcircleid", lineDetail.getpCycleId());
        ownValueDetail.set("periodnum", lineDetail.getPeriodNum());
        ownValueDetail.set("source", lineDetail.getSource());
        ownValueDetail.set("bid", lineDetail.getId());
        ownValueDetail.set("type", QuotaAttItemType.DURATION_ENJOYMENT.code);
        ownValueDetail.set("genstartdate", lineDetail.getGenStartDate());
        ownValueDetail.set("genenddate", lineDetail.getGenEndDate());
        ownValueDetail.set("usestartdate", lineDetail.getUseStartDate());
        ownValueDetail.set("useenddate", lineDetail.getUseEndDate());
        ownValueDetail.set("attitemvalue", lineDetail.getOwnValue());
        ownValueDetail.set("attitemvaluestr", "");
        ownValueDetail.set("version", "");
        ownValueDetail.set("gentime", new Date());
        ownValueDetail.set("assigndate", component.getAssignDate());
        ownValueDetail.set("crossstartdate", null);
        ownValueDetail.set("crossenddate", null);
        ownValueDetail.set("attitemvid", component.getOwnValueItemId());
        ownValueDetail.set("attfilevid", lineDetail.getAttFileVid());
        ownValueDetail.set("sourceattitemid", 0L);
        ownValueDetail.set("sourceattitemids", "");
        return ownValueDetail;
    }

    @Deprecated
    public static DynamicObject addLineData(DynamicObject lineData, long lineId, BigDecimal qtValue) {
        DynamicObject dynamicObject = QTLineDetailDBService.lineDetailDao.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(lineData, dynamicObject);
        dynamicObject.set("usablevalue", qtValue);
        dynamicObject.set("genvalue", qtValue);
        dynamicObject.set("ownvalue", qtValue);
        dynamicObject.set("source", "DT-002");
        dynamicObject.set("org", lineData.get("attfileid.org"));
        // Set after the copy, so the old line's copied id is replaced by the caller's lineId.
        dynamicObject.set("id", lineId);
        // 清除关联字段
        clearProperty(dynamicObject);
        return dynamicObject;
    }

    /**
     * 清除关联字段
     * @param dynamicObject
     */
    public static void clearProperty(DynamicObject dynamicObject) {
        // Zeroes the derived amounts only; the three values addLineData has just set are not
        // touched here.
        dynamicObject.set("ownodvalue",  new BigDecimal(0));
        dynamicObject.set("nousegenvalue",  new BigDecimal(0));
        dynamicObject.set("pastvalue",  new BigDecimal(0));
        dynamicObject.set("balance",  new BigDecimal(0));
        dynamicObject.set("cdedvalue",  new BigDecimal(0));
        dynamicObject.set("freezevalue",  new BigDecimal(0));
        dynamicObject.set("usedvalue",  new BigDecimal(0));
        dynamicObject.set("canbeodvalue",  new BigDecimal(0));
        dynamicObject.set("useodvalue",  new BigDecimal(0));
        dynamicObject.set("frozenodvalue", BigDecimal.ZERO);

        // 关联字段统一指向id为0的空明细对象
        HRBaseServiceHelper detailServiceHelper = new HRBaseServiceHelper("wtte_quotadetail");
        // One empty detail with id 0 is created, and every link field below shares this same
        // instance.
        DynamicObject detailDynamicObject = detailServiceHelper.generateEmptyDynamicObject();
        detailDynamicObject.set("id",0L);

        dynamicObject.set("genvalueid", detailDynamicObject);
        dynamicObject.set("ownvalueid", detailDynamicObject);
        dynamicObject.set("ownodvalueid", detailDynamicObject);
        dynamicObject.set("nousegenvalueid", detailDynamicObject);
        dynamicObject.set("genvalueid", detailDynamicObject);
        dynamicObject.set("pastvalueid", detailDynamicObject);
        dynamicObject.set("balanceid", detailDynamicObject);
        dynamicObject.set("usablevalueid", detailDynamicObject);
        dynamicObject.set("freezevalueid", detailDynamicObject);
        dynamicObject.set("usedvalueid", detailDynamicObject);
        dynamicObject.set("canbeodvalueid", detailDynamicObject);
        dynamicObject.set("useodvalueid", detailDynamicObject);
        dynamicObject.set("cdedvalueid", detailDynamicObject);
    }

    @Deprecated
    public static DynamicObject[] addDetail(DynamicObject lineData, DynamicObject newLineData, HRBaseServiceHelper serviceHelper, BigDecimal qtValue) {
        //查询老明细
        List<Long> detailIds = Lists.newArrayListWithExpectedSize(detailIdArr.length);
        // Collects the primary keys of the non-null linked details, so the id list can hold fewer
        // than four entries.
        for (String identify : detailIdArr) {
            DynamicObject dynamicObject = lineData.getDynamicObject(identify);
            if (dynamicObject != null) {
                detailIds.add((Long) dynamicObject.getPkValue());
            }
        }
        // One query loads all old details. Their order follows the query, not detailIdArr, which
        // is why each clone is matched by its type below.
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", detailIds)});
        //复制老明细作为新明细，需要单独重新生成id
        DynamicObject[] newDetail = new DynamicObject[dynamicObjects.length];
        // One id per loaded detail, generated in a batch and indexed in step with dynamicObjects.
        long[] ids = DB.genGlobalLongIds(dynamicObjects.length);
        for (int i = 0; i < dynamicObjects.length; i++) {
            DynamicObject detail = dynamicObjects[i];
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(detail, dynamicObject);
            long id = ids[i];
            String type = detail.getString("type");
            dynamicObject.set("id", id);
            // Each recognised type gets its value and is wired into the matching link field on
            // newLineData. "LB-003" and "LB-001" take qtValue, while "LB-005" and "LB-004" are
            // reset to 0. Example: qtValue 8 gives the usablevalueid clone 8 and the usedvalueid
            // clone 0.
            if ("LB-003".equals(type)) {
                dynamicObject.set("attitemvalue", qtValue);
                newLineData.set("usablevalueid", dynamicObject);
            } else if ("LB-005".equals(type)) {
                dynamicObject.set("attitemvalue", new BigDecimal(0));
                newLineData.set("usedvalueid", dynamicObject);
            }else if ("LB-004".equals(type)) {
                dynamicObject.set("attitemvalue", new BigDecimal(0));
                newLineData.set("freezevalueid", dynamicObject);
            } else if ("LB-001".equals(type)) {
                dynamicObject.set("attitemvalue", qtValue);
                newLineData.set("ownvalueid", dynamicObject);
            } else {
                continue;
            }
            // Clones also get a cleared version, source "DT-002" and bid plus date ranges from
            // newLineData. newLineData therefore needs its id and dates set first, as addLineData
            // does.
            dynamicObject.set("version", null);
            dynamicObject.set("source", "DT-002");
            dynamicObject.set("bid", newLineData.getLong("id"));
            dynamicObject.set("genStartDate", newLineData.get("genStartDate"));
            dynamicObject.set("genenddate", newLineData.get("genenddate"));
            dynamicObject.set("usestartdate", newLineData.get("usestartdate"));
            dynamicObject.set("useenddate", newLineData.get("useenddate"));
            newDetail[i] = dynamicObject;
        }
        return newDetail;
    }

    /**
     * 获取额度行数据
     *
     * @param attfilebo
     * @param qttype
     * @param genstartdate
     */
    public static DynamicObject getLineData(Long attfilebo, Long qttype, Date genstartdate) {
        // The conditions are combined: same file and quota type, the given date inside
        // [genstartdate, genenddate] with both ends inclusive, and source "DT-000".
        QFilter[] qFilters = new QFilter[5];
        qFilters[0] = new QFilter("attfilebo", "=", attfilebo);
        qFilters[1] = new QFilter("qttype", "=", qttype);
        qFilters[2] = new QFilter("genstartdate", "<=", genstartdate);
        qFilters[3] = new QFilter("genenddate", ">=", genstartdate);
        qFilters[4] = new QFilter("source", "=", "DT-000");
        // When several lines cover the date, the one with the latest end date wins, then the one
        // with the latest start date.
        String order = "genenddate desc,genstartdate desc";
        // Only the id is queried first; loadSingle then loads the full line by that id.
        DynamicObject dynamicObject = QTLineDetailDBService.lineDetailDao.queryOriginalOne("id", qFilters, order);
        // Returns null when no line matches.
        if (dynamicObject == null) {
            return null;
        }
        return QTLineDetailDBService.lineDetailDao.loadSingle(dynamicObject.get("id"));
    }

}
