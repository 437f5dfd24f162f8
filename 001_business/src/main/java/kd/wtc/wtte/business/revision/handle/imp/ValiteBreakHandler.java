/*
 * Runs the chained validators in order and stops at the first one that returns false, logging its
 * class name. Validators after it never run, and an empty chain passes.
 */
package kd.wtc.wtte.business.revision.handle.imp;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * 中断式校验链：遇到第一项不通过的校验即停止，后面的校验不再执行
 */
public class ValiteBreakHandler extends AbstractValiteHandler {

    private static final Log LOG = LogFactory.getLog(ValiteBreakHandler.class);

    @Override
    public boolean process(RevisionValiteReq revisionValiteReq, List<String> errorMsgList) {
        for (IRevisionValite<RevisionValiteReq> revisionValite : revisionValites) {
            // A failing validator has already added its messages to errorMsgList before returning
            // false.
            if (!revisionValite.valite(errorMsgList, revisionValiteReq)) {
                LOG.info("ValiteBreakHandler stop at {}", revisionValite.getClass().getSimpleName());
                return false;
            }
        }
        return true;
    }
}
