// Stand-in for the host platform (kd.bos): queries giving flat rows of the selected fields; a reference becomes its id.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject dataEntity : BusinessDataServiceHelper.load(entityName, selectFields, filters, orderBy)) {
            DynamicObject row = rows.addNew();
            for (String field : selectFields.split(",")) {
                Object value = dataEntity.get(field.trim());
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return rows;
    }
}
