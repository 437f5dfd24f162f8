/*
 * Lists quota detail modification bills newest first and, on export, adds the linked detail id to
 * the query and turns it into the display number written to detailnum.
 */
package kd.wtc.wtte.formplugin.web.quota;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;

/**
 * <p>定额明细单调整 列表插件
 *
 */
public class QuotaDetailMdfyList extends QuotaDetailOrgList {

    /**
     * <p>按创建时间、修改时间倒序排序
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        //按创建时间、修改时间倒序排序
        event.setOrderBy("createtime desc,modifytime desc");
    }

    public void beforeQueryOfExport(BeforeQueryOfExportEvent ee) {
        String selectFields = ee.getSelectFields();
        // Appends qtdetailid to the exported columns so that afterQueryOfExport can read its id.
        ee.setSelectFields(selectFields + "," + "qtdetailid");
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent ee) {
        DynamicObject[] dataArr = ee.getQueryValues();
        for (DynamicObject dy: dataArr){
            // For each exported row, detailnum is recomputed from the linked detail id through the
            // same number helper the edit form uses.
            Long dettailId = dy.getLong("qtdetailid_id");
            String num = QTLineDetailNumHelper.convertNum(dettailId);
            dy.set("detailnum", num);
        }
    }
}
