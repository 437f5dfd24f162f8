/*
 * Loads one rule record by primary key from the entity named by the caller.
 */
package kd.wtc.wtte.business.viewcalsteps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ViewCalStepsHelper {
    public static DynamicObject queryRuleInfo(String ruleSourece, Long id){
        // ruleSourece is used as the entity name, and the filter matches only on id.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ruleSourece);
        QFilter publicInfoQFilter = new QFilter("id", "=", id);
        DynamicObject dynamicObjects = serviceHelper.loadDynamicObject(new QFilter[]{publicInfoQFilter});
        return dynamicObjects;
    }
}
