// Stand-in for the host platform (kd.bos): the type of a base data entity.
package kd.bos.entity;

import java.util.Map;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name, Map<String, Object> settings) {
        super(name, settings);
    }

    public String getNameProperty() {
        return (String) settings.get("@nameproperty");
    }
}
