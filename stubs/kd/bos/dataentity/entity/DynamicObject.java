// Stand-in for the host platform (kd.bos): a data object whose values are kept by property name.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;

    private final Map<String, Object> values = new HashMap<>();

    /** type is null for the flat rows of a query */
    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /**
     * This stub reads the key from a value named id whatever the type declares, whereas the
     * platform takes it from the type's primary key property.
     */
    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    /** An entry or attachment property without a value yet gets an empty collection. */
    public Object get(String name) {
        Object value = values.get(name);
        IDataEntityProperty property = type == null ? null : type.getProperties().get(name);
        if (value == null && property instanceof DynamicCollectionProperty) {
            value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType());
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public void set(int index, Object value) {
        set(type.getProperties().get(index).getName(), value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        return new LocaleString(getString(name));
    }
}
