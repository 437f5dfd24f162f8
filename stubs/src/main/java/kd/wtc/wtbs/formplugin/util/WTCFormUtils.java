// Stand-in for the wtbs app's form utilities: the tips and prompts a template gives a form (wtbs_formtips rows of the template).
package kd.wtc.wtbs.formplugin.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class WTCFormUtils {

    /** Puts the tip text of the template into the form's page cache (key tips), when the template has one. */
    public static void setTips(IFormView view, String templateNumber) {
        for (DynamicObject tip : Store.query("wtbs_formtips", new QFilter("template", "=", templateNumber))) {
            view.getPageCache().put("tips", tip.getString("content"));
        }
    }

    /** The prompt texts of the form's template, by control key (wtbs_formtips rows: template, key, content). */
    public static Map<String, String> getPromptMap(IFormView view) {
        Map<String, String> prompts = new HashMap<>();
        String formId = view.getFormShowParameter().getFormId();
        for (DynamicObject tip : Store.query("wtbs_formtips", new QFilter("template", "=", formId))) {
            prompts.put(tip.getString("key"), tip.getString("content"));
        }
        return prompts;
    }
}
