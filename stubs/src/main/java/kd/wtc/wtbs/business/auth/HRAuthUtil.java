// Stand-in for the wtbs app's authorisation fields of attendance files: what a task keeps of each file it runs.
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;

public class HRAuthUtil {

    /** What a task reads of each attendance file it shards. */
    public static final String ATT_FILE_SHARD_TASK_PROPERTY = "id,boid,attperson.id,org.id,atttag.attendstatus,bsed,bsled";

    /** The file's business id, version id, attendance person and organisation. */
    public static Map<String, Object> getAuthFieldByAttFileDyn(DynamicObject file) {
        Map<String, Object> fields = new HashMap<>(8);
        fields.put("attFileBoId", file.getLong("boid"));
        fields.put("attFile", file.getLong("id"));
        fields.put("attPerson", file.getLong("attperson.id"));
        fields.put("org", file.getLong("org.id"));
        return fields;
    }

    public static List<Map<String, Object>> getAuthFieldByAttFileDynBatch(List<DynamicObject> files) {
        List<Map<String, Object>> out = new ArrayList<>(files.size());
        files.forEach(file -> out.add(getAuthFieldByAttFileDyn(file)));
        return out;
    }

    public static Map<String, Object> getAuthFieldByAttFile(AttFileAuth auth) {
        Map<String, Object> fields = new HashMap<>(8);
        fields.put("attFileBoId", auth.getAttFile().getBoid());
        fields.put("attFile", auth.getAttFile().getVid());
        fields.put("attPerson", auth.getAttPerson() == null ? 0L : auth.getAttPerson().getLong("id"));
        return fields;
    }
}
