/*
 * Tests the lock, unlock, freeze and unfreeze settlement forms, which create a settle task and
 * change each file's state row. The seed method builds one org, a November 2026 period and, for
 * each date passed in, one file with its person period, state row and total row. The open method
 * passes a quoted settle type and the org. The pickPeriod method picks a period through the
 * toolbar's list and then sets settle mode "1". The tests then read back lockto and the frozen
 * dates, the settle records and the forms shown.
 */
package kd.wtc.wtte.formplugin.web.settle;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Store;

/** The settlement forms submit a settle task that changes the files' attendance states. */
class SettleFormsTest {

    /**
     * The offset is above the int range, so every seeded id needs a long.
     */
    static final long BIG = 9_000_000_000_000L;

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
    }

    /** Org, period 2026-11 and files 1..n (bo id BIG + n, version BIG + 10 + n, admin org BIG + 150 + n), calculated to the given days. */
    static void seed(Date... accountTo) {
        // Ids per file n: person BIG+70+n, admin org BIG+150+n, person period BIG+600+n, state row
        // BIG+800+n and total BIG+900+n. For n = 2, the bo id is BIG+2, the version BIG+12 and the
        // admin org BIG+152.
        DynamicObject org = save("bos_org", "id", BIG + 100, "name", "HQ");
        DynamicObject period = save("wtp_attperiodentry", "id", BIG + 501, "name", "2026-11",
                "begindate", Date.valueOf("2026-11-01"), "enddate", Date.valueOf("2026-11-30"));
        DynamicObject tag = save("wtbd_attendtag", "id", BIG + 300, "attendstatus", "1");
        for (int n = 1; n <= accountTo.length; n++) {
            DynamicObject file = save("wtp_attfilebase", "id", BIG + 10 + n, "boid", BIG + n, "usablestatus", "0",
                    "iscurrentversion", true, "atttag", tag, "org", org, "attperson", save("hrpi_person", "id", BIG + 70 + n),
                    "affiliateadminorg", save("haos_adminorghr", "id", BIG + 150 + n),
                    "startdate", Date.valueOf("2026-01-01"), "enddate", Date.valueOf("2999-12-31"));
            // The person period covers all of November for the file's bo id and its version row.
            save("wtp_perattperiod", "id", BIG + 600 + n, "fileboid", BIG + n, "attfile", file, "attperiod", period,
                    "perattbegindate", Date.valueOf("2026-11-01"), "perattenddate", Date.valueOf("2026-11-30"),
                    "firstnotstorage", true);
            // The nth date passed in becomes file n's accountto; the lock tests expect lockto to
            // equal it.
            save("wtp_attstateinfo", "id", BIG + 800 + n, "fileboid", BIG + n, "accountto", accountTo[n - 1]);
            // The total row refers to its person period by the id written as a string.
            save("wtctd_atttotalbase", "id", BIG + 900 + n, "perattperiod", String.valueOf(BIG + 600 + n));
        }
    }

    static AbstractFormView open(String form, String settleType) {
        Map<String, Object> params = new HashMap<>();
        // Like the confirm page, the settle type is passed as a quoted JSON string.
        params.put("settletype", "\"" + settleType + "\"");
        params.put("org", BIG + 100);
        return Host.open(form, params);
    }

    static void pickPeriod(AbstractFormView view) {
        pickPeriod(view, BIG + 501);
    }

    static void pickPeriod(AbstractFormView view, long period) {
        view.itemClick("periodtoolbarap", "newentry_period");
        // The period list is the view opened last. Its selection is returned to the form and the
        // list is closed before the mode is set.
        ListView list = (ListView) view.getOpenedViews().get(view.getOpenedViews().size() - 1);
        list.selectRows(period);
        list.returnDataToParent(list.getSelectedRows());
        list.close();
        // Mode "1" is the one the period-based tests use; the organisation test sets "2" itself.
        view.getModel().setValue("settlemode", "1");
    }

    static Date lockTo(int n) {
        // Takes the first state row of bo id BIG+n; lockto is null if that file was never locked.
        return (Date) Store.query("wtp_attstateinfo", new QFilter("fileboid", "=", BIG + n)).get(0).get("lockto");
    }

    @Test
    void lockByPeriodLocksEachFileUpToItsCalculatedDay() {
        // File 1 is calculated to Nov 30 and file 2 to Nov 15, so each lockto must follow its own
        // date.
        seed(Date.valueOf("2026-11-30"), Date.valueOf("2026-11-15"));
        AbstractFormView view = open("wtte_settlelock", "LOCK");
        pickPeriod(view);

        assertTrue(view.invokeOperation("lock").isSuccess());

        assertEquals(Date.valueOf("2026-11-30"), lockTo(1));
        assertEquals(Date.valueOf("2026-11-15"), lockTo(2));
        // After the lock the settle record has status "E", and the last form shown is the result
        // info page.
        assertEquals("E", Store.query("wtte_settle").get(0).getString("settlestatus"));
        assertEquals("wtte_settleresultinfo", view.getShownForms().get(view.getShownForms().size() - 1).getFormId());
    }

    @Test
    void lockByOrganisationLocksOnlyThatOrganisationsFiles() {
        seed(Date.valueOf("2026-11-30"), Date.valueOf("2026-11-30"));
        AbstractFormView view = open("wtte_settlelock", "LOCK");
        // Mode "2" with byorg set picks admin orgs rather than a period list.
        view.getModel().setValue("settlemode", "2");
        view.getModel().setValue("byorg", true);
        view.itemClick("orgtoolbarap", "newentry_org");
        ListView orgs = (ListView) view.getOpenedViews().get(view.getOpenedViews().size() - 1);
        // BIG+152 is file 2's admin org, so only file 2 gets a lockto and file 1's stays null.
        orgs.selectRows(BIG + 152);
        orgs.returnDataToParent(orgs.getSelectedRows());
        orgs.close();
        // Here the period is set straight through the settleperiod F7.
        view.pickF7("settleperiod", BIG + 501, -1);

        assertTrue(view.invokeOperation("lock").isSuccess());

        assertNull(lockTo(1));
        assertEquals(Date.valueOf("2026-11-30"), lockTo(2));
    }

    /**
     * With the base app's freeze switch on, the settlement list freezes the files (file 2's range of September
     * doesn't adjoin November); freezing December then extends each range; the frozen-info link shows the range; the
     * settlement form unfreezes.
     */
    @Test
    void freezeFromTheSettleListSetsEachFileRangeAndAnUnfreezeClearsIt() {
        seed(Date.valueOf("2026-11-30"), Date.valueOf("2026-11-15"));
        // This reuses the id BIG+802 of file 2's state row, adding a September frozen range to it.
        save("wtp_attstateinfo", "id", BIG + 802, "fileboid", BIG + 2, "accountto", Date.valueOf("2026-11-15"),
                "frozenstartdate", Date.valueOf("2026-09-01"), "frozenenddate", Date.valueOf("2026-09-30"));
        DynamicObject december = save("wtp_attperiodentry", "id", BIG + 502, "name", "2026-12",
                "begindate", Date.valueOf("2026-12-01"), "enddate", Date.valueOf("2026-12-31"));
        for (int n = 1; n <= 2; n++) {
            // The December person periods are saved without ids.
            save("wtp_perattperiod", "fileboid", BIG + n, "attfile", Store.load("wtp_attfilebase", BIG + 10 + n),
                    "attperiod", december, "perattbegindate", Date.valueOf("2026-12-01"), "perattenddate", Date.valueOf("2026-12-31"));
        }
        // The inner save returns the console row, which becomes paramid. With isfrozenopen true
        // for the org, the list offers freezing.
        save("bas_sysparameter", "paramid", save("bas_sysparaconsole", "formid", "wtbs_sysparam"), "orgid", BIG + 100,
                "data", "{\"isfrozenopen\":true}");
        ListView list = (ListView) Host.open("wtte_settle");
        // The test expects no visibility to be set for the freeze button.
        assertNull(list.getVisibleStates().get("button_frozen"));
        list.invokeOperation("frozen");
        AbstractFormView form = list.getOpenedViews().get(list.getOpenedViews().size() - 1);
        pickPeriod(form);

        assertTrue(form.invokeOperation("frozen").isSuccess());

        for (int n = 1; n <= 2; n++) {
            DynamicObject state = Store.query("wtp_attstateinfo", new QFilter("fileboid", "=", BIG + n)).get(0);
            assertEquals(Date.valueOf("2026-11-01"), state.get("frozenstartdate"));
            assertEquals(Date.valueOf("2026-11-30"), state.get("frozenenddate"));
        }
        list.invokeOperation("frozen");
        form = list.getOpenedViews().get(list.getOpenedViews().size() - 1);
        pickPeriod(form, BIG + 502);
        // Freezing December keeps each start at Nov 1 and moves the end to Dec 31.
        assertTrue(form.invokeOperation("frozen").isSuccess());
        for (int n = 1; n <= 2; n++) {
            DynamicObject state = Store.query("wtp_attstateinfo", new QFilter("fileboid", "=", BIG + n)).get(0);
            assertEquals(Date.valueOf("2026-11-01"), state.get("frozenstartdate"));
            assertEquals(Date.valueOf("2026-12-31"), state.get("frozenenddate"));
        }
        ListView info = (ListView) Host.open("wtte_settleinfo");
        info.selectRows(info.getRows().get(0).getPkValue());
        // The link on the first row shows a form whose start and end dates are passed as
        // yyyy-MM-dd strings.
        info.hyperLinkClick("frozenstatus", 0);
        assertEquals("2026-11-01", info.getShownForms().get(0).getCustomParams().get("startdate"));
        assertEquals("2026-12-31", info.getShownForms().get(0).getCustomParams().get("enddate"));
        AbstractFormView unfreeze = open("wtte_settlefrozen", "UNFROZEN");
        pickPeriod(unfreeze);
        // Unfreezing with the November period clears file 1's frozen start date.
        unfreeze.invokeOperation("unfrozen");
        assertNull(Store.query("wtp_attstateinfo", new QFilter("fileboid", "=", BIG + 1)).get(0).get("frozenstartdate"));
    }

    @Test
    void settleTypeShowsOnlyItsButtonAndNeedsAPeriod() {
        seed(Date.valueOf("2026-11-30"));
        AbstractFormView view = open("wtte_settlelock", "UNLOCK");
        // No period is picked, so the unlock must fail with a tip.
        view.getModel().setValue("settlemode", "1");

        assertFalse(view.invokeOperation("unlock").isSuccess());

        assertTrue(view.getMessages().contains("tip: 请选择结算期间。"));
        // On an UNLOCK form the lock button is hidden while the unlock button keeps no set state,
        // and no settle record is stored.
        assertFalse(view.getVisibleStates().get("button_lock"));
        assertNull(view.getVisibleStates().get("button_unlock"));
        assertTrue(Store.query("wtte_settle").isEmpty());
    }
}
