/*
 * Tests saving quota line details through the wtp_qtlinedetail save operation. The seed holds a
 * cycle with one period covering 2026, an enabled type with two value items, a disabled type, and
 * two attendance files whose tags differ only in attendstatus. A good line is saved with a source,
 * a usable value, a use end and quota detail rows. Each bad line gives one error, in input order,
 * and when every line is refused nothing is stored. day() and file() are also used by the
 * validator tests in the sibling package.
 */
package kd.wtc.wtte.opplugin.web.quota;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.OperateOption;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** The quota import saves lines through QuotaImportSaveValidator (registered on wtp_qtlinedetail save). */
public class QuotaImportSaveValidatorTest {

    private DynamicObject file;
    private DynamicObject stoppedFile;
    private DynamicObject qtType;
    private DynamicObject disabledType;

    public static Date day(String text) {
        // Converts an ISO date to the Date at local midnight of that day.
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static DynamicObject file(long boid, String number, String attendStatus) {
        // Each call creates its own tag; attendstatus "0" marks the stopped file.
        DynamicObject tag = save("wtbd_attendtag", "attendstatus", attendStatus);
        // The id equals the boid, so the file works as a stored row and as a business id. It is
        // the current usable version starting 2026-01-01 in org 1, and its name is "P" plus its
        // number.
        return save("wtp_attfilebase", "id", boid, "boid", boid, "number", number, "name", "P" + number,
                "usablestatus", "1", "datastatus", "1", "iscurrentversion", true, "bsed", day("2026-01-01"),
                "org", 1L, "atttag", tag);
    }

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(1L, 1L);
        // One period, number 1, spans all of 2026, so any generation date in 2027 falls outside
        // every period.
        DynamicObject cycle = new HRBaseServiceHelper("wtbd_cycset").generateEmptyDynamicObject();
        DynamicObject period = cycle.getDynamicObjectCollection("entryentity").addNew();
        period.set("periodnum", 1);
        period.set("startdate", day("2026-01-01"));
        period.set("enddate", day("2026-12-31"));
        new HRBaseServiceHelper("wtbd_cycset").saveOne(cycle);
        // The type names value items 501 and 502 for the owned and usable values.
        qtType = save("wtp_qttype", "number", "NJ", "name", "annual leave", "enable", "1", "periodcircle", cycle,
                "ownvalueitem", 501L, "usablevalueitem", 502L);
        disabledType = save("wtp_qttype", "number", "TX", "name", "time off", "enable", "0", "periodcircle", cycle);
        file = file(8001L, "F001", "1");
        stoppedFile = file(8002L, "F002", "0");
    }

    private DynamicObject line(DynamicObject attFile, DynamicObject type, String genStart, String quantity) {
        DynamicObject line = new HRBaseServiceHelper("wtp_qtlinedetail").generateEmptyDynamicObject();
        line.set("attfilebo", attFile);
        line.set("qttype", type);
        line.set("genstartdate", day(genStart));
        // Use start is set to the generation start, so the use end is left for the save to fill.
        line.set("usestartdate", day(genStart));
        line.set("quantity", new BigDecimal(quantity));
        return line;
    }

    @Test
    void importSavesAGoodLineWithItsValueDetails() {
        OperationResult result = Host.operate("wtp_qtlinedetail", "save", OperateOption.create(),
                line(file, qtType, "2026-03-01", "5"));
        assertTrue(result.isSuccess(), result.getErrors().toString());
        DynamicObject saved = Store.query("wtp_qtlinedetail").get(0);
        // The save fills source DT-002 and sets the usable value equal to the quantity.
        assertEquals("DT-002", saved.getString("source"));
        assertEquals(new BigDecimal("5"), saved.getBigDecimal("usablevalue"));
        // 86,399,000 ms is one day less one second, so the filled use end is 23:59:59 on the
        // period's last day.
        assertEquals(day("2026-12-31").getTime() + 86_399_000L, saved.getDate("useenddate").getTime());
        // The single line produces two wtte_quotadetail rows.
        assertEquals(2, Store.query("wtte_quotadetail").size());
    }

    @Test
    void importRefusesValuesTypesFilesAndDatesItsRulesReject() {
        OperationResult result = Host.operate("wtp_qtlinedetail", "save", OperateOption.create(),
                line(file, qtType, "2026-03-01", "10000"),
                line(file, disabledType, "2026-03-01", "1"),
                line(stoppedFile, qtType, "2026-03-01", "1"),
                line(file, qtType, "2027-02-01", "1"));
        // The errors follow the line order: quantity 10000 exceeds 999, the disabled type is named
        // by its number TX, the stopped file by its name PF002, and a 2027 start falls outside the
        // 2026 period.
        assertEquals(Arrays.asList("可用值范围是[0-999]", "TX已被禁用，无法导入。", "PF002已停止考勤，无法导入定额。",
                "PF001F001的考勤档案下的定额方案最早生效周期为2026-01-01至2026-12-31，无法添加定额明细数据。"),
                result.getErrors());
        assertTrue(Store.query("wtp_qtlinedetail").isEmpty());
    }
}
