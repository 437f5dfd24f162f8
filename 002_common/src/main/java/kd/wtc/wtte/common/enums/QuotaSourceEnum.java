/*
 * Relates each source code of a quota adjustment to the source shown in details and to the type
 * value used on the history adjustment page.
 */
package kd.wtc.wtte.common.enums;

/**
 * 额度调整数据来源枚举类
 */

public enum QuotaSourceEnum {

    SYS_ADD("DT-000","DT-000","DT-000"),
    SYS_CD("DT-001","DT-000","DT-001"),
    MANUAL_ADD("DT-002","DT-002","DT-000"),
    SYS_OVER("DT-003","DT-000","DT-003"),
    SYS_BO_CD("DT-005","DT-000","DT-005"),
    INIT_ADD("DT-007","DT-007","DT-000"),
    INIT_CD("DT-008","DT-007","DT-001");


    //明细中的来源
    String detailSource;
    //调整数据来源
    String source;
    //历史调整页面类型字段
    String type;

    /**
     * Arguments come as source, detailSource, type, so for SYS_CD the source is DT-001,
     * detailSource DT-000 and type DT-001.
     */
    QuotaSourceEnum(String source,String detailSource,String type) {
        this.detailSource = detailSource;
        this.source = source;
        this.type = type;
    }

    public String getDetailSource() {
        return detailSource;
    }

    public void setDetailSource(String detailSource) {
        this.detailSource = detailSource;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Matches the argument against source, the first constructor argument, so "DT-008" gives
     * INIT_CD; no match gives null.
     */
    public static QuotaSourceEnum getByDetailSource(String source){
        for (QuotaSourceEnum value : QuotaSourceEnum.values()) {
            if(value.getSource().equals(source)){
                return value;
            }
        }
        return null;
    }
}
