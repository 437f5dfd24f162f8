// Stand-in for the host platform's multi-basedata value: rows whose fbasedataid is the picked data.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;
}
