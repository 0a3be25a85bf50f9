// Stand-in for the host platform (kd.bos): a reference to a base data entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public BasedataProp(String name, IDataEntityType parent, String baseEntityId) {
        super(name, parent);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
