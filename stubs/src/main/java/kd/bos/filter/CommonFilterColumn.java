// Stand-in for the host platform's common filter column: its default value filters the list until the user picks.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }
}
