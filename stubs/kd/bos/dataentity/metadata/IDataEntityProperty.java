// Stand-in for the host platform (kd.bos): a property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    IDataEntityType getParent();
}
