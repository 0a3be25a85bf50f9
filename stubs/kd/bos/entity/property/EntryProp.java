// Stand-in for the host platform (kd.bos): an entry, its value the entry's rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicCollectionProperty {
    public EntryProp(String name, IDataEntityType parent, EntryType entryType) {
        super(name, parent, entryType);
    }
}
