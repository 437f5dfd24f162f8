// Stand-in for the wtp app's period sync: files a task could not take are kept for a later period sync (wtp_periodundofile rows).
package kd.wtc.wtp.business.attperiod;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class PeriodSyncFormService {

    private static final PeriodSyncFormService INSTANCE = new PeriodSyncFormService();

    public static PeriodSyncFormService getInstance() {
        return INSTANCE;
    }

    public void saveUnDoExistsFileVid(Set<Long> fileBoIds) {
        for (Long fileBoId : fileBoIds) {
            DynamicObject row = Store.newObject("wtp_periodundofile");
            row.set("fileboid", fileBoId);
            Store.save(row);
        }
    }
}
