// Stand-in for the wtbs app's bill type enum.
package kd.wtc.wtbs.common.enums.bill;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum BillTypeEnum {
    VACATIONBILL(new MultiLangEnumBridge("休假", "BillTypeEnum_0", "wtc-wtbs-common")),
    EVECTIONBILL(new MultiLangEnumBridge("出差", "BillTypeEnum_1", "wtc-wtbs-common")),
    OVERTIMEBILL(new MultiLangEnumBridge("加班", "BillTypeEnum_2", "wtc-wtbs-common")),
    SUPPLEMENTBILL(new MultiLangEnumBridge("补签", "BillTypeEnum_3", "wtc-wtbs-common"));

    private final MultiLangEnumBridge name;

    BillTypeEnum(MultiLangEnumBridge name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name.loadKDString();
    }
}
