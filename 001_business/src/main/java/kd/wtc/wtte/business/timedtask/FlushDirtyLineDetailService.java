/*
 * This deprecated timed task turns pending dirty records into one calculation task through the
 * QtTieTimingTask hooks. beforeGenTask loads the records and fills the instance state: the date
 * bounds, the fixed and dynamic type id sets, and the attendance-file boids. fillQTTypeIdList,
 * getAccountFileBoNewestVersion and the date getters return that state, so they yield data only
 * after beforeGenTask has run. After a task starts, startTaskSuccess stamps its id on the same
 * records.
 */
package kd.wtc.wtte.business.timedtask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.DirtyQTLineDetailHelper;
import kd.wtc.wtte.business.tietask.TieTaskHelper;

/**
 * 根据未处理的脏数据记录生成核算任务的定时服务
 */
@Deprecated
public class FlushDirtyLineDetailService extends QtTieTimingTask {

    /**
     * 最大的核算范围（向前回溯的天数）
     */
    private static final int MAX_CAL_RANGE = -30;
    /**
     * Both bounds stay null when no dirty record is found.
     */
    private Date floorDate = null;
    private Date ceilingDate = null;
    private DynamicObject[] dirtyRecordArr;
    private final Set<Long> fixTypeIds = new HashSet<>(16);
    private final Set<Long> dyTypeIds = new HashSet<>(16);
    private final Set<Long> attFileBoIds = new HashSet<>(16);



    @Override
    protected void fillParamMap(Map<String, Object> paramMap) {
        // The marker uses CLEAR_DIRTY_RECORD as both key and value.
        paramMap.put("CLEAR_DIRTY_RECORD","CLEAR_DIRTY_RECORD");
    }

    @Override
    protected void beforeGenTask(RequestContext requestContext, Map<String, Object> map) {
        Date now = new Date();
        // 核算范围下界当天的0时0分0秒
        Date shiftZeroMomentDate = WTCDateUtils.getShiftZeroMomentDate(now, MAX_CAL_RANGE);

        // No query ever reaches records created before that midnight, so they are deleted only
        // when deleteOutSideRangeDirtyRecord returns true.
        if (DirtyQTLineDetailHelper.deleteOutSideRangeDirtyRecord()){
            DirtyQTLineDetailHelper.dirtyRecord.deleteByFilter(new QFilter("createtime","<",shiftZeroMomentDate).toArray());
        }
        // 查询范围内未删除且未生成任务的脏数据记录
        QFilter[] qFilters = new QFilter("createtime", ">=",shiftZeroMomentDate)
                .and("deleted","=",false)
                .and("taskid","=",0L)
                .toArray();
        String selectKey = "id,attfilebo,qttype,qttype.gentype,genstartdate,genenddate,deleted,taskid,,createtime,modifytime";
        dirtyRecordArr = DirtyQTLineDetailHelper.dirtyRecord.query(selectKey, qFilters);
        // When there are no records, the sets stay empty and getAccountFileBoNewestVersion returns
        // an empty list.
        if (dirtyRecordArr.length==0){
            return;
        }
        for (DynamicObject dirtyRecord : dirtyRecordArr) {
            Date genStartDate = dirtyRecord.getDate("genstartdate");
            Date genEndDate = dirtyRecord.getDate("genenddate");
            floorDate = CheckUtils.getMinDate(floorDate, genStartDate);
            ceilingDate = CheckUtils.getMaxDate(ceilingDate, genEndDate);
            String string = dirtyRecord.getString("qttype.gentype");
            // Only gentype A goes to the fixed set; any other value, null included, goes to the
            // dynamic set.
            if (("A").equals(string)) {
                fixTypeIds.add(dirtyRecord.getLong("qttype.id"));
            } else {
                dyTypeIds.add(dirtyRecord.getLong("qttype.id"));
            }
            attFileBoIds.add(dirtyRecord.getLong("attfilebo.id"));
        }
    }

    @Override
    protected void startTaskSuccess(long taskId) {
        // Saving the task id moves these records out of the taskid = 0 filter, so later runs skip
        // them; the array is null if beforeGenTask never ran.
        if (dirtyRecordArr!=null){
            for (DynamicObject record : dirtyRecordArr) {
                record.set("taskid",taskId);
            }
            DirtyQTLineDetailHelper.dirtyRecord.update(dirtyRecordArr);
        }
    }


    /**
     * 使用脏数据记录中收集的额度类型ID构造类型ID列表
     */
    @Override
    protected void fillQTTypeIdList(long attOrgId, String qtTypeNumbers, List<Long> qtTypeIds, List<Long> dyQtTypeIds) {
        qtTypeIds.addAll(fixTypeIds);
        dyQtTypeIds.addAll(dyTypeIds);
    }

    /**
     * 获取脏数据记录涉及的考勤档案最新版本
     */
    @Override
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        if (attFileBoIds.isEmpty()){
            return new ArrayList<>(16);
        }
        return TieTaskHelper.getAttFileBoNewestVersionList(attFileBoIds);
    }

    @Override
    protected Date getExpectStartDate() {
        //返回脏数据记录中最早的开始日期
        return floorDate;
    }

    @Override
    protected Date getExpectEndDate() {
        return ceilingDate;
    }


}
