// Stand-in for the host platform's data entity metadata.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    String getAlias();

    String getDBRouteKey();

    kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties();
}
