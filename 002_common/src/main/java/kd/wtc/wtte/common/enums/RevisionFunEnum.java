/*
 * Describes each revision operation as an action key (trim, reset or move) paired with a scope
 * code, day or period, which gives six constants. Each carries the page opened on save, the page
 * for the revision step, a localized item type text and a localized operation name. Lookups find
 * an operation by key and scope or by its save page, or they fetch the item type text for a key.
 */
package kd.wtc.wtte.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 更新修订流程中的调整项目
 */
public enum  RevisionFunEnum {
    TRIM("trim","day","wtte_daydetailtrim","wtte_daytrimdetail",new MultiLangEnumBridge("调整值", "RevisionFunEnum_6", "wtc-wtte-common"),new MultiLangEnumBridge("日明细调整", "RevisionFunEnum_0", "wtc-wtte-common")),
    RESET("reset","day","wtte_daydetailreset","wtte_dayresetdetail",new MultiLangEnumBridge("重置值", "RevisionFunEnum_7", "wtc-wtte-common"),new MultiLangEnumBridge("日明细重置", "RevisionFunEnum_1", "wtc-wtte-common")),
    MOVE("move","day","wtte_daydetailmove","wtte_daymovedetail",new MultiLangEnumBridge("转移值", "RevisionFunEnum_8", "wtc-wtte-common"),new MultiLangEnumBridge("日明细转移", "RevisionFunEnum_2", "wtc-wtte-common")),
    PERIODTRIM("trim","period","wtte_periodtrim","wtte_periodtrimdetail",new MultiLangEnumBridge("调整值", "RevisionFunEnum_6", "wtc-wtte-common"),new MultiLangEnumBridge("期间汇总调整", "RevisionFunEnum_3", "wtc-wtte-common")),
    PERIODRESET("reset","period","wtte_periodreset","wtte_periodresetdetail",new MultiLangEnumBridge("重置值", "RevisionFunEnum_7", "wtc-wtte-common"),new MultiLangEnumBridge("期间汇总重置", "RevisionFunEnum_4", "wtc-wtte-common")),
    PERIODMOVE("move","period","wtte_periodmove","wtte_periodmovedetail",new MultiLangEnumBridge("转移值", "RevisionFunEnum_8", "wtc-wtte-common"),new MultiLangEnumBridge("期间汇总转移", "RevisionFunEnum_5", "wtc-wtte-common"));


    String key;
    String code;
    //更新保存按钮所触发的页面
    String openPage;
    //更新修订项目触发的页面
    String stepPage;

    MultiLangEnumBridge itemType;
    MultiLangEnumBridge value;

    /**
     * Arguments run key, code, openPage, stepPage, itemType, value, so itemType takes the first
     * localized text and value takes the second.
     */
    RevisionFunEnum(String key,String code,String openPage,String stepPage, MultiLangEnumBridge itemType, MultiLangEnumBridge value){
        this.key = key;
        this.code = code;
        this.value = value;
        this.openPage = openPage;
        this.stepPage = stepPage;
        this.itemType = itemType;
    }

    public String getStepPage() {
        return stepPage;
    }

    public String getOpenPage() {
        return openPage;
    }

    public String getKey(){
        return this.key;
    }

    public String getValue(){
        return this.value.loadKDString();
    }

    public String getCode() {
        return code;
    }

    /**
     * Both fields must match, so ("move", "period") gives PERIODMOVE and ("move", "week") gives
     * null.
     */
    public static RevisionFunEnum getByKeyAndCode(String key,String code){
        for(RevisionFunEnum value : RevisionFunEnum.values()){
            if(value.getKey().equals(key) && value.getCode().equals(code)){
                return value;
            }
        }
        return null;
    }

    /**
     * Each constant has its own save page id, so a match is unique; an unknown page gives null.
     */
    public static RevisionFunEnum getByOpenPage(String OpenPage){
        for(RevisionFunEnum value : RevisionFunEnum.values()){
            if(value.getOpenPage().equals(OpenPage)){
                return value;
            }
        }
        return null;
    }

    /**
     * Takes the first constant with the key, which is the day variant. Its item type uses the same
     * resource key as the matching period variant, so the scope does not change the result.
     */
    public static String getItemTypeByKey(String key){
        for(RevisionFunEnum value : RevisionFunEnum.values()){
            if(value.getKey().equals(key)){
                return value.getItemType();
            }
        }
        return null;
    }

    public String getItemType() {
        return itemType.loadKDString();
    }

}
