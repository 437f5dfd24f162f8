/*
 * Backs the modal that asks for a target row number and returns it to the form that opened it. The
 * value is read from the "rownumber" field, checked to lie between 1 and 200, and sent back under
 * the same key before the modal closes.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtte.common.constants.DisplayFieldConstants;

/**
 * 弹出窗口获取移动的位置，返回移动位置
 */
public class DisplayFieldMovePlugin extends AbstractFormPlugin implements DisplayFieldConstants {

    @Override
    public void afterCreateNewData(EventObject eventObject) {

        // Starts the field empty, so the user must enter a target each time the modal opens.
        this.getView().getModel().setValue("rownumber", null);
    }


    @Override
    public void registerListener(EventObject eventObject) {

        super.registerListener(eventObject);
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(EventObject evt) {

        super.click(evt);
        Control control = (Control) evt.getSource();
        String clkKey = control.getKey();
        Map<String, Object> returnData = new HashMap<>(16);
        int rowNumber = getModel().getDataEntity().getInt("rownumber");
        // The range check runs before the button key is examined, so any click reaching this
        // handler with an out-of-range value shows the error, while only btnok with a valid value
        // returns and closes.
        if (rowNumber < 1 || rowNumber > 200) {
            this.getView().showErrorNotification(ResManager.loadKDString("数值范围[1,200]", "DisplayFieldMovePlugin_0",
                    "wtc-wtte-formplugin", new Object[0]));
        } else {
            // 点击确定，返回移动到那一行。
            if ("btnok".equals(clkKey)) {
                returnData.put("rownumber", rowNumber);
                this.getView().returnDataToParent(returnData);
                this.getView().close();
            }
        }
    }
}
