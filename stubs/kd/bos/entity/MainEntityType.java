// Stand-in for the host platform (kd.bos): a form or entity type with its "@" settings from the metadata file.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType extends EntityType {
    protected final Map<String, Object> settings;

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name, Map<String, Object> settings) {
        super(name, (String) settings.get("@alias"));
        this.settings = settings;
        allEntities.put(name, this);
    }

    public String getMainOrg() {
        return (String) settings.get("@mainorg");
    }

    /** this type and every entry type, by name */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }
}
