// Stand-in for the wtbs app's attendance-file F7 utilities: the authorised files of chosen file versions.
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;

public class AttFileF7Utils {

    /** One authorisation a stored file version among the ids (versions not found are left out). */
    public static List<AttFileAuth> getAttFileAuthList(List<Long> attFileIds) {
        List<AttFileAuth> out = new ArrayList<>();
        for (DynamicObject file : AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,boid", new ArrayList<>(attFileIds))) {
            AttFileAuth auth = new AttFileAuth();
            auth.setBoid(file.getLong("boid"));
            auth.setAttFile(WTCAttFileService.getAttFile(file));
            auth.setAttPerson(WTCAttFileService.getAttPerson(file));
            auth.setCmpEmp(WTCAttFileService.getCmpEmp(file));
            auth.setAssign(WTCAttFileService.getAssign(file));
            auth.setComputeCheck(WTCAttFileService.getComputeCheck(file));
            out.add(auth);
        }
        return out;
    }
}
