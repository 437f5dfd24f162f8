// Stand-in for the wtbs app's attendance file query parameters of an F7 with its own permission check.
package kd.wtc.wtbs.common.model.attfile;

public class AttFileF7QueryParam extends AttFileQueryParam {

    private String appId;
    private String formId;
    private String permField;
    private boolean orgAuthCheck;

    public AttFileF7QueryParam() {
    }

    public AttFileF7QueryParam(boolean authCheck) {
        super(authCheck);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public void setOrgAuthCheck(boolean orgAuthCheck) {
        this.orgAuthCheck = orgAuthCheck;
    }
}
