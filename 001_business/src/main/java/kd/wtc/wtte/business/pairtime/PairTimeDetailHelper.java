/*
 * Looks up records of the wtbd_attitem entity by their number values and joins the returned name
 * fields into one comma-separated string, with getAttProjectName calling queryAttProjectName for
 * the rows.
 */
package kd.wtc.wtte.business.pairtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PairTimeDetailHelper {
    private static final String WTBD_ATTITEM = "wtbd_attitem";

    /**
     * Names are appended in the order the query returns the rows, not in the order of numbers;
     * numbers with no matching row add nothing, so no matches gives an empty string.
     */
    public static String getAttProjectName(String[] numbers){

        StringBuilder buf = new StringBuilder();
        DynamicObject[] dynamicObjects = queryAttProjectName(numbers);
        for (DynamicObject dynamicObject : dynamicObjects) {
            buf.append(dynamicObject.get("name")).append(',');
        }
        String attProjects = buf.toString();
        // The empty check guards the substring call below, which would get an end index of -1 on
        // an empty buffer and throw; with names A and B the buffer is "A,B," and the result is
        // "A,B".
        if (attProjects.isEmpty()) {
            return attProjects;
        }
        // drop the trailing separator
        return attProjects.substring( 0, attProjects.length() - 1 );
    }

    public static DynamicObject[]  queryAttProjectName(String[] numbers) {

        HRBaseServiceHelper hRBaseServiceHelper = new HRBaseServiceHelper(WTBD_ATTITEM);
        // One IN filter matches all given numbers in a single query, and only the name field is
        // loaded.
        QFilter qFilter = new QFilter("number", QCP.in, numbers);
        QFilter[] qFilters = new QFilter[] { qFilter };
        DynamicObject[] dynamicObjects = hRBaseServiceHelper.query("name", qFilters);
        return dynamicObjects;
    }
}
