// Stand-in for the wtp app's kinds of task holding an attendance file, with the message a holder gives.
package kd.wtc.wtp.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum AttFileTaskCacheInfoEnum {
    ATT_FILE_SETTLE(new MultiLangEnumBridge("考勤档案正在结算中，请稍后再试。", "AttFileTaskCacheInfoEnum_0", "wtc-wtp-common"));

    private final MultiLangEnumBridge msg;

    AttFileTaskCacheInfoEnum(MultiLangEnumBridge msg) {
        this.msg = msg;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }
}
