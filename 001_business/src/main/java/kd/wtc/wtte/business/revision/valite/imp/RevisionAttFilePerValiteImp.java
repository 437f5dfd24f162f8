/*
 * Checks that the current user has access to each revision row's attendance file. All file boids
 * go to the custom-auth file query in a single call, and any row whose boid is not returned gets a
 * fail reason naming the file and its date range.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * 当前用户须有修订行考勤档案的数据权限
 */
@SingletonBean
public class RevisionAttFilePerValiteImp<T extends RevisionValiteReq> implements IRevisionValite<T> {

    @Override
    public boolean valite(List<String> errorMsg, T object) {
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        if (CollectionUtils.isEmpty(revisionVoList)) {
            return true;
        }
        Set<Long> fileBoIds = revisionVoList.stream().map(ob -> ob.getLong("attfilebase.boid")).collect(Collectors.toSet());
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        queryParam.setSetBoIds(fileBoIds);
        queryParam.setProperties("boid");
        // Only boid is requested, and the result is reduced to a set for lookups.
        Set<Long> permittedBoIds = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(queryParam).stream()
                .map(file -> file.getLong("boid")).collect(Collectors.toSet());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        boolean isValite = true;
        for (DynamicObject dynamicObject : revisionVoList) {
            if (permittedBoIds.contains(dynamicObject.getLong("attfilebase.boid"))) {
                continue;
            }
            // The date part stays blank unless both the start and end dates are present; otherwise
            // both are formatted as yyyy-MM-dd.
            String date = dynamicObject.getDate("startdate") == null || dynamicObject.getDate("enddate") == null ? ""
                    : RevisionKDStringHelper.to(dateFormat.format(dynamicObject.getDate("startdate")),
                    dateFormat.format(dynamicObject.getDate("enddate")));
            String err = RevisionKDStringHelper.norAttFilePer(dynamicObject.getString("attfilebase.name"), date);
            dynamicObject.set("failreason", err);
            errorMsg.add(err);
            // Every row is checked, so all rows without access are reported, not just the first.
            isValite = false;
        }
        return isValite;
    }
}
