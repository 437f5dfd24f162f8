// Stand-in for the host platform's boolean property of an entity type.
package kd.bos.entity.property;

public class BooleanProp {

    private String name;
    private boolean dbIgnore;
    private String alias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
