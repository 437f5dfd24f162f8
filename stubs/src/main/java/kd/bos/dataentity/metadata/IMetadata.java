// Stand-in for the host platform's metadata element: name and database alias (f<name>, fid for id).
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();

    default String getAlias() {
        return "id".equals(getName()) ? "fid" : "f" + getName();
    }
}
