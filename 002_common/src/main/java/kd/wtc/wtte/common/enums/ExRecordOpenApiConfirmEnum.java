/*
 * Models the two confirmation states of an exception record in the Open API, code "0" for
 * unconfirmed and "1" for confirmed, each with a localized label. A map built once at class load
 * turns a code back into its constant.
 */
package kd.wtc.wtte.common.enums;

import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 异常确认枚举类
 */
public enum ExRecordOpenApiConfirmEnum {
    /**
     * 未确认
     */
    UNCONFIRMED("0", new MultiLangEnumBridge("未确认", "ExRecordOpenApiConfirmEnum_0", "wtc-wtte-common")),
    /**
     * 已确认
     */
    CONFIRMED("1", new MultiLangEnumBridge("已确认", "ExRecordOpenApiConfirmEnum_1", "wtc-wtte-common"));
    private String code;
    private MultiLangEnumBridge alias;

    private static final Map<String, ExRecordOpenApiConfirmEnum> CODE_MAP;

    static {
        // This runs in a static block, after all constants exist; Collectors.toMap would throw if
        // two constants shared a code.
        CODE_MAP = Stream.of(ExRecordOpenApiConfirmEnum.values())
                .collect(Collectors.toMap(ExRecordOpenApiConfirmEnum::getCode, UnaryOperator.identity()));
    }


    ExRecordOpenApiConfirmEnum(String code, MultiLangEnumBridge alias) {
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
     * The parameter holds a code, not a label: "1" gives CONFIRMED, while null or "2" gives null.
     */
    public static ExRecordOpenApiConfirmEnum fromCode(String alias) {
        if (alias == null) {
            return null;
        }
        ExRecordOpenApiConfirmEnum type = CODE_MAP.get(alias);
        return type;
    }
}
