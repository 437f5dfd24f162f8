// Stand-in for the wtbs app's quota account modes: B (deduct chain) results in wtte_qtdccalculate, others in wtte_qtcalculate.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTAccountModeHelper {

    private static final String DEDUCT_CHAIN = "B";

    public static boolean isDeductChain(String accountMode) {
        return DEDUCT_CHAIN.equals(accountMode);
    }

    public static HRBaseServiceHelper getFullChainDao() {
        return new HRBaseServiceHelper("wtte_qtcalculate");
    }

    public static HRBaseServiceHelper getDaoByAccountMode(String accountMode) {
        return new HRBaseServiceHelper(isDeductChain(accountMode) ? "wtte_qtdccalculate" : "wtte_qtcalculate");
    }

    public static DynamicObject getEmptyDynByAccountMode(String accountMode) {
        return getDaoByAccountMode(accountMode).generateEmptyDynamicObject();
    }

    /** The account mode of a calculation task: B when a deduct-chain result holds it, else its plan's mode (C by default). */
    public static String judgeAccountModeByTaskId(Long taskId) {
        if (getDaoByAccountMode(DEDUCT_CHAIN).queryOne("id", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("taskid", "=", taskId)}) != null) {
            return DEDUCT_CHAIN;
        }
        DynamicObject result = getFullChainDao().queryOne("planid", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("taskid", "=", taskId)});
        String mode = result == null ? null : result.getString("planid.accountmode");
        return mode == null || mode.isEmpty() ? "C" : mode;
    }

    public static String judgeAccountModeByVersion(String version, Long taskId) {
        return judgeAccountModeByTaskId(taskId);
    }

    /** Results of any mode but the deduct chain are full-chain results (wtte_qtcalculate). */
    public static boolean isFullChain(String accountMode) {
        return !isDeductChain(accountMode);
    }

    public static HRBaseServiceHelper getDeductChainDao() {
        return getDaoByAccountMode(DEDUCT_CHAIN);
    }

    /** The calculation result of a task, full chain or deduct chain. */
    public static DynamicObject queryDyn(Long taskId) {
        DynamicObject full = getFullChainDao().loadDynamicObject(new kd.bos.orm.query.QFilter("id", "=", taskId));
        return full != null ? full : getDeductChainDao().loadDynamicObject(new kd.bos.orm.query.QFilter("id", "=", taskId));
    }
}
