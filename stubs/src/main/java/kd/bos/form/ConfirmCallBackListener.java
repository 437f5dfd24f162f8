// Stand-in for the host platform's call-back of a confirm box, by its id.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    /** The plug-in told is any plug-in of the view (all are told the call-back id). */
    public ConfirmCallBackListener(String callBackId, kd.bos.form.plugin.IFormPlugin plugin) {
        this(callBackId);
    }

    public String getCallBackId() {
        return callBackId;
    }
}
