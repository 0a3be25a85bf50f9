// Stand-in for the host platform (kd.bos): the row type of an entry, named like its entry property.
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name) {
        super(name, null);
    }
}
