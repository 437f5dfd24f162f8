/*
 * Fails the request only when it has no revision rows, adding a message built from the request's
 * revision function. Any non-empty row list passes without further checks.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

@SingletonBean
public class RevisionLeastOneValiteImp<T extends RevisionValiteReq> implements IRevisionValite<T> {
    @Override
    public boolean valite(List<String> errorMsg, T object) {
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        // A null list also takes the failing path.
        if (!CollectionUtils.isEmpty(revisionVoList)) {
            return true;
        }
        errorMsg.add(RevisionKDStringHelper.leastOne(object.getRevisionFunEnum()));
        return false;
    }
}
