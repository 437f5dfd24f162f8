/*
 * Runs the quota timed tasks through Host against a Store that seed() refills before each test,
 * then checks what the tasks persist. Each run is expected to save one wtte_qttietask record whose
 * errcause is the licence refusal, plus a calculation result that names the plan, quota types or
 * date range it was built from. onlyTask() is the shared check that exactly one such task exists.
 * The last test also checks that the SDK generator throws on generation type C.
 */
package kd.wtc.wtte.business.timedtask;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Host;
import standin.Store;

/** Timed quota tasks: each saves its result and task, which the licence refusal then ends with its cause. */
class QuotaTimingTasksTest {

    @BeforeEach
    void seed() {
        // Clearing first keeps records from an earlier test out of the counts asserted here, such
        // as the single task in onlyTask.
        Store.clear();
        Host.login(7L, 1L);
        // Plan 502 is the default plan with accountmode C; the deduction test adds a second
        // default with mode B for its own task to pick.
        save("wtp_accountplan", "id", 502L, "accounttype", "C", "accountmode", "C", "isdefault", true);
        // QT01 has gentype A and QT02 has gentype B; the yearly run is expected to put the A type
        // in qttype and the B type in dyqttype.
        save("wtp_qttype", "id", 301L, "number", "QT01", "gentype", "A", "status", "C", "enable", "1", "useorg", 1L);
        save("wtp_qttype", "id", 302L, "number", "QT02", "gentype", "B", "status", "C", "enable", "1", "useorg", 1L);
        // Saves files 101 and 102, with boids 1001 and 1002, both usable from 2020 to 2999, which
        // is why the yearly run counts 2 files.
        for (long id = 101L; id <= 102L; id++) {
            save("wtp_attfilebase", "id", id, "boid", id + 900L, "usablestatus", "1", "bsed", WTCDateUtils.str2Date("2020-01-01", "yyyy-MM-dd"),
                    "bsled", WTCDateUtils.str2Date("2999-12-31", "yyyy-MM-dd"));
        }
    }

    /**
     * Fails unless exactly one quota task was saved and it carries the licence refusal as its
     * cause, then returns that task for further checks.
     */
    private static DynamicObject onlyTask() {
        List<DynamicObject> tasks = Store.query("wtte_qttietask");
        assertEquals(1, tasks.size());
        assertEquals("未获得许可，无法使用该功能。", tasks.get(0).getString("errcause"));
        return tasks.get(0);
    }

    @Test
    void yearlyTaskSplitsQuotaTypesByGenerationAndEndsAtTheLicence() {
        // An empty map sets no QT_TYPE filter, so both seeded quota types and both files go into
        // one task.
        Host.runTask("QtTieTimingTask", new HashMap<>());
        assertEquals(2, onlyTask().getInt("totalattfile"));
        DynamicObject result = Store.query("wtte_qtcalculate").get(0);
        assertEquals(301L, result.getDynamicObjectCollection("qttype").get(0).getLong("fbasedataid_id"));
        assertEquals(302L, result.getDynamicObjectCollection("dyqttype").get(0).getLong("fbasedataid_id"));
    }

    @Test
    void noQuotaTypeOfTheNumbersStartsNoTask() {
        // QT99 matches neither seeded type number, so no task record is saved at all, not even a
        // refused one. Map.of is immutable, so it is copied into a HashMap before being handed to
        // the task.
        Host.runTask("QtTieTimingTask", new HashMap<>(Map.of("QT_TYPE", "QT99")));
        assertTrue(Store.query("wtte_qttietask").isEmpty());
    }

    @Test
    void deductionTaskSavesADeductChainResult() {
        // The result must reference 503 rather than 502, so the deduction task takes the default
        // plan whose accountmode is B.
        save("wtp_accountplan", "id", 503L, "accounttype", "C", "accountmode", "B", "isdefault", true);
        Host.runTask("QTDCTieTimingTask", new HashMap<>());
        onlyTask();
        assertEquals(503L, Store.query("wtte_qtdccalculate").get(0).getLong("planid.id"));
    }

    @Test
    void dirtyLinesSetTheRangeAndTheFilesOfTheirTask() {
        save("wtp_attfile", "id", 1001L);
        // A dirty line for one file and quota type 301, covering 2026-10-01 to 2026-11-30, not
        // deleted and with taskid 0.
        save("wtp_dirtyqtlinedetail", "id", 801L, "attfilebo", Store.load("wtp_attfile", 1001L), "qttype", Store.load("wtp_qttype", 301L),
                "genstartdate", WTCDateUtils.str2Date("2026-10-01", "yyyy-MM-dd"), "genenddate", WTCDateUtils.str2Date("2026-11-30", "yyyy-MM-dd"),
                "deleted", false, "taskid", 0L, "createtime", new java.util.Date());
        Host.runTask("FlushDirtyLineDetailService", new HashMap<>());
        // The task covers only the one file of the dirty line, and the result's begindate is the
        // line's genstartdate.
        assertEquals(1, onlyTask().getInt("totalattfile"));
        assertEquals("2026-10-01", WTCDateUtils.date2Str(Store.query("wtte_qtcalculate").get(0).getDate("begindate"), "yyyy-MM-dd"));
    }

    @Test
    void generatorsTakeTheirFilesTypesAndPeriodFromTheJobOrRefuseAMissingOne() {
        // Job parameters are strings: one quota type id, one file id and a first-half-of-2026
        // period, so the task counts 1 file.
        Host.runTask("QTTaskGenerator", new HashMap<>(Map.of("qtTypeIdListStr", "301", "attFileBoIdListStr", "1001",
                "calStartDateStr", "2026-01-01", "calEndDateStr", "2026-06-30")));
        assertEquals(1, onlyTask().getInt("totalattfile"));
        // The refusal text asks for "A" (fixed generation) or "B" (dynamic generation), so genType
        // C is rejected with a KDBizException.
        Map<String, Object> sdk = new HashMap<>(Map.of("genType", "C", "calPeriod", "2026", "savestep", true));
        KDBizException refused = assertThrows(KDBizException.class, () -> Host.runTask("QTTaskSDKGenerator", sdk));
        assertEquals("请按要求填写”生成方式”，“A”为固定生成，”B“为动态生成。", refused.getMessage());
    }
}
