/*
 * Checks that each revision row's start and end dates fall inside a single version of its
 * attendance file. Versions are loaded once per request and kept on it, then grouped by file boid.
 * Rows missing a date or without versions pass, and each failing row gets a fail reason built from
 * one version's validity.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.business.utils.RevisionHelp;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * 修订的日期范围不可跨考勤档案版本的有效期：须落在同一个档案版本的开始、结束日期之内
 */
@SingletonBean
public class RevisionAcrossAttFileVailteImp<T extends RevisionValiteReq> implements IRevisionValite<T> {

    @Override
    public boolean valite(List<String> errorMsg, T object) {
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        if (CollectionUtils.isEmpty(revisionVoList)) {
            return true;
        }
        // The versions are stored on the request, so a second call with the same request skips the
        // query.
        if (object.getAttFileBaseInfo() == null) {
            Set<Long> fileBoIds = revisionVoList.stream().map(ob -> ob.getLong("attfilebase.boid")).collect(Collectors.toSet());
            object.setAttFileBaseInfo(RevisionHelp.queryAttFileBaseData(fileBoIds));
        }
        Map<Long, List<DynamicObject>> versionMap = object.getAttFileBaseInfo().stream()
                .collect(Collectors.groupingBy(file -> file.getLong("boid")));
        boolean isValite = true;
        for (DynamicObject dynamicObject : revisionVoList) {
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            List<DynamicObject> versions = versionMap.get(dynamicObject.getLong("attfilebase.boid"));
            if (startDate == null || endDate == null || CollectionUtils.isEmpty(versions)) {
                continue;
            }
            // Both dates must lie in the same version. With one version ending on day 31 and the
            // next starting on day 32, a row from day 20 to day 35 fails even though each date is
            // covered.
            boolean inOneVersion = versions.stream().anyMatch(version -> contains(version, startDate)
                    && contains(version, endDate));
            if (inOneVersion) {
                continue;
            }
            // 提示开始日期所在（没有时为第一个）档案版本的有效期
            DynamicObject version = versions.stream().filter(v -> contains(v, startDate)).findFirst().orElse(versions.get(0));
            String err = RevisionKDStringHelper.attFileBaseValiditye(version.getDate("startdate"), version.getDate("enddate"));
            // The loop goes on after a failure, so every bad row gets its own reason and message.
            dynamicObject.set("failreason", err);
            errorMsg.add(err);
            isValite = false;
        }
        return isValite;
    }

    private static boolean contains(DynamicObject version, Date date) {
        Date start = version.getDate("startdate");
        Date end = version.getDate("enddate");
        // A null bound is open, and both bounds include their own day.
        return (start == null || start.compareTo(date) <= 0) && (end == null || end.compareTo(date) >= 0);
    }
}
