/*
 * Rejects revision rows whose attendance items are not enabled or not effective across the row's
 * date range. For each row it gathers the items through getAttItems and checks them in order. It
 * stops at the first failing item, so a failed row gets one reason, written to its failreason and
 * appended to errorMsg. All rows are checked before the overall result is returned, so one call
 * reports every failed row.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * 修订行的考勤项目须可用，且在修订日期范围内已生效（firstbsed ≤ 开始日期，bsled ≥ 结束日期）
 */
@SingletonBean
public class RevisionAttItemValiteImp<T extends RevisionValiteReq> implements IRevisionValite<T> {

    @Override
    public boolean valite(List<String> errorMsg, T object) {
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        if (CollectionUtils.isEmpty(revisionVoList)) {
            return true;
        }
        boolean isValite = true;
        for (DynamicObject dynamicObject : revisionVoList) {
            String err = null;
            for (DynamicObject attItem : getAttItems(dynamicObject)) {
                // The enable check comes first, so the date check only runs for enabled items.
                if (!"1".equals(attItem.getString("enable"))) {
                    err = RevisionKDStringHelper.valiteAttitem();
                    break;
                }
                // A row's own start and end dates are the range the item must cover.
                if (!isEffective(attItem, dynamicObject.getDate("startdate"), dynamicObject.getDate("enddate"))) {
                    err = RevisionKDStringHelper.notBred(attItem.getString("name"));
                    break;
                }
            }
            if (err != null) {
                dynamicObject.set("failreason", err);
                errorMsg.add(err);
                isValite = false;
            }
        }
        return isValite;
    }

    /**
     * 行上的考勤项目：多选项目（attitem.fbasedataid），或转移的项目与被转移项目
     */
    private static List<DynamicObject> getAttItems(DynamicObject dynamicObject) {
        List<DynamicObject> attItems = new ArrayList<>(4);
        // A multi-select field holds a collection of link rows whose item sits under fbasedataid;
        // links with no item are skipped.
        if (dynamicObject.get("attitem") instanceof DynamicObjectCollection) {
            for (DynamicObject attItem : dynamicObject.getDynamicObjectCollection("attitem")) {
                if (attItem.getDynamicObject("fbasedataid") != null) {
                    attItems.add(attItem.getDynamicObject("fbasedataid"));
                }
            }
        } else {
            // Otherwise the item and the transfer target item are each taken when present; a row
            // with neither gives an empty list and passes.
            for (String key : new String[]{"attitem", "attitemto"}) {
                if (dynamicObject.get(key) instanceof DynamicObject) {
                    attItems.add(dynamicObject.getDynamicObject(key));
                }
            }
        }
        return attItems;
    }

    private static boolean isEffective(DynamicObject attItem, Date startDate, Date endDate) {
        Date firstBsed = attItem.getDate("firstbsed");
        Date bsled = attItem.getDate("bsled");
        // A null date on either side drops that bound, and both bounds are inclusive. Example: an
        // item with firstbsed on day 1 and bsled on day 31 passes a row from day 5 to day 20,
        // passes a row from day 1 to day 31, and fails a row starting before day 1.
        return (firstBsed == null || startDate == null || firstBsed.compareTo(startDate) <= 0)
                && (bsled == null || endDate == null || bsled.compareTo(endDate) >= 0);
    }
}
