/*
 * Rewrites the attendance-record system parameters inside a single transaction. process opens a
 * required transaction and hands the work to AttRecordSysParamUpgradeService. On any failure it
 * marks the transaction for rollback, logs the error and rethrows it as a business exception. The
 * handle is closed in every case.
 */
package kd.wtc.wtte.business.attrecord;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtte.business.timedtask.RecordCleanTask;

public class AttRecordSysParamUpgrade extends AbstractWtcTaskUpgrade {
    private final Log LOG = LogFactory.getLog(AttRecordSysParamUpgrade.class);

    @Override
    protected String getJobId() {
        return "440VDK8025Q1";
    }

    @Override
    protected String getScheduleId() {
        return "440W1ZCCMMR4";
    }

    /**
     * 升级需要执行的工作
     *
     * @return 执行是否成功
     */
    @Override
    protected boolean process() {
        LOG.info("升级考勤记录系统参数开始");
        RecordCleanTask recordCleanTask = new RecordCleanTask();
        AttRecordSysParamUpgradeService upgradeService = new AttRecordSysParamUpgradeService();
        TXHandle txHandle = TX.required();
        try {
            upgradeService.upgrade();
            LOG.info("升级考勤记录系统参数结束.");
        } catch (Exception ex) {
            // The rollback mark is set before rethrowing, so rows already written by the batch
            // update are not committed; the wrapped exception keeps the original message.
            txHandle.markRollback();
            LOG.warn("process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return true;
    }
}
