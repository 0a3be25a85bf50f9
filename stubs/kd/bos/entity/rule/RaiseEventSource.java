// Stand-in for the host platform (kd.bos): what raised the form rules, and on which rows.
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {
    public RaiseEventSource(RaiseEventType eventType, List<RowDataEntity> rows, IDataEntityType entityType) {
    }
}
