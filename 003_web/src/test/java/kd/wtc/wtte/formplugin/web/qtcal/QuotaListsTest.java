/*
 * Works the quota summary list and the quota deduction list through the host, checking the
 * refusals of recalculation, the link to the calculation detail and the new-calculation form. Seed
 * saves task 7001, one task detail and file 101, summary rows 7001 (with task, created by user 7)
 * and 7002 (no task, also user 7), and a deduction row 7001 created by user 8. Logging in again
 * during a test keeps the list and its selection, so the same row is tried as another user.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import standin.Host;
import standin.Store;

/** Quota summary list and quota deduction list: recalculation, detail link, new calculation. */
class QuotaListsTest {

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(7L, 1L);
        DynamicObject task = save("wtte_qttietask", "id", 7001L, "version", "V1", "taskstatus", "D");
        save("wtte_qttietaskdetail", "id", 7201L, "taskid", 7001L, "attfileboid", 1001L);
        save("wtp_attfilebase", "id", 101L, "boid", 1001L, "usablestatus", "0");
        DynamicObject plan = save("wtp_accountplan", "id", 502L, "accountmode", "C");
        save("wtte_qtcalculate", "id", 7001L, "taskid", task, "version", "V1", "planid", plan, "creator", 7L, "begindate", new java.util.Date());
        save("wtte_qtcalculate", "id", 7002L, "version", "V2", "creator", 7L);
        save("wtte_qtdccalculate", "id", 7001L, "taskid", task, "version", "D1", "creator", 8L, "computingbillid", 0L);
    }

    /**
     * Form ids of the forms shown from the list, in order.
     */
    private static List<String> shown(ListView list) {
        return list.getShownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList());
    }

    @Test
    void summaryListRecalculatesOneOwnTaskOpensItsDetailAndNewCalculations() {
        ListView list = (ListView) Host.open("wtte_qtcalculate");
        // Both summary rows are listed.
        assertEquals(2, list.getRows().size());
        // With nothing selected, the single-selection tip is given.
        list.invokeOperation("recal");
        list.selectRows(7002L);
        // Row 7002 has no task, so it cannot be recalculated.
        list.invokeOperation("recal");
        list.selectRows(7001L);
        // Row 7001 belongs to user 7 and reaches the licence refusal; as user 8 it is refused as
        // someone else's.
        list.invokeOperation("recal");
        Host.login(8L, 1L);
        list.invokeOperation("recal");
        assertEquals(List.of("tip: 目前支持单选操作。", "error: 不存在核算任务，无法重新核算。",
                "error: 未获得许可，无法使用该功能。", "error: 只能重算自己创建的定额核算。"), list.getMessages());
        // The failed-person link opens the calculation detail on its failure tab.
        list.hyperLinkClick("taskid_failedattperson", 0);
        list.invokeOperation("newcal");
        assertEquals(List.of("wtbs_taskprogress", "wtte_qtcaldetail", "wtte_qtaddcal"), shown(list));
        assertEquals("failaccounttab", list.getShownForms().get(1).getCustomParam("tabKey"));
    }

    @Test
    void deductionListRecalculatesOnlyTheCreatorsTask() {
        ListView list = (ListView) Host.open("wtte_qtdccalculate");
        // User 7 is not the creator (8) and is refused; as user 8 the licence refusal follows.
        list.selectRows(7001L);
        list.invokeOperation("recal");
        Host.login(8L, 1L);
        list.invokeOperation("recal");
        assertEquals(List.of("error: 只能重算自己创建的定额核算。", "error: 未获得许可，无法使用该功能。"), list.getMessages());
    }
}
