// Stand-in for the host platform's radio button field control.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class RadioEdit extends FieldEdit {

    private LocaleString caption;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
