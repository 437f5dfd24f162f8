// Stand-in for the wtbs app's attendance file query service interface.
package kd.wtc.wtbs.business.web.file;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAttFileQueryService {

    List<DynamicObject> queryAttFileByIds(String properties, List<Object> ids);
}
