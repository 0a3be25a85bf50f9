// Stand-in for the host platform (kd.bos): a property whose value is a collection of rows.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty {
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, IDataEntityType parent, DynamicObjectType itemType) {
        super(name, parent);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
