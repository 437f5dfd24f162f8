/*
 * Seeds tasks and calculation results, then drives the result list through Host. It checks the row
 * order and the time-cost column. It checks the links to a task's failure log and the refusal for
 * a result without a task. It checks which results may be recalculated, and finally recalculates a
 * result saved by TieTimingTask, which ends at the licence refusal.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import standin.Host;
import standin.Store;

/** Calculation result list. */
class CalculateResultListTest {

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
    }

    /**
     * Seeds users 1 and 2, tasks 11 and 12 started at 1000 and 2000 ms with costs 3661000 and 0
     * ms, and three results: 11 and 12 with tasks, 13 without. Only results 11 and 13 are created
     * by user 1.
     */
    private static ListView list() {
        save("bos_user", "id", 1L);
        save("bos_user", "id", 2L);
        DynamicObject t11 = save("wtte_tietask", "id", 11L, "version", "V-11", "startdate", new Date(1000L), "timecost", 3661000L);
        DynamicObject t12 = save("wtte_tietask", "id", 12L, "version", "V-12", "startdate", new Date(2000L), "timecost", 0L);
        save("wtte_calresult", "id", 11L, "taskid", t11, "version", "V-11", "creator", 1L);
        save("wtte_calresult", "id", 12L, "taskid", t12, "version", "V-12", "creator", 2L);
        save("wtte_calresult", "id", 13L, "version", "V-13", "creator", 1L);
        return (ListView) Host.open("wtte_calresult");
    }

    @Test
    void listShowsResultsNewestFirstWithTheirTimeCostAndOpensTheLogOfAPersonCount() {
        ListView list = list();
        // Newest task start first gives V-12 before V-11; V-13 has no task and comes last.
        assertEquals(Arrays.asList("V-12", "V-11", "V-13"),
                list.getRows().stream().map(r -> r.getString("version")).collect(Collectors.toList()));
        // 3661000 ms is 3661 s, that is 1 hour 1 minute 1 second; V-12's cost of 0 shows as an
        // empty string.
        assertEquals(Arrays.asList("", "1小时1分钟1秒"),
                list.getRows().subList(0, 2).stream().map(r -> r.getString("cost")).collect(Collectors.toList()));
        assertEquals("查看核算任务", list.getRows().get(0).getString("totaskpage"));
        // Row 1 is V-11, so the failed-person link opens the evaluation log on its fail tab with
        // task 11 and a caption ending in the version.
        list.hyperLinkClick("taskid_failedattperson", 1);
        FormShowParameter log = list.getShownForms().get(0);
        assertEquals("wtte_evaluationlog", log.getFormId());
        assertEquals("failaccounttab", log.getCustomParam("tabKey"));
        assertEquals(11L, ((Number) log.getCustomParam("taskid")).longValue());
        assertEquals("考勤核算-V-11", log.getCaption());
        // Row 2 is V-13, which has no task, so its version link gives only a tip.
        list.hyperLinkClick("version", 2);
        assertEquals(Collections.singletonList("tip: 所选核算任务存在异常。"), list.getMessages());
    }

    @Test
    void recalculationTakesOneOwnResultWithATask() {
        ListView list = list();
        // Two rows give the single-select tip; result 12 was created by user 2, not the logged-in
        // user 1; result 13 has no task.
        list.selectRows(11L, 12L);
        list.invokeOperation("recal");
        list.selectRows(12L);
        list.invokeOperation("recal");
        list.selectRows(13L);
        list.invokeOperation("recal");
        assertEquals(Arrays.asList("tip: 目前支持单选操作。", "error: 只能重算自己创建的考勤核算。",
                "error: 不存在核算任务，无法重新核算。"), list.getMessages());
        list.invokeOperation("newcal");
        assertEquals("wtte_attcalculate", list.getShownForms().get(0).getFormId());
        // a result the timed task saved is recalculated as a stored one: up to the licence refusal
        save("wtp_accountplan", "accounttype", "A", "isdefault", Boolean.TRUE);
        save("wtp_attfilebase", "id", 21L, "boid", 1021L, "attperson", save("wtp_attperson", "id", 6021L),
                "bsed", new Date(0L), "bsled", new Date(Long.MAX_VALUE / 2));
        Host.runTask("TieTimingTask", new HashMap<>());
        ListView again = (ListView) Host.open("wtte_calresult");
        // Seeded ids stop at 13, so ids above 13 select only results the timed task saved.
        again.selectRows(again.getRows().stream().map(DynamicObject::getPkValue).filter(id -> (Long) id > 13L).toArray());
        again.invokeOperation("recal");
        assertEquals(Collections.singletonList("error: 未获得许可，无法使用该功能。"), again.getMessages());
    }
}
