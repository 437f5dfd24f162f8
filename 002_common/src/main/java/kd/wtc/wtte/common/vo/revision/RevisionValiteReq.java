/*
 * Bundles the inputs of one revision validation call in a mutable holder: the function type in
 * revisionFunEnum, a batch list or a single DynamicObject, reset-correction data, attendance state
 * keyed by Long id, and base archive records. Every field starts null and nothing here checks
 * which ones are filled. The caller and the validator must therefore agree on which fields a given
 * function type uses. Unlike the other beans it does not implement Serializable.
 */
package kd.wtc.wtte.common.vo.revision;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

public class RevisionValiteReq {

    //访问功能类型
    private RevisionFunEnum revisionFunEnum ;

    //批量处理的动态对象
    private List<DynamicObject> revisionVoList;

    /**
     *  重置校正关键数据集
     */
    private List<Map<String,Object>> resetMapList;

    /**
     *  考勤状态信息集合
     */
    private Map<Long, AttStateInfoBO> attStateInfoMap;

    /**
     *  人事档案基础信息集合
     */
    private List<DynamicObject> attFileBaseInfo;

    //单个动态对象
    private DynamicObject singleDynamicObject;


    /**
     * Untyped extra payload; getObject returns Object, so the reader must cast it to whatever the
     * writer stored, and a mismatch fails with ClassCastException at that cast.
     */
    private Object object;

    public RevisionFunEnum getRevisionFunEnum() {
        return revisionFunEnum;
    }

    public void setRevisionFunEnum(RevisionFunEnum revisionFunEnum) {
        this.revisionFunEnum = revisionFunEnum;
    }

    public List<DynamicObject> getRevisionVoList() {
        return revisionVoList;
    }

    public void setRevisionVoList(List<DynamicObject> revisionVoList) {
        this.revisionVoList = revisionVoList;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }


    /**
     * Returns the stored list itself, so changes made through it are seen by every other holder of
     * this request.
     */
    public List<Map<String, Object>> getResetMapList() {
        return resetMapList;
    }

    public void setResetMapList(List<Map<String, Object>> resetMapList) {
        this.resetMapList = resetMapList;
    }

    public DynamicObject getSingleDynamicObject() {
        return singleDynamicObject;
    }

    public void setSingleDynamicObject(DynamicObject singleDynamicObject) {
        this.singleDynamicObject = singleDynamicObject;
    }

    public List<DynamicObject> getAttFileBaseInfo() {
        return attFileBaseInfo;
    }

    public void setAttFileBaseInfo(List<DynamicObject> attFileBaseInfo) {
        this.attFileBaseInfo = attFileBaseInfo;
    }

    public Map<Long, AttStateInfoBO> getAttStateInfoMap() {
        return attStateInfoMap;
    }

    public void setAttStateInfoMap(Map<Long, AttStateInfoBO> attStateInfoMap) {
        this.attStateInfoMap = attStateInfoMap;
    }
}
