// Stand-in for the host platform's entity metadata cache: metadata by convention from the entity number.
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new QueryEntityType(entityNumber);
    }
}
