// Stand-in for the host platform (kd.bos): the properties of a type, in metadata order.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public IDataEntityProperty get(String name) {
        return stream().filter(it -> it.getName().equals(name)).findFirst().orElse(null);
    }
}
