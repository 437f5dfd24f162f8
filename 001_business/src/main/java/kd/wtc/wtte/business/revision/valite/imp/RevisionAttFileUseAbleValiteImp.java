/*
 * Checks each revision row against the attendance files that are current and have usable status
 * -1, and rejects every row whose file is among them. It collects the rows' file boids, runs one
 * query for matching files, then marks each matching row with a failure reason and adds the same
 * message to the shared error list.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * 已废弃（可用状态-1）的考勤档案不可修订
 */
@SingletonBean
public class RevisionAttFileUseAbleValiteImp<T extends RevisionValiteReq> implements IRevisionValite<T> {

    @Override
    public boolean valite(List<String> errorMsg, T object) {
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        // A null or empty row list passes without any query.
        if (CollectionUtils.isEmpty(revisionVoList)) {
            return true;
        }
        // A set, so rows sharing a file add one boid to the query; each of those rows is still
        // checked in the loop below.
        Set<Long> fileBoIds = revisionVoList.stream().map(ob -> ob.getLong("attfilebase.boid")).collect(Collectors.toSet());
        AttFileQueryParam queryParam = new AttFileQueryParam();
        // Permission checks are turned off, so the result depends on the file status and not on
        // the caller's rights.
        queryParam.setAuthCheck(false);
        queryParam.setSetBoIds(fileBoIds);
        queryParam.setUsableStatus(Sets.newHashSet("-1"));
        // Only current versions count, and only the boid is read back because nothing else is
        // compared.
        queryParam.setBeCurrent(true);
        queryParam.setProperties("boid");
        Set<Long> discardBoIds = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream()
                .map(file -> file.getLong("boid")).collect(Collectors.toSet());
        boolean isValite = true;
        for (DynamicObject dynamicObject : revisionVoList) {
            // The loop does not stop at the first hit, so several rows of one file each get a
            // reason and each add a message.
            if (discardBoIds.contains(dynamicObject.getLong("attfilebase.boid"))) {
                String err = RevisionKDStringHelper.attfileUseAbleError(object.getRevisionFunEnum());
                dynamicObject.set("failreason", err);
                errorMsg.add(err);
                isValite = false;
            }
        }
        return isValite;
    }
}
