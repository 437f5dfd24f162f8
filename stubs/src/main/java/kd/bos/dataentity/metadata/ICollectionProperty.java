// Stand-in for the host platform's entry (collection) property metadata.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
