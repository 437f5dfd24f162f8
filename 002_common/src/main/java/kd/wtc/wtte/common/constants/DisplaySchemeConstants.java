package kd.wtc.wtte.common.constants;

/**
 * description: 显示方案动态表单的常量
 */
public interface DisplaySchemeConstants {

    /**
     * lab字段来源
     */
    String FIELD_SOURCE = "fieldsource";

    /**
     * lab字段名称
     */
    String FIELD_NAME = "fieldname";

    /**
     * lab字段显示名称
     */
    String FIELD_DISPLAYNAME = "displayname";

    /**
     * lab字段值
     */
    String FIELD_VALUE = "fieldvalue";

    /**
     * 冻结
     */
    String FIELD_FREEZE = "freeze";

    /**
     * 排序字段
     */
    String FIELD_SORTNAME = "sortname";

    /**
     * 排序顺序
     */
    String FIELD_SORTMETHOD = "sortmethod";

    /**
     * 排序字段
     */
    String FIELD_SORTVALUE = "sortvalue";


    /**
     * lab添加显示字段
     */
    String LBL_DISPLAYADD = "displayadd";

    /**
     * lab添加排序字段
     */
    String LBL_SORTADD = "sortadd";

    /**
     * 显示字段分录
     */
    String DISPLAYENTRYENTITY = "displayentryentity";

    /**
     * 排序字段分录
     */
    String SORTENTRYENTITY = "sortentryentity";

    /**
     * 语言id
     */
    String LOCALEID = "localeid";

    /**
     * 复制标识
     */
    String COPY_FLAG = "copyflag";
}
