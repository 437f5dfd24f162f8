// Stand-in for the host platform's dynamic form view.
package kd.bos.mvc.form;

import kd.bos.form.AbstractFormView;

public class FormView extends AbstractFormView {
}
