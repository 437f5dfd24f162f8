/*
 * Tests the attendance record parameter form against the in-memory store. Each test clears the
 * store, logs in and seeds bill types, then opens the form through Host, changes fields and runs
 * operations. It then checks the model values, the saved parameter JSON, the messages shown and
 * the forms opened. The saved bas_sysparameter row keeps its values in a data JSON whose
 * actualdata entry holds the per-bill-type checkbox fields.
 */
package kd.wtc.wtte.formplugin.web.sysparam;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.AbstractFormView;
import kd.bos.form.MessageBoxResult;
import standin.Host;
import standin.Store;

/** Attendance record parameters: bill types chosen, kept with the schedule switch, saved as the org's parameters. */
class AttRecordParamTest {

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
        // Bill types 1, 4 and 5 are enabled ("1") and type 3 is not ("0"); the first test relies
        // on type 3 getting no checkbox value.
        billType(1L, "1");
        billType(4L, "1");
        billType(5L, "1");
        billType(3L, "0");
    }

    private static void billType(long id, String enable) {
        save("wtbd_billtype", "id", id, "name", "B" + id, "status", "C", "enable", enable, "index", (int) id);
    }

    private static String savedActualData() {
        // Reads only the first bas_sysparameter row, so each test expects a single saved parameter
        // row.
        return JSON.parseObject(Store.query("bas_sysparameter").get(0).getString("data")).getString("actualdata");
    }

    @Test
    void firstOpenChecksLeaveAndSupplySignAndSavedChoicesComeBack() {
        AbstractFormView view = Host.open("wtte_attrecordparam");
        view.getModel().setValue("schedule", Boolean.TRUE);
        // Unticks type 4 after schedule is on; the save below then keeps 4 as false and 5 and 1 as
        // true, in the key order asserted.
        view.getModel().setValue("billtype_4", Boolean.FALSE);
        view.invokeOperation("save");
        assertEquals("{\"billtype_4\":false,\"billtype_5\":true,\"billtype_1\":true}", savedActualData());
        // The key never appears as a bare quoted key in the raw data text, so actualdata is stored
        // as an escaped JSON string inside data and not as a nested object.
        assertTrue(!Store.query("bas_sysparameter").get(0).getString("data").contains("\"billtype_4\""));

        AbstractFormView again = Host.open("wtte_attrecordparam");
        assertEquals(Boolean.FALSE, again.getModel().getValue("billtype_4"));
        assertEquals(Boolean.TRUE, again.getModel().getValue("billtype_5"));
        // Type 3 is disabled, so the reopened form has no value for its field.
        assertEquals(null, again.getModel().getValue("billtype_3"));
        again.getModel().setValue("billtype_5", Boolean.FALSE);
        // Schedule is read only after billtype_5 is cleared, so the check covers the form state
        // that follows that change.
        assertEquals(Boolean.FALSE, again.getModel().getValue("schedule"));
    }

    @Test
    void freezeCanOnlyBeSwitchedOffWhenNoFileIsFrozen() {
        AbstractFormView view = Host.open("wtte_attrecordparam");
        view.getModel().setValue("needfreeze", Boolean.TRUE);
        // With no frozen file in the store, switching needfreeze off sticks.
        view.getModel().setValue("needfreeze", Boolean.FALSE);
        assertEquals(Boolean.FALSE, view.getModel().getValue("needfreeze"));

        // One attendance state row with a frozen start date is enough to block switching the
        // freeze off.
        save("wtp_attstateinfo", "fileboid", 1001L, "frozenstartdate", new Date());
        view.getModel().setValue("needfreeze", Boolean.TRUE);
        view.getModel().setValue("needfreeze", Boolean.FALSE);
        assertEquals(Boolean.TRUE, view.getModel().getValue("needfreeze"));
        assertTrue(view.getMessages().get(0).startsWith("message: 当前存在“已冻结”的档案"));
        // Answering the confirm with CUSTOM opens the settlement info list, which is the first
        // form shown.
        view.answerConfirm(MessageBoxResult.CUSTOM);
        assertEquals("wtte_settleinfo", ((kd.bos.list.ListShowParameter) view.getShownForms().get(0)).getBillFormId());
    }
}
