// Stand-in for the host platform (kd.bos): a data object type built from the metadata files.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;

    private final String alias;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    @Override
    public String getName() {
        return name;
    }

    /** the table name */
    public String getAlias() {
        return alias;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
