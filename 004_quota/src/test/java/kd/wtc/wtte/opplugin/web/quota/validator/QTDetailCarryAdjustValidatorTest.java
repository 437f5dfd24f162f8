/*
 * Tests the carry adjustment save validator. Bills are built with mode B and type A, and each
 * given detail becomes one entry of qtdetailcdrecd. The validator refuses a value that is not
 * above zero, more than one bound line, and a line already bound by an approved bill. In this test
 * only the first new bill is saved.
 */
package kd.wtc.wtte.opplugin.web.quota.validator;

import static kd.wtc.wtte.opplugin.web.quota.QuotaImportSaveValidatorTest.file;
import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.OperateOption;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Saving a carry adjustment runs QTDetailCarryAdjustValidator. */
class QTDetailCarryAdjustValidatorTest {

    private static final String CARRY = "wtte_qtdetailcarryaj";

    /**
     * details may be saved rows or raw ids, and each one becomes its own entry.
     */
    private DynamicObject carry(DynamicObject file, String cdValue, Object... details) {
        DynamicObject carry = new HRBaseServiceHelper(CARRY).generateEmptyDynamicObject();
        carry.set("attfileid", file);
        carry.set("cdmode", "B");
        carry.set("cdtype", "A");
        carry.set("cdvalue", new BigDecimal(cdValue));
        for (Object detail : details) {
            carry.getDynamicObjectCollection("qtdetailcdrecd").addNew().set("qtdetailid", detail);
        }
        return carry;
    }

    @Test
    void oneCarryOfPositiveValueALineIsSavedOthersAreRefused() {
        Store.clear();
        DynamicObject file = file(8001L, "F001", "1");
        DynamicObject line = save("wtp_qtlinedetail", "busstatus", "0");
        DynamicObject taken = save("wtp_qtlinedetail", "busstatus", "0");
        // A bill with status C named ADJ-1 binds the line taken; it is saved directly, so it skips
        // the validator.
        DynamicObject approved = carry(file, "1", taken);
        approved.set("status", "C");
        approved.set("name", "ADJ-1");
        new HRBaseServiceHelper(CARRY).saveOne(approved);
        OperationResult result = Host.operate(CARRY, "save", OperateOption.create(), carry(file, "2", line),
                carry(file, "0", 11L), carry(file, "1", 12L, 13L), carry(file, "1", taken));
        // The errors map to the second, third and fourth bills in order: cdvalue 0, two lines
        // bound, and a line already held by ADJ-1.
        assertEquals(Arrays.asList("“cdvalue”需大于0。", "该调整明细记录最多只能绑一条。",
                "该调整明细记录，已在ADJ-1中绑定，请重新选择。"),
                result.getErrors());
        // The two stored rows are the approved bill and the first new bill.
        assertEquals(2, Store.query(CARRY).size());
    }
}
