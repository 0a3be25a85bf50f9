// Stand-in for the host platform (kd.bos): the row being bound to a control.
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class BindingContext {
    private final DynamicObject dataEntity;

    public BindingContext(IDataEntityType entityType, DynamicObject dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
