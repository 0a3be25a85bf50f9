// Stand-in for the host platform (kd.bos): turns a stored filter into a QFilter, the AND of its rows.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final FilterCondition condition;

    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    public void buildFilter() {
        qFilter = null;
        for (FilterCondition.Row row : condition.rows) {
            QFilter rowFilter = new QFilter(row.field, row.compare, row.value);
            qFilter = qFilter == null ? rowFilter : qFilter.and(rowFilter);
        }
    }

    /** null when the condition has no rows */
    public QFilter getQFilter() {
        return qFilter;
    }
}
