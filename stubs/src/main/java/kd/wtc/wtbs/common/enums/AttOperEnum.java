// Stand-in for the wtbs app's permission items of attendance operations.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum AttOperEnum {
    QUOTA_EXPORTENTRY("wtte_qt_exportentry", "导出"),
    QUOTA_VIEWHIS("wtte_qt_viewhis", "查看流水"),
    QUOTA_VIEWSTEP("wtte_qt_viewstep", "查看步骤");

    public final String permItemId;
    private final String description;

    AttOperEnum(String permItemId, String description) {
        this.permItemId = permItemId;
        this.description = description;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, "AttOperEnum_" + name(), "wtc-wtbs-common");
    }
}
