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
}
