// Stand-in for the host platform's multi-select basedata (F7) field control.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
