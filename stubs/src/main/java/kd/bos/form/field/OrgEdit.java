// Stand-in for the host platform's organisation (F7) field control.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
