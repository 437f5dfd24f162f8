// Stand-in for the wtbs app's helper building show parameters of forms and lists.
package kd.wtc.wtbs.business.web;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;

public class DataBaseEditService {

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    public static ListShowParameter getListShowParameter(String billFormId, String formId, ShowType showType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    public static void setListDefaultWidthAndHeight(ListShowParameter parameter) {
        StyleCss css = new StyleCss();
        css.setWidth("960");
        css.setHeight("580");
        parameter.getOpenStyle().setInlineStyleCss(css);
    }
}
