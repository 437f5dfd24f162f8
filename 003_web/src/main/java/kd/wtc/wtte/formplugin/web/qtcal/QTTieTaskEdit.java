/*
 * Backs the view page of a calculation task. Before the page opens it sets the title from the
 * task's version, and after data binding it rebuilds the entryentity grid with one row per
 * sub-task, sorted by start date with missing dates first.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public class QTTieTaskEdit extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        // The page must be opened with a primary key whose string form parses as a long, because
        // it is used as the task id.
        Object pkId = ((BaseShowParameter)evt.getFormShowParameter()).getPkId();


        WTCTaskRepository tieTaskRepository = WTCTaskInstanceHelper.getRepository("wtte_qttie");
        WTCTaskEntity task = tieTaskRepository.loadTaskByTaskId(Long.parseLong(pkId.toString()),WTCTaskRepository.NO_CUSTOM_CONDITION);
         parameter.setCaption(
             ResManager.loadKDString("查看核算任务-%s", "TieTaskEdit_0", "wtc-wtte-formplugin", new Object[] {task.getVersion()}));
    }

    @Override
    public void afterBindData(EventObject env) {
        super.afterBindData(env);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long taskId = dataEntity.getLong("taskid");
        List<WTCCalSubTaskEntity> subTaskList =
            WTCTaskServiceHelper.batchLoadSubTaskByTaskId("wtte_qttie", taskId, null);
        // Sorting with compareDateNullAble puts start dates of null, 3 Jan and 1 Jan into the
        // order null, 1 Jan, 3 Jan.
        subTaskList.sort((st1, st2) -> compareDateNullAble(st1.getStartDate(), st2.getStartDate()));
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("subtask");
        for (WTCCalSubTaskEntity subTask : subTaskList) {
            tableValueSetter.addRow(new Object[] {subTask.getId()});
        }
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Existing rows are deleted first, so binding again does not append duplicates; the new
        // rows are created between beginInit and endInit, and then the grid is refreshed.
        model.deleteEntryData("entryentity");
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 为空日期排在最前面
     */
    public static int compareDateNullAble(Date date1, Date date2) {
        // Two nulls compare equal, a null sorts before any date, and otherwise natural Date order
        // applies, so the comparator stays consistent for List.sort.
        if (date1 == null && date2 == null) {
            return 0;
        }
        if (date1 == null) {
            return -1;
        }

        if (date2 == null) {
            return 1;
        }
        return date1.compareTo(date2);
    }
}
