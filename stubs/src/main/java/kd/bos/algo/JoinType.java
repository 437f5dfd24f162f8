// Stand-in for the host platform's DataSet join kinds.
package kd.bos.algo;

public enum JoinType {
    INNER,
    LEFT
}
