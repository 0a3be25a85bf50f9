// Stand-in for the host platform (kd.bos): an attachment field, its value rows whose fbasedataId is a bd_attachment object.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class AttachmentProp extends DynamicCollectionProperty {
    public AttachmentProp(String name, IDataEntityType parent) {
        super(name, parent, new DynamicObjectType(name, null));
        getDynamicCollectionItemPropertyType().getProperties()
                .add(new BasedataProp("fbasedataId", getDynamicCollectionItemPropertyType(), "bd_attachment"));
    }
}
