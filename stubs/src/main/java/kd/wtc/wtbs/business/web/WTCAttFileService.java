// Stand-in for the wtbs app's attendance-file service: the parts of a file version row.
package kd.wtc.wtbs.business.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;

public class WTCAttFileService {

    public static AttFile getAttFile(DynamicObject file) {
        return new AttFile(file.getLong("boid"), file.getLong("id"));
    }

    public static DynamicObject getAttPerson(DynamicObject file) {
        return reference(file, "attperson");
    }

    public static DynamicObject getCmpEmp(DynamicObject file) {
        return reference(file, "cmpemp");
    }

    public static DynamicObject getAssign(DynamicObject file) {
        return reference(file, "empposorgrel");
    }

    public static DynamicObject getComputeCheck(DynamicObject file) {
        return reference(file, "atttag");
    }

    private static DynamicObject reference(DynamicObject file, String property) {
        Object value = file.get(property);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }
}
