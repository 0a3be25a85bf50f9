// Stand-in for the host platform (kd.bos): saving into the in-memory store that stands in for the business database.
package kd.bos.servicehelper.operation;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();

    private static long lastId = 100000L;

    /** New objects (no id or 0) get an id; every object is kept by entity and id. */
    public static synchronized DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Object pk = dataEntity.getPkValue();
            if (pk == null || "0".equals(pk.toString())) {
                dataEntity.set("id", ++lastId);
            }
            TABLES.computeIfAbsent(dataEntity.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                    .put(dataEntity.getPkValue().toString(), dataEntity);
        }
        return dataEntities;
    }

    /** the kept objects of one entity, in the order they were first saved */
    public static synchronized Collection<DynamicObject> table(String entityName) {
        return TABLES.getOrDefault(entityName, new LinkedHashMap<>()).values();
    }

    /** empties the store, as a fresh database would be */
    public static synchronized void clear() {
        TABLES.clear();
    }
}
