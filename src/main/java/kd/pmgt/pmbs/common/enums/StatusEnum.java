/*
 * Holds bill status codes; CHECKED is "C", the status the example gives audited bills.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 单据状态
 */
public enum StatusEnum {
    // 已审核
    CHECKED("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
