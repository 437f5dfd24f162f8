/*
 * Lists the error codes returned by the exception, revision and transfer Open APIs, each a wtte_
 * code with a localized message. All messages but one are fixed; WTTE_100005 carries a {0}
 * placeholder for a parameter name.
 */
package kd.wtc.wtte.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 异常、修订、转调 Open-API 错误码枚举类
 */
public enum WtteOpenApiErrorCodeEnum {

    /**
    * 请填写至少一个除分页大小外的业务请求参数
    */
    WTTE_100001("wtte_100001",new MultiLangEnumBridge("请填写至少一个除分页大小外的业务请求参数", "ExRecordOpenApiErrorCodeEnum_0", "wtc-wtte-common")),
    /**
    * 请同时填写（或不填写）开始日期和结束日期
    */
    WTTE_100002("wtte_100002",new MultiLangEnumBridge("请同时填写（或不填写）开始日期和结束日期", "ExRecordOpenApiErrorCodeEnum_1", "wtc-wtte-common")),
    /**
    * 开始日期不能大于结束日期
    */
    WTTE_100003("wtte_100003",new MultiLangEnumBridge("开始日期不能大于结束日期", "ExRecordOpenApiErrorCodeEnum_2", "wtc-wtte-common")),
    /**
    * 请输入正确的异常确认状态
    */
    WTTE_100004("wtte_100004",new MultiLangEnumBridge("请输入正确的异常确认状态", "ExRecordOpenApiErrorCodeEnum_3", "wtc-wtte-common")),
    /**
    * 参数【{0}】的值不能为空
    */
    WTTE_100005("wtte_100005",new MultiLangEnumBridge("参数【{0}】的值不能为空", "ExRecordOpenApiErrorCodeEnum_4", "wtc-wtte-common")),
    /**
    * 日期范围不能超过一年
    */
    WTTE_100006("wtte_100006",new MultiLangEnumBridge("日期范围不能超过一年", "ExRecordOpenApiErrorCodeEnum_5", "wtc-wtte-common")),

    /**
     * This semicolon ends the constant list after a trailing comma, so new codes can be added
     * above it without editing this line.
     */
    ;

    private String code;
    private MultiLangEnumBridge alias;

    private WtteOpenApiErrorCodeEnum(String code, MultiLangEnumBridge alias) {
        this.code = code;
        this.alias = alias;
    }
    public String getCode() {
        return this.code;
    }
    public String getAlias() {
        return this.alias.loadKDString();
    }
    /**
     * Passes args on to the message, which fills the placeholder in WTTE_100005 with the name of
     * the empty parameter.
     */
    public String getAlias(Object... args) {
        return this.alias.loadKDString(args);
    }

}
