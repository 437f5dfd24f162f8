/*
 * Wraps an attendance state record so a settlement step can change its lock, storage and freeze
 * dates and remember that it changed. Each date setter writes through to the wrapped record and
 * sets the update flag, which is what marks the entity for batch updating.
 */
package kd.wtc.wtte.business.settle.entity;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * description: 档案状态信息实体类
 *
 *
 */
public class AttStateInfoEntity implements Serializable {
    private static final long serialVersionUID = 7315629307569911087L;
    /**
     * 档案状态信息
     */
    private AttStateInfoBO attStateInfoBO;
    /**
     * 结算明细任务id
     */
    private long settleDetailTaskId;
    /**
     * 是否更新 用于批量更新
     */
    private boolean update;

    /**
     * Wraps an existing record; the update flag starts false until a date setter runs.
     */
    public AttStateInfoEntity(AttStateInfoBO attStateInfoBO){
        this.attStateInfoBO = attStateInfoBO;
    }

    /**
     * Leaves the wrapped record null, so setAttStateInfoBO must be called before any date setter.
     */
    public AttStateInfoEntity() {

    }

    public AttStateInfoBO getAttStateInfoBO() {
        return attStateInfoBO;
    }

    public void setAttStateInfoBO(AttStateInfoBO attStateInfoBO) {
        this.attStateInfoBO = attStateInfoBO;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * Each date setter sets the update flag even when the new date equals the old one.
     */
    public void setLockTo(Date lockTo){
        attStateInfoBO.setLockTo(lockTo);
        setUpdate(true);
    }

    public void setStorageTo(Date storageTo){
        attStateInfoBO.setStorageTo(storageTo);
        setUpdate(true);
    }

    public void setFrozenStartDate(Date frozenStartDate){
        attStateInfoBO.setFrozenStartDate(frozenStartDate);
        setUpdate(true);
    }

    /**
     * Forwards to the record's setFronzenEnDate under that method name.
     */
    public void setFrozenEndDate(Date frozenEndDate){
        attStateInfoBO.setFronzenEnDate(frozenEndDate);
        setUpdate(true);
    }

    public long getSettleDetailTaskId() {
        return settleDetailTaskId;
    }

    public void setSettleDetailTaskId(long settleDetailTaskId) {
        this.settleDetailTaskId = settleDetailTaskId;
    }
}
