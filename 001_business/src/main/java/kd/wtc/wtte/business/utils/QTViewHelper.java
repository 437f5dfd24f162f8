/*
 * Static helpers for QT report and list pages: opening the archive detail form for a version id,
 * freezing two report columns, building the F7 permission filter, and setting the org-permission
 * parameters on an archive list.
 */
package kd.wtc.wtte.business.utils;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;

public class QTViewHelper {

    private QTViewHelper() {

    }

    /**
     * Queries the single version id with the usual properties. An empty result shows nothing; a
     * null first element shows an error notification; otherwise the detail form opens with that
     * record's id.
     */
    public static void genShowAttFilePage(IFormPlugin formplugin, long attFileVid, IFormView view) {
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance()
                .queryAttFileByIds(AttFileQueryParam.usuallyProperties, Collections.singletonList(attFileVid));
        if (WTCCollections.isNotEmpty(dynamicObjects)) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            if (dynamicObject == null) {
                view.showErrorNotification(ResManager.loadKDString("未找到对应的汇总记录人员的历史档案。", "AttRecordService_4", "wtc-wtte-business"));
            } else {
                Object attFileId = dynamicObject.getLong("id");
                AttFileBusiness.showAttFileDetailForm(view, formplugin, null, attFileId);
            }
        }
    }

    /**
     * Only columns keyed "attfilebo" or "number" are frozen and written back into columns at
     * position seq; all others are left untouched.
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        String key = rColumn.getFieldKey();
        switch (key) {
            case "attfilebo":
            case "number":
                rColumn.setFreeze(true);
                columns.set(seq, rColumn);
                break;
            default:
                break;
        }

    }
    /**
     * 处理查询F7的权限
     */
    public static QFilter getF7ViewAuthQFilter(String propKey) {
        // Delegates to AttReportComUtil with the same property key.
        return AttReportComUtil.getQTSummaryF7ViewAuthQFilter(propKey);
    }

    /**
     * Names wtte as the app, wtp_qtlinedetail as the entity and the archive's affiliated admin org
     * as the org field, then has the archive query service apply org permission for that same
     * entity and app.
     */
    public static void setAuthAttFileTree(ListShowParameter listShowParameter) {
        listShowParameter.setCustomParam("orgAppId", "wtte");
        listShowParameter.setCustomParam("orgEntityId", "wtp_qtlinedetail");
        listShowParameter.setCustomParam("orgField", "attfileid.affiliateadminorg");
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtp_qtlinedetail", "wtte");
    }
}
