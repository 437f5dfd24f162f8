/*
 * Base of a revision validation chain: addRevisionValite appends validators in insertion order,
 * and each subclass decides in process how failures are handled, filling errorMsgList and
 * returning whether the request passed.
 */
package kd.wtc.wtte.business.revision.handle;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * 修订校验链：按加入顺序执行各项校验，如何处理不通过的校验由子类决定
 */
public abstract class AbstractValiteHandler {

    protected final List<IRevisionValite<RevisionValiteReq>> revisionValites = new ArrayList<>(16);

    public void addRevisionValite(IRevisionValite<RevisionValiteReq> revisionValite) {
        revisionValites.add(revisionValite);
    }

    /**
     * 执行校验链
     *
     * @return 校验通过时为true
     */
    public abstract boolean process(RevisionValiteReq revisionValiteReq, List<String> errorMsgList);
}
