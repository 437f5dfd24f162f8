// Stand-in for the host platform's list column.
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);

    /** 0 hides the column; other values show it. */
    void setVisible(int visible);
}
