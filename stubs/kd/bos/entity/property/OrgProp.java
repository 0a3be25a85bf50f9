// Stand-in for the host platform (kd.bos): a reference to an org (bos_org).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public class OrgProp extends BasedataProp {
    public OrgProp(String name, IDataEntityType parent) {
        super(name, parent, "bos_org");
    }
}
