// Stand-in driver machinery for the host platform: rows a test seeds, saved through the platform API.
package standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Saves seed rows as the platform saves them (HRBaseServiceHelper.saveOne), so they get ids and references. */
public final class Seed {

    private Seed() {
    }

    /** A new row of the entity with the given property/value pairs, saved; returned with its id. */
    public static DynamicObject save(String entity, Object... pairs) {
        DynamicObject row = row(entity, pairs);
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    /** A new row of the entity with the given property/value pairs, not saved yet (its entries to be filled first). */
    public static DynamicObject row(String entity, Object... pairs) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
