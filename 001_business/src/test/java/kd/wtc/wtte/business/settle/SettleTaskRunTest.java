/*
 * Builds settle tasks through SettleFormService from a settle row and a set of file version ids,
 * then dispatches them with WTCDistributeTaskHelper.batchRunTaskBackground. It checks the state
 * info, settle info, task details and settle status left afterwards. file seeds one file with its
 * November 2026 period, its state info and, optionally, totals. settle makes the settle row with
 * the given type. The tests pass 5 and 6 to lock and unlock, 3 and 4 to seal and unseal, and 1 to
 * freeze, as their names say.
 */
package kd.wtc.wtte.business.settle;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import standin.Host;
import standin.Store;

/** A settle task built from its form, dispatched by the host, run per sub-task and closed by its call-back. */
class SettleTaskRunTest {

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
    }

    /** A file (version id = bo id + 10) with one period of November 2026, calculated to the given day. */
    static void file(long boId, Date accountTo, boolean withTotals, DynamicObject period) {
        // Each file is a current version with an attendance tag of status "1", usable status "0"
        // and a range running to 2999.
        DynamicObject tag = save("wtbd_attendtag", "attendstatus", "1");
        DynamicObject file = save("wtp_attfilebase", "id", boId + 10, "boid", boId, "usablestatus", "0", "atttag", tag,
                "iscurrentversion", true, "startdate", Date.valueOf("2026-01-01"), "enddate", Date.valueOf("2999-12-31"),
                "attperson", save("hrpi_person", "name", "P" + boId), "org", save("bos_org", "name", "HQ"));
        DynamicObject perPeriod = save("wtp_perattperiod", "fileboid", boId, "attfile", file, "attperiod", period,
                "perattbegindate", Date.valueOf("2026-11-01"), "perattenddate", Date.valueOf("2026-11-30"),
                "firstnotstorage", true);
        save("wtp_attstateinfo", "fileboid", boId, "accountto", accountTo);
        if (withTotals) {
            // The total points at the per-period row by its id as a string. In the lock test the
            // file without one is not locked.
            save("wtctd_atttotalbase", "perattperiod", perPeriod.getPkValue().toString());
        }
    }

    /**
     * Reads the first bos_org, so at least one file must be seeded first. Every settle row carries
     * the same number, status B and a fresh task id from Store.newId().
     */
    static DynamicObject settle(String settleType, DynamicObject period) {
        return save("wtte_settle", "number", "SETTLE-1", "org", Store.query("bos_org").get(0), "settletype", settleType,
                "settlemode", "1", "task", Store.newId(), "settlestatus", "B", "settleperiod", period);
    }

    /**
     * Turns the settle row and version ids into one task request and form, and hands that single
     * form to the background run. Tests call it once per operation, in order.
     */
    static void run(DynamicObject settleDy, Set<Long> fileVids) {
        SettleFormService service = SettleFormService.getInstance();
        WTCDistributeTaskHelper.batchRunTaskBackground(null, "wtte_settle", Collections.singletonList(
                service.genSettleWTCTaskForm(service.getSettleTaskReqVoBySettleDy(fileVids, settleDy, "test", null),
                        "settle", null, true, true, null)));
    }

    @Test
    void lockRunLocksCalculatedFilesAndClosesTheTask() {
        DynamicObject period = save("wtp_attperiodentry", "name", "2026-11", "begindate", Date.valueOf("2026-11-01"),
                "enddate", Date.valueOf("2026-11-30"));
        file(1L, Date.valueOf("2026-11-30"), true, period);
        file(2L, Date.valueOf("2026-11-30"), false, period);
        DynamicObject settleDy = settle("5", period);

        // Both files are calculated to 30 November, but only file 1 has totals. So file 1 alone is
        // locked to that day, file 2's detail ends in state 2, and the settle closes at E.
        run(settleDy, Set.of(11L, 12L));

        assertEquals(Date.valueOf("2026-11-30"), Store.query("wtp_attstateinfo", new QFilter("fileboid", "=", 1L)).get(0).getDate("lockto"));
        assertNull(Store.query("wtp_attstateinfo", new QFilter("fileboid", "=", 2L)).get(0).getDate("lockto"));
        assertEquals("1", Store.query("wtte_settleinfo").get(0).getString("lockstatus"));
        DynamicObject failed = Store.query("wtte_settletaskdetail", new QFilter("attfileboid", "=", 2L)).get(0);
        assertEquals("2", failed.getString("taskdetailstate"));
        assertEquals("E", Store.load("wtte_settle", settleDy.getPkValue()).getString("settlestatus"));
    }

    static java.util.Date stateOf(long boId, String field) {
        return Store.query("wtp_attstateinfo", new QFilter("fileboid", "=", boId)).get(0).getDate(field);
    }

    @Test
    void unlockAfterLockMovesTheLockBeforeThePeriodAndKeepsTheHistory() {
        DynamicObject period = save("wtp_attperiodentry", "name", "2026-11", "begindate", Date.valueOf("2026-11-01"),
                "enddate", Date.valueOf("2026-11-30"));
        file(1L, Date.valueOf("2026-11-30"), true, period);
        // Lock then unlock moves lockto to 31 October, the day before the period. Each run adds
        // one row to settle info history and to state records, two of each in all.
        run(settle("5", period), Set.of(11L));
        run(settle("6", period), Set.of(11L));

        assertEquals(Date.valueOf("2026-10-31"), stateOf(1L, "lockto"));
        assertEquals("2", Store.query("wtte_settleinfo").get(0).getString("lockstatus"));
        assertEquals(2, Store.query("wtte_settleinfohis").size());
        assertEquals(2, Store.query("wtte_attstaterecord").size());
    }

    @Test
    void sealSealsOnlyFullyCalculatedFilesAndLocksThem() {
        DynamicObject period = save("wtp_attperiodentry", "name", "2026-11", "begindate", Date.valueOf("2026-11-01"),
                "enddate", Date.valueOf("2026-11-30"));
        file(1L, Date.valueOf("2026-11-30"), true, period);
        // File 2 is calculated only to 20 November, so sealing it is refused with a message naming
        // that date. Only file 1 gets storageto and lockto at 30 November.
        file(2L, Date.valueOf("2026-11-20"), true, period);
        run(settle("3", period), Set.of(11L, 12L));

        assertEquals(Date.valueOf("2026-11-30"), stateOf(1L, "storageto"));
        assertEquals(Date.valueOf("2026-11-30"), stateOf(1L, "lockto"));
        assertNull(stateOf(2L, "storageto"));
        DynamicObject failed = Store.query("wtte_settletaskdetail", new QFilter("attfileboid", "=", 2L)).get(0);
        assertEquals("未核算日期不允许封存，已核算至2026-11-20。", failed.getString("exinfo"));
    }

    @Test
    void unsealAfterSealReopensThePeriod() {
        DynamicObject period = save("wtp_attperiodentry", "name", "2026-11", "begindate", Date.valueOf("2026-11-01"),
                "enddate", Date.valueOf("2026-11-30"));
        file(1L, Date.valueOf("2026-11-30"), true, period);
        run(settle("3", period), Set.of(11L));
        // Once sealed, the per-period row is marked laststorage. Unsealing then moves storageto to
        // 31 October and sets storagestatus to 0.
        assertEquals(true, Store.query("wtp_perattperiod").get(0).getBoolean("laststorage"));

        run(settle("4", period), Set.of(11L));

        assertEquals(Date.valueOf("2026-10-31"), stateOf(1L, "storageto"));
        assertEquals("0", Store.query("wtte_settleinfo").get(0).getString("storagestatus"));
    }

    @Test
    void freezeAgainIsRefusedAndKeepsTheRange() {
        DynamicObject period = save("wtp_attperiodentry", "name", "2026-11", "begindate", Date.valueOf("2026-11-01"),
                "enddate", Date.valueOf("2026-11-30"));
        // The file is calculated only to 15 November and has no totals, yet the freeze sets
        // frozenenddate to the period end, 30 November.
        file(1L, Date.valueOf("2026-11-15"), false, period);
        run(settle("1", period), Set.of(11L));
        run(settle("1", period), Set.of(11L));

        assertEquals(Date.valueOf("2026-11-30"), stateOf(1L, "frozenenddate"));
        // The second detail row belongs to the second freeze, which is refused with state 2 and
        // its message. The range stays as the first run set it.
        DynamicObject again = Store.query("wtte_settletaskdetail").get(1);
        assertEquals("2", again.getString("taskdetailstate"));
        assertEquals("此期间已冻结，不允许重复操作。", again.getString("exinfo"));
    }
}
