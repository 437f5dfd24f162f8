// Stand-in for the wtbs app's tips form service: labels built for a tips page.
package kd.wtc.wtbs.business.web;

import kd.bos.metadata.form.control.LabelAp;

public class WTCTipsFormService {

    public static LabelAp createLabel(String key, String text) {
        LabelAp label = new LabelAp();
        label.setKey(key);
        label.setName(text);
        return label;
    }

    /** The confirm page's "more": the failed items (custom parameter failList) shown in a page of their own. */
    public static void showMore(kd.bos.form.IFormView view) {
        kd.bos.form.FormShowParameter more = new kd.bos.form.FormShowParameter();
        more.setFormId("wtbs_operconfirmmore");
        more.setCustomParam("failList", view.getFormShowParameter().getCustomParam("failList"));
        more.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
        view.showForm(more);
    }
}
