/*
 * Holds the stored enable flag; ENABLE is "1", as the example saves enabled records.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 使用状态
 */
public enum EnableEnum {
    // 可用
    ENABLE("1");

    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
