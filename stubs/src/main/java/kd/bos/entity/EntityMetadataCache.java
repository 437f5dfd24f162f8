// Stand-in for the host platform's entity metadata cache: metadata by convention from the entity number; an
// operation's metadata from the registration (<entity>.op.<key>.permission = its permission item).
package kd.bos.entity;

public class EntityMetadataCache {

    /** The metadata of an operation of an entity ({"permission": item}); null when nothing registers it. */
    public static java.util.Map<String, Object> getDataEntityOperate(String entityNumber, String operationKey) {
        String permission = standin.Host.registry().getProperty(entityNumber + ".op." + operationKey + ".permission");
        if (permission == null) {
            return null;
        }
        java.util.Map<String, Object> operate = new java.util.HashMap<>();
        operate.put("permission", permission.trim());
        return operate;
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new QueryEntityType(entityNumber);
    }
}
