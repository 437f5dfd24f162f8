/*
 * Builds the QFilters on the accountmode field, turns a calculation task record into a request
 * parameter map, and opens the quota calculation detail page for a task. Opening the page takes
 * two steps: the deprecated overload first resolves the account mode from the task id through
 * QTAccountModeHelper, then delegates. The main overload loads the task through the DAO picked for
 * that mode and chooses the caption from the mode. It chooses the form id separately through
 * isDeductChain, then hands the task id, version, mode and tab key to the new tab as custom
 * parameters.
 */
package kd.wtc.wtte.business.qt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtte.common.constants.QTCalculateConstants;

/***
 * Quota calculation service helpers.
 */
public class QTCalculateService implements QTCalculateConstants {

    /**
     * Filter on the generate chain account mode.
     * @return
     */
    public static QFilter filterAccountModeOfGenChainAndFullChain(){
        // "C" is also the mode that showQTCalculateLog tests for its first caption.
        return new QFilter("accountmode", QCP.equals, "C");
    }

    /**
     * Filter on the deduct chain account mode.
     * @return
     */
    public static QFilter filterAccountModeOfDeductChain(){
        return new QFilter("accountmode", QCP.equals, "B");
    }


    /**
     * The task id goes under the "number" key, "name" is fixed localized text under key
     * QTCalculateService_0, and the plan ids are read through their ".id" paths; each type list
     * keeps the collection's row order and is empty when nothing is selected.
     */
    public static Map<String,Object> dynToReqMap(DynamicObject dyn, Long taskId){
        Map<String,Object> paramMap = new HashMap<String,Object>(16);
        paramMap.put("number",taskId);
        paramMap.put("name", ResManager.loadKDString("\u5b9a\u989d\u6838\u7b97","QTCalculateService_0","wtc-wtte-business", new Object[0]));
        paramMap.put("saveStep", dyn.getBoolean("savestep"));
        paramMap.put("planId", dyn.getLong("planid.id"));
        paramMap.put("tiePlanId", dyn.getLong("tieplanid.id"));
        // ids of the selected quota types
        List<Long> qtTypeIds = dyn.getDynamicObjectCollection("qttype").stream()
                .map(att -> att.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        paramMap.put("qttype",qtTypeIds);
        // ids of the selected dynamic quota types
        List<Long> dyQtTypeIds = dyn.getDynamicObjectCollection("dyqttype").stream()
                .map(att -> att.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        paramMap.put("dyqttype",dyQtTypeIds);
        return paramMap;
    }

    /**
     * Opens the calculation log page, resolving the account mode from the task.
     * @param rowId task id
     * @param tabKey
     * @param formView
     */
    @Deprecated
    public static void showQTCalculateLog(Long rowId, String tabKey, String version, IFormView formView) {
        // This overload costs an extra lookup of the account mode by task id before the same page
        // is opened.
        showQTCalculateLog(rowId, QTAccountModeHelper.judgeAccountModeByTaskId(rowId),tabKey,version,formView);
    }

    /**
     * Opens the calculation log page.
     * @param rowId task id
     * @param accountMode account mode
     * @param tabKey
     * @param version calculation version
     * @param formView
     */
    public static void showQTCalculateLog(Long rowId, String accountMode, String tabKey, String version, IFormView formView) {
        // If no row has this id, dyn is null, caption stays null and the fallback caption below is
        // used.
        DynamicObject dyn = QTAccountModeHelper.getDaoByAccountMode(accountMode).loadDynamicObject(new QFilter("id",QCP.equals,rowId));
        String caption = null;
        if(dyn!=null) {
            // Once a task is found, accountMode.equals is called, so a null mode throws here; "B"
            // and every other mode share key QTCalculateService_2, whose %s is filled with
            // version.
            if(accountMode.equals("C")) {
                caption = ResManager.loadKDString("\u5b9a\u989d\u751f\u6210-%s","QTCalculateService_1","wtc-wtte-business", new Object[]{version});
            }else if (accountMode.equals("B")) {
                caption = ResManager.loadKDString("\u5b9a\u989d\u6838\u7b97-%s","QTCalculateService_2","wtc-wtte-business", new Object[]{version});
            }else {
                caption = ResManager.loadKDString("\u5b9a\u989d\u6838\u7b97-%s","QTCalculateService_2","wtc-wtte-business", new Object[]{version});
            }
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The form id depends only on isDeductChain, not on which caption branch was taken.
        if (QTAccountModeHelper.isDeductChain(accountMode)){
            parameter.setFormId("wtte_qtdccaldetail");
        }else {
            parameter.setFormId("wtte_qtcaldetail");
        }
        // no task found: fall back to the form's own caption
        if (caption == null) {
            // The fallback always reads the caption of wtte_qtcaldetail, even when
            // wtte_qtdccaldetail was set above; a caption X with version 3 gives "X-3", and with
            // no form config no caption is set.
            FormConfig formConfig = FormMetadataCache.getFormConfig("wtte_qtcaldetail");
            if (formConfig != null) {
                parameter.setCaption(formConfig.getCaption().getLocaleValue() + "-" + version);
            }
        } else {
            parameter.setCaption(caption);
        }
        parameter.setCustomParam("tabKey", tabKey);
        parameter.setCustomParam("taskid",rowId);
        parameter.setCustomParam("calVersion",version);
        parameter.setCustomParam("accountmode",accountMode);
        // The page id ties the tab to the calling view and the task, for example view page p1 and
        // task 42 give "p1wtte_qtcaldetail42", whichever form id was chosen.
        parameter.setPageId(formView.getPageId() + "wtte_qtcaldetail" + rowId);
        parameter.setAppId("wtte");
        formView.showForm(parameter);
    }
}
