/*
 * Offers the unit choices for a revision item's dropdown (day, hour, minute, second or count),
 * each as a key with a localized label.
 */
package kd.wtc.wtte.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 依据修订项目下拉数据选择项
 */
public enum RevisionItemUtilEnum {
    Day("day",new MultiLangEnumBridge("天", "RevisionItemUtilEnum_0", "wtc-wtte-common")),
    HOUR("hour",new MultiLangEnumBridge("小时", "RevisionItemUtilEnum_1", "wtc-wtte-common")),
    MINUTE("minute",new MultiLangEnumBridge("分钟", "RevisionItemUtilEnum_2", "wtc-wtte-common")),
    SECOND("second",new MultiLangEnumBridge("秒", "RevisionItemUtilEnum_3", "wtc-wtte-common")),
    TIME("time",new MultiLangEnumBridge("次", "RevisionItemUtilEnum_4", "wtc-wtte-common"));

    String key;
    MultiLangEnumBridge value;

    RevisionItemUtilEnum(String key,MultiLangEnumBridge value){
        this.key = key;
        this.value = value;
    }

    /**
     * Keys are lowercase and equals is case-sensitive, so "day" gives the Day constant while "Day"
     * or null gives null.
     */
    public static RevisionItemUtilEnum getByKey(String key){
        for(RevisionItemUtilEnum value : RevisionItemUtilEnum.values()){
            if(value.getKey().equals(key)){
                return value;
            }
        }
        return null;
    }

    public String getKey(){
        return this.key;
    }

    /**
     * Loads the localized label on each call.
     */
    public String getValue(){
        return this.value.loadKDString();
    }
}
