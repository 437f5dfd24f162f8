/*
 * Runs revision requests through a chain of validators before a save or an audit save. Each
 * validator is fetched as a bean from the application context and added to an
 * AbstractValiteHandler, and the handler's process call checks the request and fills an
 * error-message list. beforecheckSave fetches its own handler and shows any errors on the form
 * itself. checkSave and checkAuditSave take a handler from the caller, first clear the failreason
 * field on every revision row, then register their validators and return only the boolean result.
 */
package kd.wtc.wtte.business.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.business.revision.handle.imp.ValiteBreakHandler;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAcrossAttFileVailteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFilePerValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFileTagValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttFileUseAbleValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionAttItemValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionFreezeValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionLeastOneValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionResetValiteImp;
import kd.wtc.wtte.business.revision.valite.imp.RevisionStopValiteImp;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/***
* 描述：修订校验工具类
*
*/
public final class RevisionVailteUtil {

    /***
     *desc:执行修订前的校验
     * param: [view, revisionValiteReq]
     * return: boolean
     */
    public static boolean beforecheckSave(IFormView view, RevisionValiteReq revisionValiteReq) {
        // The at-least-one check is the only validator this pre-save step adds to the handler it
        // fetches.
        IRevisionValite<RevisionValiteReq> revisionLeastOneValite = WTCAppContextHelper.getBean(RevisionLeastOneValiteImp.class);
        // 链路的方式来进行校验
        AbstractValiteHandler abstractValiteHandler = WTCAppContextHelper.getBean(ValiteBreakHandler.class);
        abstractValiteHandler.addRevisionValite(revisionLeastOneValite);
        // The handler's process call adds its messages to this list; 16 is only the starting
        // capacity.
        List<String> errorMsgList = Lists.newArrayListWithExpectedSize(16);
        boolean isValite = abstractValiteHandler.process(revisionValiteReq, errorMsgList);
        if (isValite) {
            return true;
        } else {
            // A failed validation that left no messages returns false without showing any
            // notification.
            if (!CollectionUtils.isEmpty(errorMsgList)) {
                view.showTipNotification(getErrorMsg(errorMsgList));
            }
            return false;
        }
    }


    /***
     *desc: 提交保存之前的校验
     * param: [revisionValiteReq, errorMsgList, abstractValiteHandler]
     * return: boolean
     */
    public static boolean checkSave(RevisionValiteReq revisionValiteReq, List<String> errorMsgList,
        AbstractValiteHandler abstractValiteHandler) {
        // 每次执行前都先把错误日志清空；
        clearFailReason(revisionValiteReq);
        // Each validator is looked up as a bean from the application context rather than created
        // here.
        IRevisionValite<RevisionValiteReq> revisionAcrossAttFileVailte = WTCAppContextHelper.getBean(RevisionAcrossAttFileVailteImp.class);
        IRevisionValite<RevisionValiteReq> revisionFreezeValite = WTCAppContextHelper.getBean(RevisionFreezeValiteImp.class);
        IRevisionValite<RevisionValiteReq> revisionStopValite = WTCAppContextHelper.getBean(RevisionStopValiteImp.class);
        IRevisionValite<RevisionValiteReq> revisionStopTagValite = WTCAppContextHelper.getBean(RevisionAttFileTagValiteImp.class);
        IRevisionValite<RevisionValiteReq> revisionAttFilePerValite = WTCAppContextHelper.getBean(RevisionAttFilePerValiteImp.class);
        IRevisionValite<RevisionValiteReq> revisionResetValite = WTCAppContextHelper.getBean(RevisionResetValiteImp.class);
        IRevisionValite<RevisionValiteReq> revisionItemUnitValite = WTCAppContextHelper.getBean(RevisionAttItemValiteImp.class);
        IRevisionValite<RevisionValiteReq> revisionAttFileUseAbleValiteImp = WTCAppContextHelper.getBean(RevisionAttFileUseAbleValiteImp.class);
        // The validators are registered in the order of these calls, from the usable-file check
        // down to the item check.
        abstractValiteHandler.addRevisionValite(revisionAttFileUseAbleValiteImp);
        abstractValiteHandler.addRevisionValite(revisionAcrossAttFileVailte);
        abstractValiteHandler.addRevisionValite(revisionFreezeValite);
        abstractValiteHandler.addRevisionValite(revisionStopValite);
        abstractValiteHandler.addRevisionValite(revisionStopTagValite);
        abstractValiteHandler.addRevisionValite(revisionAttFilePerValite);
        abstractValiteHandler.addRevisionValite(revisionResetValite);
        abstractValiteHandler.addRevisionValite(revisionItemUnitValite);
        // A null list is replaced by a local list, so the caller sees only the boolean result and
        // never the messages.
        if (errorMsgList == null) {
            errorMsgList = Lists.newArrayListWithExpectedSize(16);
        }
        return abstractValiteHandler.process(revisionValiteReq, errorMsgList);
    }


    /***
     *desc: 提交保存审批之前进行校验
     * param: [revisionValiteReq, errorMsgList, abstractValiteHandler]
     * return: boolean
     */
    public static boolean checkAuditSave(RevisionValiteReq revisionValiteReq, List<String> errorMsgList,
        AbstractValiteHandler abstractValiteHandler) {
        // 每次执行前都先把错误日志清空；
        clearFailReason(revisionValiteReq);
        // This method adds only the usable-file validator, one of the eight that checkSave adds.
        IRevisionValite<RevisionValiteReq> revisionAttFileUseAbleValiteImp = WTCAppContextHelper.getBean(RevisionAttFileUseAbleValiteImp.class);
        abstractValiteHandler.addRevisionValite(revisionAttFileUseAbleValiteImp);
        // As in checkSave, a list created here is never visible to the caller.
        if (errorMsgList == null) {
            errorMsgList = Lists.newArrayListWithExpectedSize(16);
        }
        return abstractValiteHandler.process(revisionValiteReq, errorMsgList);
    }

    /***
     *desc: 清除错误日志
     * param: [revisionValiteReq]
     * return: void
     */
    private static void clearFailReason(RevisionValiteReq revisionValiteReq) {
        // A null or empty row list is left alone; otherwise every row's failreason is reset, so
        // reasons from an earlier run do not remain on rows that now pass.
        List<DynamicObject> revisionVoList = revisionValiteReq.getRevisionVoList();
        if (CollectionUtils.isEmpty(revisionVoList)) {
            return;
        }
        revisionVoList.forEach(ob -> ob.set("failreason", null));
    }


    /**
     * 获取错误日志
     */
    public static String getErrorMsg(List<String> errorMsgList) {
        StringBuilder msg = new StringBuilder();
        // 获取去重的错误日志
        Set<String> errorMsgSet = errorMsgList.stream().collect(Collectors.toSet());
        for (String errorMsg : errorMsgSet) {
            // Every message, the last one included, ends with CRLF; an empty list gives an empty
            // string.
            msg.append(errorMsg).append("\r\n");
        }
        return msg.toString();
    }
}
