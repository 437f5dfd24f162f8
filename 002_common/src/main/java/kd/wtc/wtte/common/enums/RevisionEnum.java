/*
 * Names the three revision actions, trim, reset and move, by key with a localized label, and finds
 * an action by its key.
 */
package kd.wtc.wtte.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum RevisionEnum {

    TRIM("trim",new MultiLangEnumBridge("调整项目", "RevisionEnum_0", "wtc-wtte-common")),
    RESET("reset",new MultiLangEnumBridge("重置项目", "RevisionEnum_1", "wtc-wtte-common")),
    MOVE("move",new MultiLangEnumBridge("转移项目", "RevisionEnum_2", "wtc-wtte-common"));

    String key;
    MultiLangEnumBridge value;

    RevisionEnum(String key,MultiLangEnumBridge value){
        this.key = key;
        this.value = value;
    }

    public String getKey(){
        return this.key;
    }

    public String getValue(){
        return this.value.loadKDString();
    }

    /**
     * Returns the first constant whose key equals the argument, so "move" gives MOVE; null or an
     * unknown key gives null.
     */
    public static RevisionEnum getByKey(String key){
        for(RevisionEnum value : RevisionEnum.values()){
            if(value.getKey().equals(key)){
                return value;
            }
        }
        return null;
    }

}
