// Stand-in for the host platform's data entity property metadata.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {

    /** Its caption; the stand-in knows no captions, so it shows the property's name. */
    default LocaleString getDisplayName() {
        return new LocaleString(getName());
    }

    /** Its place among its type's properties (-1 where the host named only the property). */
    default int getOrdinal() {
        return -1;
    }

    default Class<?> getPropertyType() {
        return null;
    }
}
