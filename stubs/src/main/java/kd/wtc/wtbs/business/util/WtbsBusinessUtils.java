// Stand-in for the wtbs app's business utilities: opening an app's menu shows its form in a new tab.
package kd.wtc.wtbs.business.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class WtbsBusinessUtils {

    public static void openMenu(IFormView view, String formId, String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("appId", appId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /** Shows a form of another app from the view (the app noted as checkRightAppId). */
    public static void openTargetFormView(IFormView view, FormShowParameter parameter, String appId) {
        parameter.setCustomParam("checkRightAppId", appId);
        view.showForm(parameter);
    }
}
