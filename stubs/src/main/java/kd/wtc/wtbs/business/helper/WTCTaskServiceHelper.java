// Stand-in for the wtbs app's task service: tasks, sub-tasks and details of a category as rows of the store.
package kd.wtc.wtbs.business.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import standin.Store;

public class WTCTaskServiceHelper {

    public static WTCCalTaskEntity loadTaskByTaskId(String category, long taskId, QFilter customCondition) {
        DynamicObject row = Store.load(WTCDistributeTaskHelper.taskEntity(category), taskId);
        return row == null ? null : new WTCCalTaskEntity(row);
    }

    public static WTCCalSubTaskEntity loadSubTaskById(String category, long subTaskId) {
        DynamicObject row = Store.load(WTCDistributeTaskHelper.subTaskEntity(category), subTaskId);
        WTCCalSubTaskEntity entity = new WTCCalSubTaskEntity();
        entity.setId(subTaskId);
        entity.setTaskId(row.getLong("taskid"));
        entity.setTotalAttFile(row.getInt("totalattfile"));
        entity.setTotalAttPerson(row.getInt("totalattperson"));
        return entity;
    }

    /** Writes a sub-task's state and counts to its row. */
    public static void updateTaskSub(String category, WTCCalSubTaskEntity entity) {
        DynamicObject row = Store.load(WTCDistributeTaskHelper.subTaskEntity(category), entity.getId());
        if (row == null) {
            return;
        }
        row.set("subtaskstatus", entity.getSubTaskStatus() == null ? null : entity.getSubTaskStatus().code);
        row.set("startdate", entity.getStartDate());
        row.set("enddate", entity.getEndDate());
        row.set("refreshtime", entity.getRefreshTime());
        row.set("totalattfile", entity.getTotalAttFile());
        row.set("runattfile", entity.getRunAttFile());
        row.set("succeedattfile", entity.getSucceedAttFile());
        row.set("failedattfile", entity.getFailedAttFile());
        row.set("notrunattfile", entity.getNotRunAttFile());
        row.set("totalattperson", entity.getTotalAttPerson());
        row.set("runattperson", entity.getRunAttPerson());
        row.set("succeedattperson", entity.getSucceedAttPerson());
        row.set("failedattperson", entity.getFailedAttPerson());
        row.set("notrunattperson", entity.getNotRunAttPerson());
        Store.save(row);
    }

    /** The details of a task, of one sub-task unless subTaskId is 0, passing the filter if any. */
    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(String category, long mainTaskId,
                                                                                       long subTaskId, QFilter filter) {
        QFilter taskFilter = new QFilter("taskid", "=", mainTaskId);
        if (subTaskId != 0L) {
            taskFilter.and(new QFilter("subtaskid", "=", subTaskId));
        }
        List<WTCCalTaskDetailEntity> out = new ArrayList<>();
        for (DynamicObject row : Store.query(WTCDistributeTaskHelper.detailEntity(category), taskFilter, filter)) {
            WTCCalTaskDetailEntity detail = new WTCCalTaskDetailEntity();
            detail.setId(row.getLong("id"));
            detail.setTaskId(row.getLong("taskid"));
            detail.setSubTaskId(row.getLong("subtaskid"));
            detail.setAttFileId(row.getLong("attfile.id"));
            detail.setAttFileBoId(row.getLong("attfileboid"));
            detail.setAttPersonId(row.getLong("attperson.id"));
            detail.setOrgId(row.getLong("org.id"));
            detail.setTaskDetailState(WTCTaskDetailStatus.of(row.getString("taskdetailstate")));
            detail.setExInfo(row.getString("exinfo"));
            detail.setRealCalStartDate(row.getDate("realcalstartdate"));
            detail.setRealCalEndDate(row.getDate("realcalenddate"));
            out.add(detail);
        }
        return out;
    }

    /** Writes the outcome of each detail to its row (found by sub-task and attendance file). */
    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<? extends WTCCalTaskDetailEntity> details, String category) {
        for (WTCCalTaskDetailEntity detail : details) {
            for (DynamicObject row : Store.query(WTCDistributeTaskHelper.detailEntity(category),
                    new QFilter("subtaskid", "=", detail.getSubTaskId()), new QFilter("attfile", "=", detail.getAttFileId()))) {
                row.set("taskdetailstate", detail.getTaskDetailState() == null ? null : detail.getTaskDetailState().code);
                row.set("exinfo", detail.getExInfo());
                row.set("realcalstartdate", detail.getRealCalStartDate());
                row.set("realcalenddate", detail.getRealCalEndDate());
                Store.save(row);
            }
        }
    }

    /** Counts the files and persons of a sub-task's details by their state. */
    public static void sumAttPersonCalSubTask(List<? extends WTCCalTaskDetailEntity> details, WTCCalSubTaskEntity subTask) {
        Set<Long> files = new HashSet<>();
        Set<Long> persons = new HashSet<>();
        Set<Long> okFiles = new HashSet<>();
        Set<Long> okPersons = new HashSet<>();
        Set<Long> failFiles = new HashSet<>();
        Set<Long> failPersons = new HashSet<>();
        for (WTCCalTaskDetailEntity detail : details) {
            files.add(detail.getAttFileId());
            persons.add(detail.getAttPersonId());
            if (detail.getTaskDetailState() == WTCTaskDetailStatus.SUCCESS) {
                okFiles.add(detail.getAttFileId());
                okPersons.add(detail.getAttPersonId());
            } else if (detail.getTaskDetailState() == WTCTaskDetailStatus.FAIL) {
                failFiles.add(detail.getAttFileId());
                failPersons.add(detail.getAttPersonId());
            }
        }
        subTask.setTotalAttFile(files.size());
        subTask.setSucceedAttFile(okFiles.size());
        subTask.setFailedAttFile(failFiles.size());
        subTask.setRunAttFile(okFiles.size() + failFiles.size());
        subTask.setNotRunAttFile(files.size() - okFiles.size() - failFiles.size());
        subTask.setTotalAttPerson(persons.size());
        subTask.setSucceedAttPerson(okPersons.size());
        subTask.setFailedAttPerson(failPersons.size());
        subTask.setRunAttPerson(okPersons.size() + failPersons.size());
        subTask.setNotRunAttPerson(persons.size() - okPersons.size() - failPersons.size());
    }

    /** The business outcome of a task from its state and counts. */
    public static WTCTaskBusinessStatusEnum getWTCTaskBusinessStatusEnumByTaskId(String category, long taskId) {
        DynamicObject row = Store.load(WTCDistributeTaskHelper.taskEntity(category), taskId);
        String status = row == null ? null : row.getString("taskstatus");
        if (status == null) {
            return WTCTaskBusinessStatusEnum.NOTEXECUTE;
        }
        if (WTCTaskStatus.RUNNING.getCode().equals(status) || WTCTaskStatus.TERMINATING.getCode().equals(status)) {
            return WTCTaskBusinessStatusEnum.RUNNING;
        }
        int success = row.getInt("succeedattfile");
        if (success == 0) {
            return row.getInt("failedattfile") == 0 ? WTCTaskBusinessStatusEnum.NOTEXECUTE : WTCTaskBusinessStatusEnum.ERROR;
        }
        return success == row.getInt("totalattfile") ? WTCTaskBusinessStatusEnum.SUCCESS : WTCTaskBusinessStatusEnum.HALF;
    }

    /** The files of a task's details as a new task's detail maps (business id, version, person, organisation). */
    public static List<java.util.Map<String, Object>> batchTaskDetailByTaskIdToMap(String category, Long taskId) {
        List<java.util.Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : Store.query(WTCDistributeTaskHelper.detailEntity(category), new QFilter("taskid", "=", taskId))) {
            java.util.Map<String, Object> file = new java.util.HashMap<>(8);
            file.put("attFileBoId", row.getLong("attfileboid"));
            file.put("attFile", row.getLong("attfile.id"));
            file.put("attPerson", row.getLong("attperson.id"));
            file.put("org", row.getLong("org.id"));
            out.add(file);
        }
        return out;
    }

    /** The sub-tasks of a task, passing the filter if any. */
    public static List<WTCCalSubTaskEntity> batchLoadSubTaskByTaskId(String category, long taskId, QFilter filter) {
        List<WTCCalSubTaskEntity> out = new ArrayList<>();
        for (DynamicObject row : Store.query(WTCDistributeTaskHelper.subTaskEntity(category), new QFilter("taskid", "=", taskId), filter)) {
            WTCCalSubTaskEntity entity = loadSubTaskById(category, row.getLong("id"));
            entity.setStartDate(row.getDate("startdate"));
            entity.setEndDate(row.getDate("enddate"));
            out.add(entity);
        }
        return out;
    }

    /** Writes the state and outcome of each detail to its row (found by id). */
    public static void batchUpdateTaskDetailById(List<? extends WTCCalTaskDetailEntity> details, String category) {
        for (WTCCalTaskDetailEntity detail : details) {
            DynamicObject row = Store.load(WTCDistributeTaskHelper.detailEntity(category), detail.getId());
            if (row != null) {
                row.set("taskdetailstate", detail.getTaskDetailState() == null ? null : detail.getTaskDetailState().code);
                row.set("exinfo", detail.getExInfo());
                Store.save(row);
            }
        }
    }

    /** The detail rows of a category with those ids. */
    public static DynamicObject[] batchLoadTaskDetailDynByPK(String category, Object[] pks) {
        return Store.query(WTCDistributeTaskHelper.detailEntity(category), new QFilter("id", "in", java.util.Arrays.asList(pks)))
                .toArray(new DynamicObject[0]);
    }

    /** One detail of a category by its id. */
    public static WTCCalTaskDetailEntity loadWTCCalTaskDetailEntity(String category, Long detailId) {
        DynamicObject row = Store.load(WTCDistributeTaskHelper.detailEntity(category), detailId);
        return batchLoadTaskDetailByTaskIdAndSubTaskId(category, row.getLong("taskid"), 0L, new QFilter("id", "=", detailId)).get(0);
    }

    /** The detail rows of a task (of one sub-task unless 0), passing the filter if any, in the order given if any. */
    public static List<DynamicObject> batchLoadTaskDetailDyn(String category, String properties, long taskId, long subTaskId,
                                                             QFilter filter, String orderBy) {
        QFilter taskFilter = new QFilter("taskid", "=", taskId);
        if (subTaskId != 0L) {
            taskFilter.and(new QFilter("subtaskid", "=", subTaskId));
        }
        List<DynamicObject> rows = Store.query(WTCDistributeTaskHelper.detailEntity(category), taskFilter, filter);
        standin.Rows.sort(rows, orderBy);
        return rows;
    }
}
