/*
 * Tests the settle list, the settle view page, the last-task click helper, the frozen info page,
 * the settled info list and the settled file detail. Each test starts from a cleared store with
 * user 1 logged in at org BIG+100. The finishedSettle method seeds user 1 named admin, a task of
 * two files with one succeeded and one failed, and settle S-1 with status "E" pointing at that
 * task. The task click test reuses SettleFormsTest's seed, open and pickPeriod to run a real lock
 * first.
 */
package kd.wtc.wtte.formplugin.web.settle;

import static kd.wtc.wtte.formplugin.web.settle.SettleFormsTest.BIG;
import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.container.TabPage;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import standin.Host;
import standin.Store;

/** Settle list, settle view, task click, frozen info. */
class SettleViewsTest {

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, BIG + 100);
    }

    /** A finished lock task: one file settled, one failed. */
    static void finishedSettle(String taskStatus) {
        save("bos_user", "id", 1L, "name", "admin");
        // The counts are the numbers the view shows, for example the failed count of 1 on the fail
        // tab.
        save("wtte_settletask", "id", BIG + 710, "taskstatus", taskStatus, "totalattfile", 2, "runattfile", 2,
                "succeedattfile", 1, "failedattfile", 1, "failedattperson", 1);
        save("wtte_settle", "id", BIG + 700, "number", "S-1", "settletype", "5", "settlemode", "1", "settlestatus", "E",
                "creator", 1L, "task", BIG + 710);
    }

    @Test
    void listRefusesToStopAnEndedTaskAndLinksToItsView() {
        finishedSettle("E");
        ListView list = (ListView) Host.open("wtte_settle");
        list.selectRows(BIG + 700);

        // A task with status "E" can't be stopped; the refusal leaves its status at "E".
        assertFalse(list.invokeOperation("stop").isSuccess());
        // The number link opens the settle view as the list's first opened view.
        list.hyperLinkClick("number", 0);

        assertTrue(list.getMessages().contains("error: 只能终止任务状态为运行中的任务。"));
        assertEquals("E", Store.load("wtte_settletask", BIG + 710).getString("taskstatus"));
        AbstractFormView view = list.getOpenedViews().get(0);
        assertEquals("wtte_viewsettle", view.getFormNumber());
        assertEquals("失败（1）", ((TabPage) view.getControl("failaccounttab")).getText().toString());
    }

    @Test
    void viewTabListsItsTaskDetailsOfItsStateAndReRunsOnlyFailedFilesTheUserMaySee() {
        finishedSettle("E");
        // Details 720 and 721 belong to task BIG+710 with states "1" and "2"; detail 722 has state
        // "2" but belongs to another task.
        save("wtte_settletaskdetail", "id", BIG + 720, "taskid", BIG + 710, "taskdetailstate", "1");
        save("wtte_settletaskdetail", "id", BIG + 721, "taskid", BIG + 710, "taskdetailstate", "2");
        save("wtte_settletaskdetail", "id", BIG + 722, "taskid", BIG + 711, "taskdetailstate", "2");
        Map<String, Object> params = new HashMap<>();
        params.put("taskid", BIG + 710);
        params.put("settleId", BIG + 700);
        params.put("tabap", "accounttab");
        AbstractFormView view = Host.open("wtte_viewsettle", params);
        // The fail tab keeps only details of this task with state "2", so 721 is its single row.
        view.selectTab("tabap", "failaccounttab");

        // The user has no permission on the failed files, so the re-run reports an error and no
        // second settle record is stored.
        view.invokeOperation("calall");

        ListView fails = (ListView) view.getOpenedViews().get(0);
        assertEquals(1, fails.getRows().size());
        assertEquals(BIG + 721, fails.getRows().get(0).getLong("id"));

        assertTrue(view.getMessages().contains("error: 您的数据权限发生了变化，结算失败的人员均无权限。"));
        assertEquals(1, Store.query("wtte_settle").size());
    }

    @Test
    void taskClickOpensTheViewOfAnEndedSettleOnly() {
        SettleFormsTest.seed(Date.valueOf("2026-11-30"));
        AbstractFormView form = SettleFormsTest.open("wtte_settlelock", "LOCK");
        SettleFormsTest.pickPeriod(form);
        // The lock stores a task. Its status is then forced to "A" and later to "D" to test the
        // click helper.
        form.invokeOperation("lock");
        Store.query("wtte_settletask").forEach(task -> {
            task.set("taskstatus", "A");
            Store.save(task);
        });

        // With status "A" the click returns false; with "D" it returns true and shows the settle
        // view.
        assertFalse(WTCDistributeTaskHelper.clickLastTask(form));
        Store.query("wtte_settletask").forEach(task -> {
            task.set("taskstatus", "D");
            Store.save(task);
        });
        assertTrue(WTCDistributeTaskHelper.clickLastTask(form));
        assertEquals("wtte_viewsettle", form.getShownForms().get(form.getShownForms().size() - 1).getFormId());
    }

    @Test
    void frozenInfoShowsItsRangeAndWho() {
        Map<String, Object> params = new HashMap<>();
        params.put("startdate", "2026-11-01");
        params.put("enddate", "2026-11-30");
        params.put("frozenname", "admin");
        AbstractFormView view = Host.open("wtte_frozeninfo", params);

        // Labels take their text from the params; frozentime isn't passed, so its text is the
        // string "null".
        assertEquals("2026-11-01", view.getControlMetadata().get("startdate").get("text"));
        assertEquals("admin", view.getControlMetadata().get("frozenname").get("text"));
        assertEquals("null", view.getControlMetadata().get("frozentime").get("text"));
    }

    @Test
    void settledInfoListLinksFrozenStatusToTheFileRangeOnlyWhenFrozen() {
        save("bos_user", "id", 1L, "name", "admin");
        DynamicObject tag = save("wtbd_attendtag", "id", BIG + 300, "attendstatus", "1");
        // The period's master has loop type "month", and the list shows that on each row.
        DynamicObject period = save("wtp_attperiodentry", "id", BIG + 501, "masterid", save("wtp_attperiod", "id", BIG + 400, "looptype", "month"));
        for (int n = 1; n <= 2; n++) {
            DynamicObject file = save("wtp_attfilebase", "id", BIG + 10 + n, "boid", BIG + n, "atttag", tag);
            // Only file 2 has frozen status "1" and a state row, with a range of Nov 1 to 10.
            save("wtte_settleinfo", "id", BIG + 900 + n, "attfile", file, "attperiod", period, "frozenstatus", n == 2 ? "1" : "0",
                    "frozenuser", 1L);
        }
        save("wtp_attstateinfo", "id", BIG + 802, "fileboid", BIG + 2, "frozenstartdate", Date.valueOf("2026-11-01"),
                "frozenenddate", Date.valueOf("2026-11-10"));
        ListView list = (ListView) Host.open("wtte_settleinfo");
        assertEquals("month", list.getRows().get(0).getString("looptype"));

        list.selectRows(BIG + 901);
        // The link on the unfrozen row shows nothing; on row 1 it shows a form with that file's
        // end date and the freezing user's name "admin".
        list.hyperLinkClick("frozenstatus", 0);
        assertTrue(list.getShownForms().isEmpty());
        list.selectRows(BIG + 902);
        list.hyperLinkClick("frozenstatus", 1);

        Map<String, Object> shown = list.getShownForms().get(0).getCustomParams();
        assertEquals("2026-11-10", shown.get("enddate"));
        assertEquals("admin", shown.get("frozenname"));
    }

    @Test
    void settledFileDetailShowsItsStateAndStopsAtTheFirstFile() {
        DynamicObject file = save("wtp_attfilebase", "id", BIG + 11, "boid", BIG + 1, "usablestatus", "0",
                "attperson", save("hrpi_person", "id", BIG + 71, "name", "Li Lei"));
        DynamicObject detail = save("wtte_settletaskdetail", "id", BIG + 720, "attfile", file);
        save("wtte_settletaskdetail", "id", BIG + 721, "attfile", file);
        // The state record and the history of detail 720 fill the lockto and year fields of the
        // view.
        save("wtte_attstaterecord", "id", BIG + 730, "taskdetail", detail, "lockto", Date.valueOf("2026-11-30"));
        save("wtte_settleinfohis", "id", BIG + 740, "taskdetail", detail, "attperiod", save("wtp_attperiodentry", "id", BIG + 501,
                "ascriptionyear", "2026", "ascriptionmonth", "11"));
        Map<String, Object> params = new HashMap<>();
        params.put("attfileBoId", BIG + 1);
        // The open row 720 is the first in rowIds, so stepping to the previous person fails with
        // an error, and the view keeps row 720's values.
        params.put("rowId", BIG + 720);
        params.put("rowIds", java.util.Arrays.asList(BIG + 720, BIG + 721));
        AbstractFormView view = Host.open("wtte_settledetailview", params);

        view.itemClick("preperson", "preperson");

        assertEquals(Date.valueOf("2026-11-30"), view.getModel().getValue("lockto"));
        assertEquals("2026", view.getModel().getEntryEntity("entryentity").get(0).getString("ownyear"));
        assertTrue(view.getMessages().contains("error: 已经是第一个人员。"));
    }
}
