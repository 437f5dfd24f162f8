/*
 * Tests the save validator for quota detail adjustments and extensions. Each bill names an
 * attendance file and a quota line, and extensions also carry delay settings. The seed holds a
 * usable file and a live line with source DT-002 and use dates across 2026. Bills are refused for
 * a missing, discarded or stopped file or line, for a use start before generation start, and for a
 * use end that does not pass taken leave.
 */
package kd.wtc.wtte.opplugin.web.quota.validator;

import static kd.wtc.wtte.opplugin.web.quota.QuotaImportSaveValidatorTest.day;
import static kd.wtc.wtte.opplugin.web.quota.QuotaImportSaveValidatorTest.file;
import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.OperateOption;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Saving a quota detail adjustment or extension runs QuotaDetailAdjustValidator. */
class QuotaDetailAdjustValidatorTest {

    private DynamicObject file;
    private DynamicObject line;

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(1L, 1L);
        file = file(8001L, "F001", "1");
        // busstatus "0" marks the line as live; use dates span 2026 from the generation start.
        line = save("wtp_qtlinedetail", "attfilebo", file, "busstatus", "0", "source", "DT-002",
                "genstartdate", day("2026-01-01"), "usestartdate", day("2026-01-01"), "useenddate", day("2026-12-31"));
    }

    /**
     * delay, when given, needs three values: use date, method and delay value. The delay unit is
     * always B.
     */
    private DynamicObject bill(String entity, DynamicObject attFile, Object detail, String... delay) {
        DynamicObject bill = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        bill.set("attfileid", attFile);
        bill.set("qtdetailid", detail);
        bill.set("source", "DT-002");
        if (delay.length > 0) {
            bill.set("delayusedate", delay[0]);
            bill.set("delaymethod", delay[1]);
            bill.set("delayunit", "B");
            bill.set("delayvalue", new BigDecimal(delay[2]));
        }
        return bill;
    }

    @Test
    void adjustmentOfALiveLineIsSavedAndBadFilesOrLinesAreRefused() {
        DynamicObject stopped = file(8002L, "F002", "0");
        DynamicObject discarded = file(8003L, "F003", "1");
        // usablestatus -1 marks this file as discarded.
        discarded.set("usablestatus", "-1");
        new HRBaseServiceHelper("wtp_attfilebase").saveOne(discarded);
        // busstatus "1" makes this line read as discarded.
        DynamicObject lost = save("wtp_qtlinedetail", "busstatus", "1");
        String mdfy = "wtte_quotadetailmdfy";
        // a discarded file is skipped before its permission is looked up, so it also reads as not permitted
        OperationResult result = Host.operate(mdfy, "save", OperateOption.create(), bill(mdfy, file, line),
                bill(mdfy, file, lost), bill(mdfy, file, 42L), bill(mdfy, stopped, line), bill(mdfy, discarded, line));
        // The first bill passes. The next four give five errors: the discarded line, the missing
        // id 42, the stopped file, and two errors for the discarded file.
        assertEquals(Arrays.asList("所选明细数据数据已被置为“废弃”状态，请更换明细数据或前往定额明细列表重新启用此明细数据。",
                "不存在定额明细记录。", "PF002已停止考勤，无法调整定额明细数据。", "员工.档案编号“F003”已废弃，请核对。",
                "没有对应的档案权限。"),
                result.getErrors());
        assertEquals(1, Store.query(mdfy).size());
    }

    @Test
    void extensionMayNotMoveUseDatesPastGenerationStartOrTakenLeave() {
        // A leave record from 1 to 5 March uses the line, which limits how far the use end may
        // move.
        save("wtp_qtdealrecord", "linedetail", line, "startdate", day("2026-03-01"), "enddate", day("2026-03-05"));
        String ext = "wtte_qtdetailextension";
        // Of the three extensions, two are refused and one is saved.
        OperationResult result = Host.operate(ext, "save", OperateOption.create(), bill(ext, file, line, "B", "B", "2"),
                bill(ext, file, line, "A", "A", "1"), bill(ext, file, line, "B", "A", "10"));
        assertEquals(Arrays.asList("该明细数据的生成开始日期为2026年01月01日，使用开始时间需晚于等于2026年01月01日，请重新调整。",
                "当前系统范围内存在一条2026年03月01日至2026年03月05日的休假单，使用结束日期2026年03月05日不能小于等于已申请的休假单结束时间，请重新调整。"),
                result.getErrors());
        assertTrue(Store.query(ext).size() == 1);
    }
}
