/*
 * Runs the quota calculation and deduction-calculation forms through the host, up to where each
 * one stops. Seed saves a default account plan 502 with mode C, two quota types, and file 101 with
 * usable status "0" and file 102 with "1". open sets generation mode A before the tests pick types
 * and files. Each test then compares the exact list of messages, and with a valid selection the
 * run ends at the licence refusal without creating a task.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.AbstractFormView;
import standin.Host;
import standin.Store;

/** Quota calculation task form, through the host. */
class QuotaCalculationTest {

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(7L, 1L);
        save("wtp_accountplan", "id", 502L, "accounttype", "C", "isdefault", true, "accountmode", "C");
        save("wtp_qttype", "id", 301L, "gentype", "A");
        save("wtp_qttype", "id", 302L, "gentype", "A");
        save("wtp_attfilebase", "id", 101L, "boid", 1001L, "usablestatus", "0");
        save("wtp_attfilebase", "id", 102L, "boid", 1002L, "usablestatus", "1");
    }

    private static AbstractFormView open() {
        AbstractFormView view = Host.open("wtte_qtaddcal");
        view.getModel().setValue("genmode", "A");
        return view;
    }

    @Test
    void calculationRunsToTheLicenceRefusalAndStartsNoTask() {
        AbstractFormView view = open();
        // The form takes the default plan 502 on opening.
        assertEquals(502L, view.getModel().getDataEntity().getLong("planid.id"));
        view.pickF7("qttype", List.of(301, 302), -1);
        view.pickF7("attfile", List.of(101), -1);
        // The operation itself succeeds, but only the licence message follows.
        assertTrue(view.invokeOperation("calculate").isSuccess());
        assertEquals(Collections.singletonList("error: 未获得许可，无法使用该功能。"), view.getMessages());
        // No tie task and no calculation row are written.
        assertTrue(Store.table("wtte_qttietask").isEmpty());
        assertTrue(Store.table("wtte_qtcalculate").isEmpty());
    }

    @Test
    void calculationNeedsQuotaTypesAtMostFiftyAndPersons() {
        AbstractFormView view = open();
        // With no type, and then with a type but no persons, calculate fails with its own message
        // each time.
        assertFalse(view.invokeOperation("calculate").isSuccess());
        view.pickF7("qttype", List.of(301), -1);
        assertFalse(view.invokeOperation("calculate").isSuccess());
        // 51 ids, one more than the limit of 50 types per run.
        List<Long> many = new ArrayList<>();
        for (long id = 1; id <= 51; id++) {
            many.add(id);
        }
        view.pickF7("qttype", many, -1);
        assertFalse(view.invokeOperation("calculate").isSuccess());
        assertEquals(List.of("error: 请填写“定额类型”。",
                "error: “批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                "error: 一次核算最高支持50个定额类型。"), view.getMessages());
    }

    @Test
    void filesOutOfUseLeaveNothingToCalculate() {
        AbstractFormView view = open();
        view.pickF7("qttype", List.of(301), -1);
        // With only file 102 picked, no file is found in the calculation range.
        view.pickF7("attfile", List.of(102), -1);
        view.invokeOperation("calculate");
        assertEquals(Collections.singletonList("error: 核算范围内未找到权限下的考勤档案，请重新选择核算人员。"), view.getMessages());
    }

    @Test
    void deductionCalculationTakesTheDeductPlanAndRunsToTheLicenceRefusal() {
        // Plan 503 with mode B is saved as a default plan for the deduction form.
        save("wtp_accountplan", "id", 503L, "accounttype", "C", "isdefault", true, "accountmode", "B");
        AbstractFormView view = Host.open("wtte_qtadddeductcal");
        view.getModel().setValue("caldate", new java.util.Date());
        // The tie-plan field is visible on this form.
        assertEquals(Boolean.TRUE, view.getVisibleStates().get("tieplanid"));
        view.pickF7("qttype", List.of(301), -1);
        // Fails on the missing persons before a file is picked; once file 101 is picked it reaches
        // the licence refusal.
        assertFalse(view.invokeOperation("calculate").isSuccess());
        view.pickF7("attfile", List.of(101), -1);
        view.invokeOperation("calculate");
        assertEquals(List.of("error: “批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                "error: 未获得许可，无法使用该功能。"), view.getMessages());
    }
}
