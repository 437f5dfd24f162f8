// Stand-in for the wtbs app's task framework: saves a task with its sub-tasks and details in the store and runs it in-process.
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import standin.Host;
import standin.Store;

public class WTCDistributeTaskHelper {

    private static final Log LOG = LogFactory.getLog(WTCDistributeTaskHelper.class);
    /** Files per sub-task. */
    private static final int SHARD_SIZE = 200;
    /** Running sub-task id -> its category. */
    private static final Map<Long, String> RUNNING = new ConcurrentHashMap<>();

    public static String taskEntity(String category) {
        return category + "task";
    }

    public static String subTaskEntity(String category) {
        return category + "subtask";
    }

    public static String detailEntity(String category) {
        return category + "taskdetail";
    }

    /**
     * Saves the main task (id = the request's task id), its details (one a file, state not run) and its
     * sub-tasks (one a shard of files); returns the dispatch of each sub-task, without the details.
     */
    public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd request) {
        String category = request.getCategory();
        DynamicObject task = Store.newObject(taskEntity(category));
        task.set("id", request.getTaskId());
        task.set("taskid", request.getTaskId());
        task.set("category", category);
        task.set("version", request.getVersion());
        task.set("desc", request.getDesc());
        task.set("source", request.getSource());
        task.set("creator", request.getCreatorId());
        task.set("startdate", request.getStartDate());
        task.set("enddate", request.getEndDate());
        task.set("calstartdate", request.getStartDate());
        task.set("calenddate", request.getEndDate());
        task.set("createtime", new Date());
        task.set("totalattfile", request.getDetail().size());
        Store.save(task);
        List<WTCTaskDispatchRequest> dispatches = new ArrayList<>();
        List<Map<String, Object>> detail = request.getDetail();
        for (int from = 0; from < detail.size(); from += SHARD_SIZE) {
            DynamicObject subTask = Store.newObject(subTaskEntity(category));
            subTask.set("taskid", request.getTaskId());
            List<Map<String, Object>> shard = detail.subList(from, Math.min(detail.size(), from + SHARD_SIZE));
            subTask.set("totalattfile", shard.size());
            Store.save(subTask);
            for (Map<String, Object> file : shard) {
                DynamicObject row = Store.newObject(detailEntity(category));
                row.set("taskid", request.getTaskId());
                row.set("subtaskid", subTask.getPkValue());
                file.forEach((key, value) -> setDetailField(row, key, value));
                row.set("taskdetailstate", WTCTaskDetailStatus.NOT_ACCOUNT.code);
                Store.save(row);
            }
            dispatches.add(new WTCTaskDispatchRequest(category, request.getTaskId(), (Long) subTask.getPkValue(),
                    request.getParams()));
        }
        request.setDetail(Collections.emptyList());
        return dispatches;
    }

    /**
     * A field of a detail row from a file's authorisation fields (HRAuthUtil) under its lower-case name; attFile,
     * attPerson and org become references (wtp_attfilebase, hrpi_person, bos_org), so that attfile.boid reads through.
     */
    private static void setDetailField(DynamicObject row, String key, Object value) {
        String entity = "attFile".equals(key) ? "wtp_attfilebase" : "attPerson".equals(key) ? "hrpi_person"
                : "org".equals(key) ? "bos_org" : null;
        if (entity != null && value != null && !(value instanceof DynamicObject)) {
            DynamicObject ref = Store.newObject(entity);
            ref.set("id", value);
            value = ref;
        }
        row.set(key.toLowerCase(java.util.Locale.ROOT), value);
    }

    /**
     * Shows the progress of a task form (or of the parameters its category's processor builds one from): the task
     * is built and run to its end, and the progress form closes. A task refused by its processor doesn't run: its
     * error and warning (JSON) go to the caller's page cache as errMsg and warnMsg, with the taskId.
     */
    public static void showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String category, Object taskForm) {
        FormShowParameter progress = new FormShowParameter();
        progress.setFormId("wtbs_taskprogress");
        progress.setCaption(caption);
        progress.setCloseCallBack(closeCallBack);
        view.showForm(progress);
        long taskId = run(category, taskForm, view);
        if (closeCallBack != null && closeCallBack.getPlugin() instanceof IFormPlugin) {
            ((IFormPlugin) closeCallBack.getPlugin()).closedCallBack(
                    new ClosedCallBackEvent(view, closeCallBack.getActionId(), taskId == 0L ? null : taskId));
        }
    }

    /** Runs task forms in the background: each is built and run to its end. */
    public static void batchRunTaskBackground(IFormView view, String category, List<Object> taskForms) {
        for (Object taskForm : taskForms) {
            run(category, taskForm, view);
        }
    }

    /** Asks a running task to stop: its sub-tasks not yet run are told so. */
    public static void terminateTask(long taskId, String category) {
        MainTaskLifeCycleCallBack callBack = callBack(category);
        if (callBack != null) {
            callBack.onAcceptTerminating(taskId, category);
        } else {
            setTaskStatus(category, taskId, WTCTaskStatus.TERMINATING);
        }
    }

    /** The task centre: a job for each task run whose form names a click class, newest last. */
    private static final List<kd.bos.schedule.form.JobFormInfo> TASK_CENTRE = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The user clicks the newest task in the task centre: its click class (a MyTaskClick) handles it on the main
     * view; gives whether the task is cleared from the centre.
     */
    public static boolean clickLastTask(IFormView mainView) {
        kd.bos.schedule.form.JobFormInfo job = TASK_CENTRE.get(TASK_CENTRE.size() - 1);
        kd.bos.schedule.form.sample.MyTaskClick click =
                (kd.bos.schedule.form.sample.MyTaskClick) Host.newInstance((String) job.getParams().get("clickClassName"));
        click.init(mainView, job);
        kd.bos.schedule.form.event.ClickEventArgs args = new kd.bos.schedule.form.event.ClickEventArgs();
        click.click(args);
        if (args.isClearTask()) {
            TASK_CENTRE.remove(job);
        }
        return args.isClearTask();
    }

    static long run(String category, Object taskForm, IFormView view) {
        TaskFormProcessorService processor = (TaskFormProcessorService) Host.newRegistered("taskcategory." + category + ".processor");
        if (processor == null) {
            throw new IllegalArgumentException("no task category " + category + " registered");
        }
        processor.beforeGenTaskForm(taskForm);
        WTCTaskForm form = processor.genTaskForm(taskForm);
        processor.afterGenTaskForm(form);
        long taskId = form.getTaskRequest().getTaskId();
        if (form.getClickClassName() != null) {
            kd.bos.schedule.form.JobFormInfo job = new kd.bos.schedule.form.JobFormInfo();
            job.getParams().put("wtcTaskId", taskId);
            job.getParams().put("category", category);
            job.getParams().put("clickClassName", form.getClickClassName());
            TASK_CENTRE.add(job);
        }
        if (view != null) {
            view.getPageCache().put("taskId", String.valueOf(taskId));
            view.getPageCache().put("warnMsg", form.getWarnMsg());
            view.getPageCache().put("errMsg", form.getErrMsg());
        }
        if (form.getErrMsg() != null && !form.getErrMsg().isEmpty()) {
            LOG.info("task " + taskId + " of " + category + " refused: " + form.getErrMsg());
            return taskId;
        }
        runDispatched(category, taskId, form.getSubTaskDispatchRequestList());
        return taskId;
    }

    /** Boots a main task, runs its dispatched sub-tasks and ends it with the state its details give. */
    static void runDispatched(String category, long taskId, List<WTCTaskDispatchRequest> dispatches) {
        MainTaskLifeCycleCallBack callBack = callBack(category);
        if (callBack != null) {
            callBack.onMainTaskBootSuccess(new MainTask(taskId, category));
        } else {
            setTaskStatus(category, taskId, WTCTaskStatus.RUNNING);
        }
        for (WTCTaskDispatchRequest dispatch : dispatches) {
            runSubTask(category, dispatch);
        }
        WTCTaskStatus end = endStatus(category, taskId);
        if (callBack != null) {
            callBack.onMainTaskEnd(taskId, category, end, new ArrayList<>());
        } else {
            setTaskStatus(category, taskId, end);
        }
    }

    /** The schedule job that runs a saved main task's sub-tasks (ScheduleServiceHelper.dispatch runs it). */
    public static kd.bos.schedule.api.JobInfo getMainTaskExecutorJobInfo(WTCTaskRequestStd request, List<WTCTaskDispatchRequest> dispatches) {
        kd.bos.schedule.api.JobInfo job = new kd.bos.schedule.api.JobInfo();
        job.setTaskClassname(MainTaskExecutor.class.getName());
        job.getParams().put("category", request.getCategory());
        job.getParams().put("taskId", request.getTaskId());
        job.getParams().put("dispatches", dispatches);
        return job;
    }

    /** The main task executor job: runs the dispatched sub-tasks of its task. */
    public static class MainTaskExecutor extends kd.bos.schedule.executor.AbstractTask {
        @Override
        @SuppressWarnings("unchecked")
        public void execute(RequestContext context, Map<String, Object> params) {
            runDispatched((String) params.get("category"), (Long) params.get("taskId"),
                    (List<WTCTaskDispatchRequest>) params.get("dispatches"));
        }
    }

    private static void runSubTask(String category, WTCTaskDispatchRequest dispatch) {
        WTCShardingAbleTask executor = (WTCShardingAbleTask) Host.newRegistered("taskcategory." + category + ".executor");
        Map<String, Object> job = new HashMap<>();
        job.put("mainTaskId", dispatch.getMainTaskId());
        job.put("taskId", dispatch.getSubTaskId());
        job.put("category", category);
        job.put("params", dispatch.getParams());
        RUNNING.put(dispatch.getSubTaskId(), category);
        try {
            executor.execute(RequestContext.get(), job);
        } catch (RuntimeException e) {
            LOG.warn("sub-task " + dispatch.getSubTaskId() + " of " + category + " failed", e);
        } finally {
            RUNNING.remove(dispatch.getSubTaskId());
        }
    }

    /** Counts the details of a task into it and gives the state it ends in. */
    private static WTCTaskStatus endStatus(String category, long taskId) {
        int success = 0;
        int fail = 0;
        int notRun = 0;
        for (DynamicObject row : Store.query(detailEntity(category), new QFilter("taskid", "=", taskId))) {
            String state = row.getString("taskdetailstate");
            if (WTCTaskDetailStatus.SUCCESS.code.equals(state)) {
                success++;
            } else if (WTCTaskDetailStatus.FAIL.code.equals(state)) {
                fail++;
            } else {
                notRun++;
            }
        }
        DynamicObject task = Store.load(taskEntity(category), taskId);
        task.set("succeedattfile", success);
        task.set("failedattfile", fail);
        task.set("notrunattfile", notRun);
        task.set("runattfile", success + fail);
        task.set("totalattfile", success + fail + notRun);
        task.set("endtime", new Date());
        Store.save(task);
        if (WTCTaskStatus.TERMINATING.getCode().equals(task.getString("taskstatus"))) {
            return WTCTaskStatus.TERMINATED;
        }
        if (success > 0 && fail == 0 && notRun == 0) {
            return WTCTaskStatus.ALL_FINISHED;
        }
        return success == 0 ? WTCTaskStatus.ALL_ERROR : WTCTaskStatus.PARTIALLY_FINISHED;
    }

    private static MainTaskLifeCycleCallBack callBack(String category) {
        return (MainTaskLifeCycleCallBack) Host.newRegistered("taskcategory." + category + ".callback");
    }

    private static void setTaskStatus(String category, long taskId, WTCTaskStatus status) {
        DynamicObject task = Store.load(taskEntity(category), taskId);
        if (task != null) {
            task.set("taskstatus", status.getCode());
            Store.save(task);
        }
    }

    /** Keeps the progress a running sub-task reports on its row. */
    public static void reportProgress(long subTaskId, int progress) {
        String category = RUNNING.get(subTaskId);
        DynamicObject subTask = category == null ? null : Store.load(subTaskEntity(category), subTaskId);
        if (subTask != null) {
            subTask.set("progress", progress);
            Store.save(subTask);
        }
    }

    /** Whether the main task of a running sub-task was asked to stop. */
    public static boolean isStopping(long subTaskId) {
        String category = RUNNING.get(subTaskId);
        if (category == null) {
            return false;
        }
        DynamicObject subTask = Store.load(subTaskEntity(category), subTaskId);
        DynamicObject task = subTask == null ? null : Store.load(taskEntity(category), subTask.getLong("taskid"));
        return task != null && WTCTaskStatus.TERMINATING.getCode().equals(task.getString("taskstatus"));
    }
}
