// Stand-in for the host platform (kd.bos): entity types read from the metadata files (metadata/<name>.json on the class path).
package kd.bos.entity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;

/**
 * A metadata file is one JSON object: "@type" (bill, basedata or none) and other "@" settings, then the fields in
 * order, each "" (plain), "org", "attachment", "basedata &lt;entity&gt;", or an object holding an entry's fields.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, EntityMetadataCache::read);
    }

    @SuppressWarnings("unchecked")
    private static MainEntityType read(String name) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + name + ".json");
        if (in == null) {
            throw new KDBizException("no metadata for " + name);
        }
        Map<String, Object> meta = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        Object kind = meta.get("@type");
        MainEntityType type = "bill".equals(kind) ? new BillEntityType(name, meta)
                : "basedata".equals(kind) ? new BasedataEntityType(name, meta) : new MainEntityType(name, meta);
        addProperties(type, type, meta);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static void addProperties(MainEntityType main, DynamicObjectType owner, Map<String, Object> fields) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String name = field.getKey();
            if (name.startsWith("@")) {
                continue;
            }
            DynamicProperty property;
            if (field.getValue() instanceof Map) {
                EntryType entryType = new EntryType(name);
                main.getAllEntities().put(name, entryType);
                addProperties(main, entryType, (Map<String, Object>) field.getValue());
                property = owner instanceof EntryType ? new SubEntryProp(name, owner, entryType) : new EntryProp(name, owner, entryType);
            } else {
                String[] kind = ((String) field.getValue()).split(" ");
                switch (kind[0]) {
                    case "org":
                        property = new OrgProp(name, owner);
                        break;
                    case "attachment":
                        property = new AttachmentProp(name, owner);
                        break;
                    case "basedata":
                        property = new BasedataProp(name, owner, kind[1]);
                        break;
                    default:
                        property = new DynamicProperty(name, owner);
                }
            }
            owner.getProperties().add(property);
        }
    }
}
