/*
 * Fills the manual quota-add form through the host and checks when adding a quota line succeeds or
 * is refused. Seed gives quota type 301 a generation cycle with one period covering 2026, and
 * saves two files: 101, which has no tag, and 102, which carries tag 72. fill opens the form for
 * org 1, picks the type and the file, sets the generation and use start to the same date, and
 * enters the value. A line that passes is saved, and its stored use end date is checked against
 * that period.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Host;
import standin.Store;

/** Add a quota line by hand: checks of the value and the file, the generation cycle, the saved line. */
class QuotaAddTest {

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(7L, 1L);
        save("bos_org", "id", 1L);
        // Tag 72 has attend status "0"; the file holding it is refused as stopped.
        save("wtbd_attendtag", "id", 72L, "attendstatus", "0");
        DynamicObject cycle = save("wtbd_cycset", "id", 401L);
        DynamicObject period = cycle.getDynamicObjectCollection("entryentity").addNew();
        period.set("periodnum", 1);
        period.set("startdate", date("2026-01-01"));
        period.set("enddate", date("2026-12-31"));
        new HRBaseServiceHelper("wtbd_cycset").saveOne(cycle);
        // Type 301 gets its cycle plus own- and usable-value items; a later test saves it again
        // without them.
        save("wtp_qttype", "id", 301L, "name", "Annual", "periodcircle", cycle, "ownvalueitem", 601L, "usablevalueitem", 602L);
        save("wtp_attfilebase", "id", 101L, "boid", 1001L, "org", 1L, "usablestatus", "1", "attperson", 9001L);
        save("wtp_attfilebase", "id", 102L, "boid", 1002L, "org", 1L, "usablestatus", "1", "atttag", 72L, "name", "Han", "number", "F2");
    }

    private static java.util.Date date(String text) {
        return WTCDateUtils.str2Date(text, "yyyy-MM-dd");
    }

    /**
     * file is a file id, and genStart is a yyyy-MM-dd date.
     */
    private static AbstractFormView fill(long file, String genStart, String value) {
        AbstractFormView view = Host.open("wtte_qtadd", Map.of("org", 1L));
        view.pickF7("qttype", 301L, -1);
        view.pickF7("attfilebo", file, -1);
        view.getModel().setValue("genstartdate", date(genStart));
        view.getModel().setValue("usestartdate", date(genStart));
        // a whole number typed into the decimal field; the conversion box left unticked
        view.getModel().setValue("qtvalue", Long.valueOf(value));
        return view;
    }

    @Test
    void addSavesTheLineWithItsOwnAndUsableDetailsAndCloses() {
        // 2026-03-01 lies in the 2026 period.
        AbstractFormView view = fill(101L, "2026-03-01", "5");
        assertTrue(view.invokeOperation("qtadd").isSuccess());
        assertTrue(view.isClosed());
        DynamicObject line = Store.query("wtp_qtlinedetail").get(0);
        // The line keeps the file's boid 1001, and the use end date is taken from the period end,
        // 2026-12-31.
        assertEquals(1001L, line.getLong("attfilebo"));
        assertEquals("2026-12-31", WTCDateUtils.date2Str(line.getDate("useenddate"), "yyyy-MM-dd"));
        // Two detail rows are saved for the one line.
        assertEquals(2, Store.query("wtte_quotadetail").size());
    }

    @Test
    void zeroValueStoppedFileADateOutsideThePeriodsAndATypeWithoutCycleAreRefused() {
        // 2027-02-01 lies outside the only period, so the cycle error is the second message.
        AbstractFormView outside = fill(101L, "2027-02-01", "5");
        assertFalse(outside.invokeOperation("qtadd").isSuccess());
        assertEquals("error: “Annual”的开始日期未命中有效的生成周期，请至【定额生成配置】查询【生成周期】后再试。", outside.getMessages().get(1));
        // Saves type 301 again without its cycle; the last fill then fails with the cycle error
        // although its date lies inside 2026.
        save("wtp_qttype", "id", 301L, "name", "Annual");
        List<AbstractFormView> views = List.of(fill(101L, "2026-03-01", "0"), fill(102L, "2026-03-01", "5"), fill(101L, "2026-03-01", "5"));
        views.forEach(view -> assertFalse(view.invokeOperation("qtadd").isSuccess()));
        // A value of 0 is refused.
        assertEquals("tip: 新增定额明细时【定额数量】不可为0或空，请调整。", views.get(0).getMessages().get(1));
        // File 102 is refused by name and number because it carries tag 72.
        assertEquals("tip: Han（F2）已停止考勤，无法新增定额明细数据。", views.get(1).getMessages().get(1));
        assertEquals("error: “Annual”的开始日期未命中有效的生成周期，请至【定额生成配置】查询【生成周期】后再试。", views.get(2).getMessages().get(1));
        assertTrue(Store.query("wtp_qtlinedetail").isEmpty());
    }
}
