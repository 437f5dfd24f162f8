// Stand-in for the host platform's data entity property metadata.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** Its place among its type's properties (-1 where the host named only the property). */
    default int getOrdinal() {
        return -1;
    }
}
