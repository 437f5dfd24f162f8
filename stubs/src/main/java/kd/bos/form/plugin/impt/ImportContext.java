// Stand-in for the host platform's context of an import: the import page's view.
package kd.bos.form.plugin.impt;

import kd.bos.form.IFormView;

public class ImportContext {

    private final IFormView view;

    public ImportContext(IFormView view) {
        this.view = view;
    }
}
