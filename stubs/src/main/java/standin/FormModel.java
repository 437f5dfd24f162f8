// Stand-in driver machinery for the host platform: the data model of an open form.
package standin;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public class FormModel extends AbstractFormDataModel {

    public FormModel(String entityNumber) {
        super(entityNumber);
    }
}
