/*
 * Drives the attendance calculation forms through Host on a store seeded per test. It covers the
 * new-calculation form's checks, picking and licence refusal, the task view's caption and subtask
 * order, and the incremental log's retry count shown plus one. It also covers the not-calculated
 * bills page's filter and tabs, and the task detail list's showtype filter, export and link to a
 * person's detail. Helpers file(), calculateForm() and detailList() do the seeding and opening,
 * and detailList() must follow a Store.clear() when called again.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.AbstractFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import standin.Host;
import standin.Store;

/** New calculation task, task view, incremental calculation log, bills not calculated. */
class CalculationFormsTest {

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
    }

    /**
     * Each call saves a new tag with attendstatus 1 and a person named "P" plus the boid. It also
     * saves a usable file valid from the epoch to Long.MAX_VALUE/2 ms. It returns the file, whose
     * primary key is what the form takes as an id.
     */
    private static DynamicObject file(long boid) {
        DynamicObject tag = save("wtp_atttag", "attendstatus", "1");
        DynamicObject person = save("wtp_attperson", "name", "P" + boid);
        return save("wtp_attfilebase", "boid", boid, "attperson", person, "atttag", tag, "bsed", new Date(0L),
                "bsled", new Date(Long.MAX_VALUE / 2), "usablestatus", "0");
    }

    /**
     * Passes the given file keys as the ids parameter; with no arguments the list is empty, so no
     * persons are preselected.
     */
    private static AbstractFormView calculateForm(Object... fileIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", Arrays.asList(fileIds));
        return Host.open("wtte_attcalculate", params);
    }

    @Test
    void newCalculationOfChosenFilesRunsToTheLicenceRefusal() {
        Object a = file(1001L).getPkValue();
        Object b = file(1002L).getPkValue();
        AbstractFormView view = calculateForm(a, b);
        // An end date is set because the form refuses to calculate without one, as the next test
        // shows.
        view.getModel().setValue("enddate", new Date());
        view.invokeOperation("calculate");
        assertEquals(Collections.singletonList("error: 未获得许可，无法使用该功能。"), view.getMessages());
        // After the refusal neither a result nor a task is saved.
        assertTrue(Store.query("wtte_calresult").isEmpty());
        assertTrue(Store.query("wtte_tietask").isEmpty());
    }

    @Test
    void calculationNeedsPersonsAnEndDateAndAUsableCondition() {
        // Across the two calculate calls the form reports, in this order, the missing end date,
        // that neither the batch condition nor the picked persons select anyone, and that
        // condition 1 is incomplete. The condition JSON carries only an index, which is why it is
        // incomplete.
        AbstractFormView view = calculateForm();
        view.invokeOperation("add");
        view.invokeOperation("calculate");
        ((TargetCondition) view.getControl("targetconditionap")).setValue("{\"conditionList\":[{\"index\":\"1\"}]}");
        view.invokeOperation("calculate");
        assertEquals(Arrays.asList("error: 未填写“核算结束日期”，请先填写。",
                "error: “批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                "error: 条件1未填写完整。"), view.getMessages());
    }

    @Test
    void pickedFilesJoinTheChosenAndDeletedOnesLeave() {
        Object a = file(1001L).getPkValue();
        Object b = file(1002L).getPkValue();
        AbstractFormView view = calculateForm(a);
        view.getModel().setValue("enddate", new Date());
        view.invokeOperation("add");
        // File a is preselected through ids and file b is picked through F7 at row index -1; the
        // last shown person list must receive both.
        view.pickF7("attfile", Collections.singletonList(b), -1);
        ListShowParameter persons = (ListShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals(Arrays.asList(a, b), sorted(persons.getCustomParam("id")));

        // With no row selected, delete only gives a tip.
        view.invokeOperation("delete");
        assertEquals("tip: 请先选择一行数据", view.getMessages().get(0));
    }

    /**
     * Turns each id into a long through Number and sorts, so the check ignores both numeric type
     * and order.
     */
    private static List<Long> sorted(Object ids) {
        return ((List<?>) ids).stream().map(id -> ((Number) id).longValue()).sorted().collect(Collectors.toList());
    }

    @Test
    void taskViewTitlesTheVersionAndListsSubTasksByStart() {
        // Task 7001 has subtasks 72 starting at 2000 ms, 71 at 1000 ms and 73 with no start; 81
        // belongs to another task. The view is expected to list 73, 71, 72: the one without a
        // start first, then ascending start, with 81 left out.
        save("wtte_tietask", "id", 7001L, "version", "V-7");
        save("wtte_calresult", "id", 7001L, "taskid", 7001L);
        save("wtte_tiesubtask", "id", 72L, "taskid", 7001L, "startdate", new Date(2000L));
        save("wtte_tiesubtask", "id", 71L, "taskid", 7001L, "startdate", new Date(1000L));
        save("wtte_tiesubtask", "id", 73L, "taskid", 7001L);
        save("wtte_tiesubtask", "id", 81L, "taskid", 8001L);
        AbstractFormView view = Host.open("wtte_tietaskview", Collections.emptyMap(), 7001L);
        assertEquals("查看核算任务-V-7", view.getFormShowParameter().getCaption());
        assertEquals(Arrays.asList(73L, 71L, 72L), view.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getLong("subtask")).collect(Collectors.toList()));
    }

    @Test
    void incrementalLogShowsRetriesPlusOneAndFiltersOnTheStoredCount() {
        // A stores retrynum 2 and B stores none; the list shows 3 and 1 as BigDecimal, one more
        // than the stored count.
        Object a = save("wtte_billincrcalc", "billno", "A", "retrynum", 2L).getPkValue();
        Object b = save("wtte_billincrcalc", "billno", "B").getPkValue();
        ListView list = (ListView) Host.open("wtte_billincrcalc");
        assertEquals(Arrays.asList(new BigDecimal(3), BigDecimal.ONE),
                list.getRows().stream().map(r -> r.get("retrynum")).collect(Collectors.toList()));

        // the user searches the count shown (a whole number, as the start types it)
        list.search(Collections.singletonMap("retrynum", new ArrayList<>(Collections.singletonList(3L))));
        assertEquals(Collections.singletonList("A"), list.getRows().stream().map(r -> r.getString("billno")).collect(Collectors.toList()));

        // The edit form's retrynumv shows the same plus-one count, as an integer.
        assertEquals(3, Host.open("wtte_billincrcalcedit", Collections.emptyMap(), a).getModel().getValue("retrynumv"));
        assertEquals(1, Host.open("wtte_billincrcalcedit", Collections.emptyMap(), b).getModel().getValue("retrynumv"));
    }

    @Test
    void notCalculatedBillsListTheBillsOfTheFilterOncePerTab() {
        // Bills: L1 audited at 5000 ms, L2 without an audit date, L3 audited at 1000 ms, L4 in org
        // 2, and overtime O1 for person 6. The filter passes audit date 2000, org 1 and person 5,
        // so L1 and L2 remain. L3 is audited before 2000, L4 is in another org, and O1's person is
        // not in the set.
        save("wtte_leaveapply_ex", "billno", "L1", "org", 1L, "vacapersonid", 5L, "auditdate", new Date(5000L));
        save("wtte_leaveapply_ex", "billno", "L2", "org", 1L, "vacapersonid", 5L);
        save("wtte_leaveapply_ex", "billno", "L3", "org", 1L, "vacapersonid", 5L, "auditdate", new Date(1000L));
        save("wtte_leaveapply_ex", "billno", "L4", "org", 2L, "vacapersonid", 5L);
        save("wtte_overtimeapply_ex", "billno", "O1", "org", 1L, "attperson", 6L);
        Map<String, Object> params = new HashMap<>();
        params.put("billfilter", "{\"auditDate\":2000,\"orgSet\":[1],\"attPersonSet\":[5]}");
        AbstractFormView view = Host.open("wtte_notevabill", params);
        view.selectTab("tabbillap", "tabotbillap");
        view.selectTab("tabbillap", "tabvacationap");
        // The overtime tab is selected first, yet the vacation list is the first opened view, and
        // reselecting it adds no third view.
        assertEquals(2, view.getOpenedViews().size());
        assertEquals(Arrays.asList("L1", "L2"), ((ListView) view.getOpenedViews().get(0)).getRows().stream()
                .map(r -> r.getString("billno")).collect(Collectors.toList()));
        assertTrue(((ListView) view.getOpenedViews().get(1)).getRows().isEmpty());

        // Closing the embedded vacation list also closes the page that holds it.
        view.getOpenedViews().get(0).close();
        assertTrue(view.isClosed());
    }

    /**
     * Seeds one person E1 with file 1001 usable (status 0) and file 1002 discarded (status -1).
     * Task 7 gets details with tiestatus 1, 2 and 3 for files 1001, 1002 and 1003, and task 8 gets
     * one detail. It then opens the detail list for task 7 with the given showtype.
     */
    private static ListView detailList(String showType) {
        DynamicObject person = save("wtp_attperson", "name", "Li", "number", "E1");
        save("wtp_attfilebase", "boid", 1001L, "usablestatus", "0", "attperson", person);
        save("wtp_attfilebase", "boid", 1002L, "usablestatus", "-1", "attperson", person);
        save("wtte_tietaskdetail", "taskid", 7L, "attfileboid", 1001L, "attperson", person, "tiestatus", "1");
        save("wtte_tietaskdetail", "taskid", 7L, "attfileboid", 1002L, "attperson", person, "tiestatus", "2");
        save("wtte_tietaskdetail", "taskid", 7L, "attfileboid", 1003L, "attperson", person, "tiestatus", "3");
        save("wtte_tietaskdetail", "taskid", 8L, "attfileboid", 1001L, "attperson", person, "tiestatus", "1");
        Map<String, Object> params = new HashMap<>();
        params.put("taskid", 7L);
        params.put("showtype", showType);
        return (ListView) Host.open("wtte_tietaskdetail", params);
    }

    private static List<String> statuses(ListView list) {
        return list.getRows().stream().map(r -> r.getString("tiestatus")).collect(Collectors.toList());
    }

    @Test
    void detailListShowsATasksDetailsByOutcomeAndExportsThemWithTheLinkColumnHidden() throws Exception {
        // showtype 4 shows statuses 1 and 2 of task 7 only, leaving out status 3 and task 8.
        ListView run = detailList("4");
        assertEquals(Arrays.asList("1", "2"), statuses(run));
        java.io.File file = run.exportFile();
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(file)) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.getSheetAt(0);
            // The exported sheet hides column 0, which holds the link. Row 0 holds the field keys.
            // Rows 1 and 2 hold the two details, 3 physical rows in all.
            assertTrue(sheet.isColumnHidden(0));
            assertEquals("tiestatus", sheet.getRow(0).getCell(1).toString());
            assertEquals("Li", sheet.getRow(2).getCell(2).toString());
            assertEquals(3, sheet.getPhysicalNumberOfRows());
        }
        // Showtypes 1, 2 and 3 each show only their own status; the store is cleared each time
        // because detailList seeds again.
        for (String[] shown : new String[][]{{"1", "1"}, {"2", "2"}, {"3", "3"}}) {
            Store.clear();
            assertEquals(Collections.singletonList(shown[1]), statuses(detailList(shown[0])));
        }
    }

    @Test
    void detailLinkOpensTheUsableFilesDetailOrRefusesADiscardedFile() {
        ListView list = detailList("4");
        // Row 1 belongs to file 1002, whose usablestatus -1 gives the discarded-file error.
        list.hyperLinkClick("operate", 1);
        assertEquals(Collections.singletonList("error: 考勤档案已废弃，无法操作。"), list.getMessages());
        list.hyperLinkClick("operate", 0);
        kd.bos.form.FormShowParameter detail = list.getShownForms().get(0);
        assertEquals("wtte_evadetails", detail.getFormId());
        assertEquals(1001L, ((Number) detail.getCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID")).longValue());
        // The detail page id is the list page id plus "_caldetail_" plus the file boid.
        assertEquals(list.getPageId() + "_caldetail_1001", detail.getPageId());
    }
}
