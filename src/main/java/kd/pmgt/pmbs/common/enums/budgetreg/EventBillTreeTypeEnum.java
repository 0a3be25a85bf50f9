/*
 * Holds directory node types; BILL is "bill", the billtype the example gives each form directory.
 */
package kd.pmgt.pmbs.common.enums.budgetreg;

/**
 * 单据树节点类型：billtype 为 bill 的目录对应一个单据表单
 */
public enum EventBillTreeTypeEnum {
    // 单据
    BILL("bill");

    private final String number;

    EventBillTreeTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
