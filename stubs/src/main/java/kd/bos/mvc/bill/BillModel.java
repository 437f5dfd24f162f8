// Stand-in for the host platform's data model of a bill form.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormModel;

public class BillModel extends FormModel {

    public BillModel(String entityNumber) {
        super(entityNumber);
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return getDataEntity();
    }
}
