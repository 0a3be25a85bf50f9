// Stand-in for the host platform (kd.bos): an entry inside an entry row.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;

public class SubEntryProp extends EntryProp {
    public SubEntryProp(String name, IDataEntityType parent, EntryType entryType) {
        super(name, parent, entryType);
    }
}
