// Stand-in for the host platform (kd.bos): what raised the form rules, and on which rows.
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {
    private final RaiseEventType eventType;

    private final List<RowDataEntity> rows;

    private final IDataEntityType entityType;

    public RaiseEventSource(RaiseEventType eventType, List<RowDataEntity> rows, IDataEntityType entityType) {
        this.eventType = eventType;
        this.rows = rows;
        this.entityType = entityType;
    }
}
