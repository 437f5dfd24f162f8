/*
 * Lists revision history records from "wtte_revisionhis". Its filter rewrite matches
 * RevisionCommonList, but maps "revisiondate" to the record's own enddate and startdate fields. On
 * the "stepdetail" operation it loads the revision type and adjustment type of the focused row. It
 * then opens the revision page for the function those two codes select, passing the row's key.
 */
package kd.wtc.wtte.formplugin.web.revision;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtte.business.utils.RevisionHelp;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

/**
 * @Description 修订记录列表插件
 */
public class RevisionHisCommonList extends ReVisionOrgList {
    /**
     * A static helper bound to the history entity, shared by every instance of this plugin.
     */
    private  static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtte_revisionhis");
    private static final String KEY_REVISIONDATE = "revisiondate";
    
    @Override
    public void setFilter(SetFilterEvent env) {
        List<QFilter> qFilters = env.getQFilters();
        for (QFilter qFilter : qFilters) {
            if (!setRevisionDateQfilter(qFilter)) {
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    if (setRevisionDateQfilter(nest.getFilter()))
                        break;
                }
            }
        }
        env.setQFilters(qFilters);
    }
    
    private boolean setRevisionDateQfilter(QFilter qFilter) {
        if (HRStringUtils.equals(KEY_REVISIONDATE, qFilter.getProperty())) {
            // History records keep their dates at top level, so no entryentity prefix is used,
            // unlike the bill list.
            qFilter.__setProperty("enddate");
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                if (HRStringUtils.equals(nest.getFilter().getProperty(), KEY_REVISIONDATE)) {
                    nest.getFilter().__setProperty("startdate");
                }
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        
        // The operation is not cancelled here; this only opens a page for the focused row.
        if (HRStringUtils.equals(operateKey, "stepdetail")) {
            Object pkId = getFocusRowPkId();
            if (pkId == null) {
                return;
            }
            // Only the two type fields are loaded for the focused record.
            DynamicObject dy = HELPER.queryOne("revisiontype,adjusttype", pkId);
            if (dy == null) {
                return;
            }
            String revisionType = dy.getString("revisiontype");
            String adjustType = dy.getString("adjusttype");
            // Both codes must be non-empty, or no page is opened.
            if (HRStringUtils.isNotEmpty(revisionType) && HRStringUtils.isNotEmpty(adjustType)) {
                RevisionHelp.openRevisionPage(RevisionFunEnum.getByKeyAndCode(adjustType, revisionType),
                    getView(), pkId);
            }
        }
    }
}
