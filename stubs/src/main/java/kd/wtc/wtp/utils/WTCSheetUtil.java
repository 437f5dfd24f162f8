// Stand-in for the wtp app's sheet utilities: the parameter of a form to show.
package kd.wtc.wtp.utils;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class WTCSheetUtil {

    public static FormShowParameter showFormParameter(ShowType showType, String targetKey, String formId, String caption,
                                                      Map<String, Object> customParams, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setStatus(status);
        return parameter;
    }
}
