/*
 * Checks the views around a quota tie task through the host: the calculation detail with its tabs,
 * the overview, the task-click handler, the task view, the task-detail list and the evaluation
 * details. Seed saves task 7001 with status E and fixed counts (3 total, 2 run, 1 succeeded, 1
 * failed, 1 not run), two subtasks, two task details for boids 1001 and 1002, file 101 for boid
 * 1001 only, and a calculation row linking the task to plan 502 and quota type 301. The tab titles
 * and labels are expected to show these counts, and the recalculation actions follow the same
 * creator and licence rules as the lists.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Label;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Calculation detail, overview, task click, evaluation details, detail list, task view: a quota task seeded as the task framework keeps it. */
class QuotaTaskViewsTest {

    /**
     * All seeded task and line dates use 2026-03-02.
     */
    private static final Date DAY = kd.wtc.wtbs.common.util.WTCDateUtils.str2Date("2026-03-02", "yyyy-MM-dd");

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(7L, 1L);
        DynamicObject task = save("wtte_qttietask", "id", 7001L, "taskid", 7001L, "version", "V1", "creator", 7L,
                "taskstatus", "E", "calstartdate", DAY, "calenddate", DAY, "totalattfile", 3, "runattfile", 2, "succeedattfile", 1, "failedattfile", 1, "notrunattfile", 1);
        // Subtask 7101 starts at 2000 ms and 7102 at 1000 ms after the epoch, so 7102 sorts first
        // by start date.
        save("wtte_qttiesubtask", "id", 7101L, "taskid", 7001L, "startdate", new Date(2000));
        save("wtte_qttiesubtask", "id", 7102L, "taskid", 7001L, "startdate", new Date(1000));
        // Detail 7201 has tie status "1" and 7202 has "2"; the failure tab lists only 7202.
        save("wtte_qttietaskdetail", "id", 7201L, "taskid", 7001L, "subtaskid", 7101L, "attfileboid", 1001L, "tiestatus", "1");
        save("wtte_qttietaskdetail", "id", 7202L, "taskid", 7001L, "subtaskid", 7101L, "attfileboid", 1002L, "tiestatus", "2");
        save("wtp_attfilebase", "id", 101L, "boid", 1001L, "usablestatus", "0", "name", "Li", "attperson", 9001L);
        DynamicObject plan = save("wtp_accountplan", "id", 502L, "accountmode", "C");
        DynamicObject result = save("wtte_qtcalculate", "id", 7001L, "taskid", task, "planid", plan, "begindate", new Date());
        // The task's quota types come from this multi-base entry; the evaluation test expects type
        // 301.
        result.getDynamicObjectCollection("dyqttype").addNew().set("fbasedataid", save("wtp_qttype", "id", 301L));
        new HRBaseServiceHelper("wtte_qtcalculate").saveOne(result);
    }

    private static AbstractFormView openDetail() {
        // Opens the detail for task 7001 with account mode C.
        return Host.open("wtte_qtcaldetail", Map.of("taskid", 7001L, "accountmode", "C"));
    }

    @Test
    void detailCountsTabsListsDetailsAndRecalculatesOnlyOwnTasksUpToTheLicence() {
        AbstractFormView view = openDetail();
        List<String> texts = ((Tab) view.getControl("tabap")).getItems().stream()
                .map(page -> ((TabPage) page).getText().getLocaleValue()).collect(Collectors.toList());
        // Tab titles carry the seeded run, succeeded, failed and not-run counts.
        assertEquals(List.of("执行档案数（2）", "成功（1）", "失败（1）", "未执行档案数（1）"), texts);
        // The task's number shows the version V1.
        assertEquals("V1", view.getModel().getDataEntity().getString("taskid.number"));
        // beginyear is hidden for account mode C.
        assertEquals(Boolean.FALSE, view.getVisibleStates().get("beginyear"));
        view.selectTab("tabap", "failaccounttab");
        FormShowParameter list = view.getShownForms().get(0);
        // The failure tab opens the detail list with showtype "2".
        assertEquals("2", list.getCustomParam("showtype"));

        // calselect with nothing selected reports that no person is chosen; calall reaches the
        // licence refusal for the creator and is refused for user 8.
        view.invokeOperation("calselect");
        view.invokeOperation("calall");
        Host.login(8L, 1L);
        view.invokeOperation("calall");
        assertEquals(List.of("error: 未选择核算人员。", "error: 未获得许可，无法使用该功能。",
                "error: 只能重算自己创建的定额核算。"), view.getMessages());
    }

    @Test
    void overviewShowsCountsAndOpensTheDetailInItsParent() {
        AbstractFormView parent = Host.open("wtte_qtaddcal");
        FormShowParameter overview = new FormShowParameter();
        overview.setFormId("wtte_qtcaloverview");
        overview.setCustomParam("taskid", 7001L);
        parent.showForm(overview);
        // The overview is the view opened last from the parent.
        AbstractFormView view = parent.getOpenedViews().get(parent.getOpenedViews().size() - 1);
        // runnum shows the task's run count of 2.
        assertEquals("2", ((Label) view.getControl("runnum")).getText());
        view.click("viewdetail");
        // The detail link closes the overview and shows the calculation detail from the parent.
        assertTrue(view.isClosed());
        assertEquals("wtte_qtcaldetail", parent.getShownForms().get(parent.getShownForms().size() - 1).getFormId());
    }

    @Test
    void taskClickOpensTheOverviewOnlyOfAnEndedTask() {
        AbstractFormView main = Host.open("wtte_qtaddcal");
        JobFormInfo job = new JobFormInfo();
        job.getParams().put("wtcTaskId", 7001L);
        job.getParams().put("category", "wtte_qttie");
        QTCalTaskClick click = new QTCalTaskClick();
        click.init(main, job);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        // Task 7001 has ended (status E), so the click clears the task entry and shows the
        // overview.
        assertTrue(args.isClearTask());
        assertEquals("wtte_qtcaloverview", main.getShownForms().get(main.getShownForms().size() - 1).getFormId());

        // Saving status A again makes the same task count as running, and the click then leaves it
        // in place.
        save("wtte_qttietask", "id", 7001L, "taskstatus", "A");
        ClickEventArgs running = new ClickEventArgs();
        click.click(running);
        assertEquals(false, running.isClearTask());
    }

    @Test
    void taskViewListsSubTasksByStartDate() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("wtte_qttietaskview");
        parameter.setPkId(7001L);
        AbstractFormView view = Host.open(parameter, null);
        // The caption is built from the task's version.
        assertEquals("查看核算任务-V1", parameter.getCaption());
        // Subtasks are listed by ascending start date, 7102 at 1000 ms before 7101 at 2000 ms.
        assertEquals(List.of(7102L, 7101L), view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.get("subtask")).collect(Collectors.toList()));
    }

    @Test
    void taskViewOfATaskRunInProcessListsItsSubTask() {
        save("wtp_accountplan", "id", 502L, "accounttype", "C", "accountmode", "C", "isdefault", true);
        save("wtp_qttype", "id", 301L, "number", "QT01", "gentype", "A", "status", "C", "enable", "1", "useorg", 1L);
        save("wtp_attfilebase", "id", 101L, "boid", 1001L, "usablestatus", "1", "bsed", DAY,
                "bsled", kd.wtc.wtbs.common.util.WTCDateUtils.str2Date("2999-12-31", "yyyy-MM-dd"));
        // Runs the timing task on the seeded default plan, active type and usable file.
        Host.runTask("QtTieTimingTask", new java.util.HashMap<>());
        // The row after the seeded task is taken as the task this run created, and its subtask as
        // the one after the two seeded subtasks.
        Object taskId = Store.query("wtte_qttietask").get(1).getPkValue();
        AbstractFormView view = Host.open("wtte_qttietaskview", Map.of(), taskId);
        assertEquals(List.of(Store.query("wtte_qttiesubtask").get(2).getPkValue()), view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.get("subtask")).collect(Collectors.toList()));
    }

    @Test
    void detailListShowsTheTabsDetailsGivesTheSelectionToRecalculateAndOpensAPermittedFile() {
        AbstractFormView detail = openDetail();
        detail.selectTab("tabap", "failaccounttab");
        kd.bos.mvc.list.ListView list = (kd.bos.mvc.list.ListView) detail.getOpenedViews().get(0);
        // Only detail 7202, with tie status "2", is on the failure tab.
        assertEquals(List.of(7202L), list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // Clicking the row selects it, so calselect gets past the selection check to the licence
        // refusal.
        list.rowClick(7202L);
        detail.invokeOperation("calselect");
        assertEquals(List.of("error: 未获得许可，无法使用该功能。"), detail.getMessages());

        kd.bos.mvc.list.ListView all = (kd.bos.mvc.list.ListView) Host.open("wtte_qttietaskdetail", Map.of("taskid", 7001L, "showtype", "4"));
        // Row 1 is refused as outside the user's file range, and row 0 for boid 1001 opens the
        // evaluation details limited to that boid.
        all.hyperLinkClick("operate", 1);
        all.hyperLinkClick("operate", 0);
        assertEquals(List.of("error: 当前查看的考勤档案对象不在你的权限范围内，请重新打开页面查看。"), all.getMessages());
        FormShowParameter eva = all.getShownForms().get(0);
        assertEquals("wtte_qtevadetails", eva.getFormId());
        assertEquals("[1001]", eva.getCustomParam("CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST").toString());
    }

    @Test
    void evaluationDetailsOfAFileShowTheBillsOnItsLinesOfTheTasksQuotaTypes() {
        save("wtp_qtlinedetail", "id", 9101L, "attfilebo", 1001L, "qttype", 301L, "busstatus", "0", "genstartdate", DAY, "genenddate", DAY,
                "ownvalue", java.math.BigDecimal.ONE);
        save("wtp_qtdealrecord", "id", 9201L, "linedetail", 9101L, "billid", 88L, "billno", "LA-1", "startdate", DAY, "enddate", DAY,
                "value", java.math.BigDecimal.ONE);
        kd.bos.mvc.list.ListView all = (kd.bos.mvc.list.ListView) Host.open("wtte_qttietaskdetail", Map.of("taskid", 7001L, "showtype", "4"));
        all.hyperLinkClick("operate", 0);
        AbstractFormView eva = all.getOpenedViews().get(0);
        // The bill on the file's line is listed, and the sum entry shows the task's quota type
        // 301.
        assertEquals("LA-1", eva.getModel().getEntryEntity("effectbillentry").get(0).getString("ebnumber"));
        assertEquals(301L, eva.getModel().getEntryEntity("qtsumentry").get(0).getLong("qttype"));
    }
}
