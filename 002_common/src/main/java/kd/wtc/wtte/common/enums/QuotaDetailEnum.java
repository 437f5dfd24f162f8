/*
 * Links each quota detail page key to its history adjustment page and to the quota item type codes
 * that page shows. Lookups work by page key or by history page.
 */
package kd.wtc.wtte.common.enums;

/**
 * 额度详情页面
 */
public enum QuotaDetailEnum {
    NAJOY("wtte_owndetail", "wtte_quotaenjoyhis", "LB-001"),//拥有额度  已享受
    ALREADY("wtte_useddetail", "wtte_quotaalreadyhis", "LB-005"),//已使用额度
    OVERDRAW("wtte_useoddetail", "wtte_quotaoverdrawhis", "LB-006"),//已超支额度
    INVALID("wtte_pastdetail", "wtte_quotainvalidhis", "LB-011"),//已失效额度   已结转到下年失效
    /**
     * Here the type is a comma-separated list of three codes, so getType returns the whole list as
     * one string, not a single code.
     */
    CARRYOVER("wtte_cdeddetail", "wtte_quotacarryoverhis", "LB-012,LB-019,LB-016");//历史已结转额度

    String key;   //前端详情页面标识
    String hisPage;//对应历史调整页面id
    String type;//详情页面对应的额度项目类型编码

    QuotaDetailEnum(String key,String hisPage,String type) {
        this.key = key;
        this.hisPage = hisPage;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getHisPage() {
        return hisPage;
    }

    public String getType() {
        return type;
    }

    /**
     * An unknown or null key returns null; getByHisPage below works the same way on the history
     * page id.
     */
    public static QuotaDetailEnum getByKey(String key){
        for (QuotaDetailEnum value : QuotaDetailEnum.values()) {
            if(value.getKey().equals(key)){
                return value;
            }
        }
        return null;
    }
    public static QuotaDetailEnum getByHisPage(String hisPage){
        for (QuotaDetailEnum value : QuotaDetailEnum.values()) {
            if(value.getHisPage().equals(hisPage)){
                return value;
            }
        }
        return null;
    }
}
