/*
 * Tests the timed calculation tasks against an in-memory store. Each test saves attendance files
 * and account plans, runs a named task through Host.runTask, then reads back the calresult, task,
 * subtask and task detail records from Store. The step before each test clears the store and logs
 * in again, so records from one test never reach another. Dates are compared through the day
 * helper, which builds every expected Date at local midnight.
 */
package kd.wtc.wtte.business;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.lang.WTCException;
import standin.Host;
import standin.Store;

/** Timed calculation tasks: the files they take, the dates they cover, and the licence refusal that ends them. */
class TieTimingTasksTest {

    /**
     * Every test starts from an empty store with the same login and one default account plan of
     * type A; the generator test adds a second plan with id 900.
     */
    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
        save("wtp_accountplan", "accounttype", "A", "isdefault", Boolean.TRUE);
    }

    /**
     * Uses start of day in the system zone, so expected dates equal stored begin dates only when
     * both were built by this helper.
     */
    private static Date day(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The id names one file version and boid groups the versions of one person; the linked person
     * record gets id boid + 5000, so boid 1001 gives 6001.
     */
    private static void file(long id, long boid, LocalDate from, LocalDate to) {
        save("wtp_attfilebase", "id", id, "boid", boid, "attperson", save("wtp_attperson", "id", boid + 5000),
                "bsed", day(from), "bsled", day(to));
    }

    /**
     * Sorting makes the assertions independent of the order in which details were written.
     */
    private static List<Object> detailFiles() {
        return Store.query("wtte_tietaskdetail").stream().map(d -> d.getLong("attfile")).sorted().collect(Collectors.toList());
    }

    @Test
    void dailyTaskTakesFilesInEffectYesterdayAndEndsAtTheLicenceRefusal() {
        LocalDate today = LocalDate.now();
        // With yesterday as the covered day, file 11 ended a day too early and file 14 starts a
        // day too late, leaving only files 12 and 13.
        file(11L, 1001L, today.minusYears(1), today.minusDays(2));
        file(13L, 1001L, today.minusDays(1), today.plusYears(1));
        file(12L, 1002L, today.minusYears(1), today.plusYears(1));
        file(14L, 1003L, today, today.plusYears(1));

        Host.runTask("TieTimingTask", new HashMap<>());

        DynamicObject result = Store.query("wtte_calresult").get(0);
        assertEquals(day(today.minusDays(1)), result.getDate("begindate"));
        assertEquals(Arrays.asList(12L, 13L), detailFiles());
        DynamicObject task = Store.load("wtte_tietask", result.getLong("taskid"));
        assertEquals("未获得许可，无法使用该功能。", task.getString("errcause"));
        assertEquals("D", task.getString("taskstatus"));
        // Expects both taken files counted as not run in the first subtask.
        assertEquals(2, Store.query("wtte_tiesubtask").get(0).getInt("notrunattfile"));
    }

    @Test
    void monthTasksCoverThePreviousAndTheCurrentMonth() {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        file(12L, 1002L, first.minusYears(1), first.plusYears(1));
        // The list is compared in run order, so the previous month's begin date must come first.
        Host.runTask("TieTimingPreMonthTask", new HashMap<>());
        Host.runTask("TieTimingCurrentMonthTask", new HashMap<>());
        List<Date> begins = Store.query("wtte_calresult").stream().map(r -> r.getDate("begindate")).collect(Collectors.toList());
        assertEquals(Arrays.asList(day(first.minusMonths(1)), day(first)), begins);
    }

    @Test
    void generatorCalculatesTheAskedFilesNewestVersionsOnlyWhenTheRequestIsComplete() {
        // Person 1001 has two versions split at July 1, so only file 13 covers November 2026.
        file(11L, 1001L, LocalDate.of(2026, 1, 1), LocalDate.of(2026, 6, 30));
        file(13L, 1001L, LocalDate.of(2026, 7, 1), LocalDate.of(2999, 1, 1));
        file(12L, 1002L, LocalDate.of(2026, 1, 1), LocalDate.of(2999, 1, 1));
        Map<String, Object> params = new HashMap<>();
        params.put("attFileBoIds", "[1001]");
        params.put("startdate", "2026-11-30");
        params.put("enddate", "2026-11-01");
        // The start date falls after the end date, so the run is refused.
        assertThrows(WTCException.class, () -> Host.runTask("TieTaskGenerator", params));
        params.put("startdate", "2026-11-01");
        // With the dates in order, the missing planId causes the refusal, and no result may exist
        // after either failure.
        assertEquals("“{核算方案BOID}”未填写，请填写后重试。",
                assertThrows(WTCException.class, () -> Host.runTask("TieTaskGenerator", params)).getCause().getMessage());
        assertTrue(Store.query("wtte_calresult").isEmpty());

        save("wtp_accountplan", "id", 900L, "accounttype", "A");
        // The plan is passed as a JSON object, and its id 900 must reach the result's planid.
        params.put("planId", "{\"id\":900}");
        Host.runTask("TieTaskGenerator", params);
        assertEquals(1, Store.query("wtte_calresult").size());
        assertEquals(900L, Store.query("wtte_calresult").get(0).getLong("planid"));
        assertEquals(Arrays.asList(13L), detailFiles());
    }
}
