/*
 * Carries the lookup data that settlement validation reads per attendance file: period lists,
 * earliest unstored, latest stored and latest locked periods, state entities, discarded boids,
 * date anchors, base flags and the front-end request. It is built either through the long
 * constructor, which fills in defaults for two null maps, or through with() and the Builder, which
 * copies values as given. Maps are stored by reference, not copied, so later changes by the caller
 * are visible here.
 */
package kd.wtc.wtte.business.settle.entity;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * description: 考勤结算相关校验对象类
 *
 *
 *
 */
public class SettleCheckEntity implements Serializable {
    /**
     * Fixed serialization id; keep it when adding fields, or previously serialized instances will
     * not deserialize.
     */
    private static final long serialVersionUID = 7098793243355496429L;
    /**
     * 档案和期间映射关系
     */
    private Map<Long, List<PerAttPeriodReport>> perAttPeriodMap;
    /**
     * 最早未入库期间关系
     */
    private Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap;
    /**
     * 最近已入库期间关系
     */
    private Map<Long, PerAttPeriodReport> latestStoragedPeriodMap;
    /**
     * 最近已锁定期间关系
     */
    private Map<Long,PerAttPeriodReport> latestLockedPeriodMap;
    /**
     * 档案状态信息关系
     */
    private Map<Long, AttStateInfoEntity> stateInfoEntityMap;
    /**
     * 已存在默认期间档案id
     */
    private Set<Long> hasPerFileId;

    /**
     * 已经停用的档案
     */
    private Set<Long> discardFileBoId;
    /**
     * 已存有的期间boId
     */
    private Map<Long, String> existsFileBoIds;
    /**
     * 无期间的档案结算起止日期基点
     */
    private Map<Long, List<Tuple<Date,Date>>> hasPerFileDateData;
    /**
     * 基础参数信息
     */
    private Map<String, Boolean> totalBaseBooleanMap;
    /**
     * 前端参数信息
     */
    private SettleTaskReqVo settleTaskReqVo;

    /**
     * Used by with() to give the Builder an empty entity to fill.
     */
    public SettleCheckEntity(){}

    /**
     * Sets neither discardFileBoId nor existsFileBoIds, which only the Builder can set; they stay
     * null on this path.
     */
    public SettleCheckEntity(Map<Long, List<PerAttPeriodReport>> perAttPeriodMap,
                             Set<Long> hasPerFileId,
                             SettleTaskReqVo settleTaskReqVo,
                             Map<Long, AttStateInfoEntity> stateInfoEntityMap,
                             Map<Long, List<Tuple<Date, Date>>> hasPerFileDateData,
                             Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap,
                             Map<Long, PerAttPeriodReport> latestStoragedPeriodMap,
                             Map<String, Boolean> totalBaseBooleanMap,
                             Map<Long,PerAttPeriodReport> latestLockedPeriodMap) {
        this.perAttPeriodMap = perAttPeriodMap;
        this.hasPerFileId = hasPerFileId;
        this.settleTaskReqVo = settleTaskReqVo;
        this.hasPerFileDateData = hasPerFileDateData;
        this.earliestNoStoragePeriodMap = earliestNoStoragePeriodMap;
        this.latestStoragedPeriodMap = latestStoragedPeriodMap;
        this.latestLockedPeriodMap = latestLockedPeriodMap;
        // A null date map becomes an immutable empty map, so lookups return null rather than
        // throwing, but puts into it would throw.
        if(hasPerFileDateData == null){
            this.hasPerFileDateData = Collections.emptyMap();
        }
        // A null state map becomes a fresh mutable map, so callers can add state entities without
        // a null check.
        if(stateInfoEntityMap == null){
            stateInfoEntityMap = Maps.newHashMapWithExpectedSize(16);
        }
        this.stateInfoEntityMap = stateInfoEntityMap;
        this.totalBaseBooleanMap = totalBaseBooleanMap;
    }

    /**
     * Builder path: unlike the long constructor it applies no defaults, so any map or set not
     * given stays null.
     */
    public static Builder with() {
        return new Builder(new SettleCheckEntity());
    }

    /**
     * Each method assigns one field on the entity being built and returns the builder, so calls
     * can be chained in any order; a later call for the same field overwrites the earlier value.
     */
    public static class Builder{
        protected SettleCheckEntity settleCheckEntity;
        /**
         * Protected so subclasses can start from their own entity instance.
         */
        protected Builder(SettleCheckEntity settleCheckEntity){
            this.settleCheckEntity = settleCheckEntity;
        }

        public Builder perAttPeriodMap(Map<Long, List<PerAttPeriodReport>> perAttPeriodMap){
            this.settleCheckEntity.perAttPeriodMap = perAttPeriodMap;
            return this;
        }

        public Builder earliestNoStoragePeriodMap(Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap){
            this.settleCheckEntity.earliestNoStoragePeriodMap = earliestNoStoragePeriodMap;
            return this;
        }

        public Builder latestStoragedPeriodMap(Map<Long, PerAttPeriodReport> latestStoragedPeriodMap){
            this.settleCheckEntity.latestStoragedPeriodMap = latestStoragedPeriodMap;
            return this;
        }

        public Builder latestLockedPeriodMap(Map<Long, PerAttPeriodReport> latestLockedPeriodMap){
            this.settleCheckEntity.latestLockedPeriodMap = latestLockedPeriodMap;
            return this;
        }

        /**
         * Stored as given, even null, unlike the constructor, which replaces null with an empty
         * map.
         */
        public Builder stateInfoEntityMap(Map<Long, AttStateInfoEntity> stateInfoEntityMap){
            this.settleCheckEntity.stateInfoEntityMap = stateInfoEntityMap;
            return this;
        }

        public Builder hasPerFileId(Set<Long> hasPerFileId){
            this.settleCheckEntity.hasPerFileId = hasPerFileId;
            return this;
        }

        /**
         * Set of file boids already discarded; only this builder method sets it.
         */
        public Builder discardFileBoId(Set<Long> discardFileBoId){
            this.settleCheckEntity.discardFileBoId = discardFileBoId;
            return this;
        }

        public Builder hasPerFileDateData(Map<Long, List<Tuple<Date,Date>>> hasPerFileDateData){
            this.settleCheckEntity.hasPerFileDateData = hasPerFileDateData;
            return this;
        }

        public Builder totalBaseBooleanMap(Map<String, Boolean> totalBaseBooleanMap){
            this.settleCheckEntity.totalBaseBooleanMap = totalBaseBooleanMap;
            return this;
        }

        public Builder settleTaskReqVo(SettleTaskReqVo settleTaskReqVo){
            this.settleCheckEntity.settleTaskReqVo = settleTaskReqVo;
            return this;
        }

        /**
         * Map keyed by file boid; only this builder method sets it.
         */
        public Builder existsFileBoIds(Map<Long, String> existsFileBoIds){
            this.settleCheckEntity.existsFileBoIds = existsFileBoIds;
            return this;
        }

        /**
         * Hands over the entity and clears the builder's reference, so one builder yields one
         * entity; calling build again returns null and calling a setter afterwards throws.
         */
        public SettleCheckEntity build(){
            SettleCheckEntity tmp = this.settleCheckEntity;
            this.settleCheckEntity = null;
            return tmp;
        }

    }


    /**
     * Getters return the stored maps and sets themselves, so changes made through them alter this
     * entity.
     */
    public Map<Long, List<PerAttPeriodReport>> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }

    public Set<Long> getHasPerFileId() {
        return hasPerFileId;
    }

    public SettleTaskReqVo getSettleTaskReqVo() {
        return settleTaskReqVo;
    }

    /**
     * Never null after the long constructor, but may be null after a Builder that did not set it.
     */
    public Map<Long, AttStateInfoEntity> getStateInfoEntityMap() {
        return stateInfoEntityMap;
    }


    /**
     * Never null after the long constructor; may be null after the Builder.
     */
    public Map<Long, List<Tuple<Date, Date>>> getHasPerFileDateData() {
        return hasPerFileDateData;
    }

    public Map<Long, PerAttPeriodReport> getEarliestNoStoragePeriodMap() {
        return earliestNoStoragePeriodMap;
    }

    public Map<Long, PerAttPeriodReport> getLatestStoragedPeriodMap() {
        return latestStoragedPeriodMap;
    }

    public Map<String, Boolean> getTotalBaseBooleanMap() {
        return totalBaseBooleanMap;
    }

    public Map<Long, PerAttPeriodReport> getLatestLockedPeriodMap() {
        return latestLockedPeriodMap;
    }

    /**
     * Null unless set through the Builder.
     */
    public Set<Long> getDiscardFileBoId() {
        return discardFileBoId;
    }

    /**
     * Null unless set through the Builder.
     */
    public Map<Long, String> getExistsFileBoIds() {
        return existsFileBoIds;
    }
}
