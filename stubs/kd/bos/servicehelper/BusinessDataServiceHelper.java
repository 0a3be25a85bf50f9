// Stand-in for the host platform (kd.bos): loading from the in-memory store; whole objects are loaded, but a field asked for that the entity lacks is an error.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    /** null filters are skipped; orderBy names one property; blank selectProperties selects all */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        if (!selectProperties.trim().isEmpty()) {
            Set<String> fields = EntityMetadataCache.getDataEntityType(entityName).getProperties().stream()
                    .map(IMetadata::getName).collect(Collectors.toSet());
            for (String field : selectProperties.split(",")) {
                if (!fields.contains(field.trim())) {
                    throw new KDException(new ErrorCode("bos.propertyNotExist"), entityName + " has no field " + field.trim());
                }
            }
        }
        Stream<DynamicObject> rows = SaveServiceHelper.table(entityName).stream()
                .filter(row -> Arrays.stream(filters).filter(Objects::nonNull).allMatch(filter -> filter.test(row)));
        if (orderBy != null) {
            // The whole orderBy string is used as one property name, sorted ascending by string
            // form, so "number desc" or a comma list, which the platform accepts, is not honoured
            // here.
            rows = rows.sorted(Comparator.comparing(row -> row.getString(orderBy.trim()), Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return rows.toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        Set<String> pks = Arrays.stream(pkArray).map(String::valueOf).collect(Collectors.toSet());
        return SaveServiceHelper.table(type.getName()).stream()
                .filter(row -> pks.contains(row.getPkValue().toString())).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return SaveServiceHelper.table(entityName).stream()
                .filter(row -> row.getPkValue().toString().equals(String.valueOf(pk))).findFirst().orElse(null);
    }
}
