// Stand-in for the host platform (kd.bos): a property holding one plain value.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;

    private final IDataEntityType parent;

    public DynamicProperty(String name, IDataEntityType parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    /** the column name */
    public String getAlias() {
        return "f" + name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }
}
