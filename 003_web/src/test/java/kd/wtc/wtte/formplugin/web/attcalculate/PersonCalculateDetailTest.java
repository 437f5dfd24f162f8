/*
 * Opens a person's calculation detail page through Host for file 1001 or 1002, both visible in
 * that order. The first test checks which rosters, effective cards and audited bills of a range
 * appear. The second checks the first- and last-person errors of previous/next and stepping
 * through the file's periods. open() builds the page parameters, and when it opens by begin date
 * it adds an end date so the range is 2026-12-01 to 2026-12-05.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.control.Label;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Host;
import standin.Store;

/** A person's calculation detail page. */
class PersonCalculateDetailTest {

    /**
     * The first person's file (boid 1001), kept so rosters, cards, bills and periods can reference
     * it.
     */
    private DynamicObject file;

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(1L, 1L);
        DynamicObject tag = save("wtp_atttag", "attendstatus", "1");
        file = save("wtp_attfilebase", "boid", 1001L, "name", "张三", "attperson", save("hrpi_person", "name", "张三"),
                "atttag", tag, "bsed", day("2026-01-01"), "bsled", day("2999-12-31"), "usablestatus", "0");
        save("wtp_attfilebase", "boid", 1002L, "attperson", save("hrpi_person", "name", "李四"), "atttag", tag,
                "bsed", day("2026-01-01"), "bsled", day("2999-12-31"), "usablestatus", "0");
    }

    /**
     * Text longer than 10 characters is parsed with a time: "2026-12-01 08:58" has 16, while
     * "2026-12-01" has exactly 10 and is parsed as a date.
     */
    private static java.util.Date day(String text) {
        return WTCDateUtils.str2Date(text, text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    }

    /**
     * Sets the current file and the visible files [1001, 1002], whose order decides previous and
     * next, then adds the given key. When the key is the begin date it also adds the end date
     * 2026-12-05.
     */
    private static AbstractFormView open(long boId, String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(PersonCalculateDetailEdit.CUS_PARAM_CURRENT_ATT_FILE_BO_ID, boId);
        params.put(PersonCalculateDetailEdit.CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID, new JSONArray(Arrays.asList(1001L, 1002L)));
        params.put(key, value);
        if ("CUS_PARAM_BEGIN_DATE".equals(key)) {
            params.put("CUS_PARAM_END_DATE", "2026-12-05 00:00:00");
        }
        return Host.open("wtte_evadetails", params);
    }

    @Test
    void detailShowsTheShiftsCardsAndAuditedBillsOfTheFileInTheRange() {
        DynamicObject shift = save("wtbd_shift", "takecardrule", save("wtbd_takecardrule", "name", "R"));
        save("wts_roster", "attfile", file, "rosterdate", day("2026-12-01"), "shift", shift, "rostertype", "1");
        save("wts_roster", "attfile", file, "rosterdate", day("2026-12-03"), "shift", shift, "rostertype", "1");
        save("wts_roster", "attfile", file, "rosterdate", day("2026-12-09"), "shift", shift, "rostertype", "1");
        save("wtpm_effectivecard", "attfile", file, "attcard", "C-1", "shiftdate", day("2026-12-01"), "carddate", day("2026-12-01 08:58"));
        save("wtom_overtimeapplybill", "attfile", file, "billno", "OT-1", "billstatus", "C",
                "startdate", day("2026-12-02 18:00"), "enddate", day("2026-12-02 20:30"));
        save("wtom_overtimeapplybill", "attfile", file, "billno", "OT-2", "billstatus", "A",
                "startdate", day("2026-12-03 18:00"), "enddate", day("2026-12-03 20:30"));
        save("wtabm_vaapply", "attfile", file, "billno", "VA-1", "billstatus", "C",
                "startdate", day("2026-12-04 09:00"), "enddate", day("2026-12-04 18:00"));
        AbstractFormView view = open(1001L, "CUS_PARAM_BEGIN_DATE", "2026-12-01 00:00:00");
        // Rosters on 12-01 and 12-03 fall in the range, while 12-09 lies past the end date and is
        // left out.
        assertEquals(Arrays.asList(day("2026-12-01"), day("2026-12-03")), view.getModel().getEntryEntity("shiftentry").stream()
                .map(r -> r.getDate("mhsdate")).collect(Collectors.toList()));
        view.selectTab("tabap4", "businfotab");
        assertEquals("C-1", view.getModel().getEntryEntity("effectcardentry").get(0).getString("ecnumber"));
        DynamicObjectRows bills = new DynamicObjectRows(view.getModel().getEntryEntity("effectbillentry"));
        // OT-2 has billstatus A and is left out. VA-1 precedes OT-1 though it starts later, so
        // leave bills come before overtime bills. Each bill row carries its form id.
        assertEquals(Arrays.asList("VA-1", "OT-1"), bills.strings("ebnumber"));
        assertEquals(Arrays.asList("wtabm_vaapply", "wtom_overtimeapplybill"), bills.strings("ebformid"));
        // OT-1 runs from 18:00 to 20:30, which is 150 minutes.
        assertEquals(150, bills.rows.get(1).getBigDecimal("ebapplytime").intValue());
    }

    @Test
    void personsSwitchWithinTheVisibleFilesAndPeriodsInTheFilesPeriods() {
        AbstractFormView first = open(1001L, "CUS_PARAM_BEGIN_DATE", "2026-12-01 00:00:00");
        // 1001 is first in the visible list and 1002 is last, so each step past an end gives an
        // error.
        first.itemClick("toolbarap", "preperson");
        assertEquals(Collections.singletonList("error: 已经是第一个人员。"), first.getMessages());
        AbstractFormView last = open(1002L, "CUS_PARAM_BEGIN_DATE", "2026-12-01 00:00:00");
        last.itemClick("toolbarap", "nextperson");
        assertEquals(Collections.singletonList("error: 已经是最后一个人员。"), last.getMessages());
        // Two periods for file 1001: 311 for November and 312 for December.
        save("wtp_perattperiod", "fileboid", 1001L, "attfile", file, "attperiod", save("wtp_attperiodentry", "id", 311L),
                "perattbegindate", day("2026-11-01"), "perattenddate", day("2026-11-30"));
        save("wtp_perattperiod", "fileboid", 1001L, "attfile", file, "attperiod", save("wtp_attperiodentry", "id", 312L),
                "perattbegindate", day("2026-12-01"), "perattenddate", day("2026-12-31"));
        AbstractFormView period = open(1001L, PersonCalculateDetailEdit.CUS_PARAM_PERIOD_ID, 311L);
        assertEquals("期间日期范围 2026-11-01 ~ 2026-11-30", ((Label) period.getControl("labelap1")).getText());
        period.click("next");
        assertEquals("期间日期范围 2026-12-01 ~ 2026-12-31", ((Label) period.getControl("labelap1")).getText());
        // A second next stays on 312, the last period of the file.
        period.click("next");
        assertEquals(312L, period.getModel().getDataEntity().getLong("selectperiod"));
    }

    /**
     * Wraps entry rows so one string field can be read from each, in row order.
     */
    private static final class DynamicObjectRows {
        private final java.util.List<DynamicObject> rows;

        DynamicObjectRows(java.util.List<DynamicObject> rows) {
            this.rows = rows;
        }

        java.util.List<String> strings(String field) {
            return rows.stream().map(r -> r.getString(field)).collect(Collectors.toList());
        }
    }
}
