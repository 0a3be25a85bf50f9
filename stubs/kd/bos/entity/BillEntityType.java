// Stand-in for the host platform (kd.bos): the type of a bill.
package kd.bos.entity;

import java.util.Map;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name, Map<String, Object> settings) {
        super(name, settings);
    }

    public String getBillNo() {
        return (String) settings.get("@billno");
    }

    public String getBillStatus() {
        return (String) settings.get("@billstatus");
    }
}
