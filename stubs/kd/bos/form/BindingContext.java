// Stand-in for the host platform (kd.bos): the row being bound to a control.
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class BindingContext {
    private final IDataEntityType entityType;

    private final DynamicObject dataEntity;

    private final int rowIndex;

    public BindingContext(IDataEntityType entityType, DynamicObject dataEntity, int rowIndex) {
        this.entityType = entityType;
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
