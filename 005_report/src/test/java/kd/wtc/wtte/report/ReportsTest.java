/*
 * Tests three reports opened through Host. The record detail and record summary reports read
 * record or total rows filtered by org, dates, period and value. The quota summary sums line
 * details per file for a use year. open() sets filter fields in pairs and refreshes. The tests
 * then check columns of the rows shown, the messages, and the forms or reports opened from a
 * chosen row.
 */
package kd.wtc.wtte.report;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.report.ReportView;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Host;
import standin.Store;

/** Record detail report, record summary report, quota summary: filter, query plug-in, rows shown. */
class ReportsTest {

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(1L, 1L);
        save("bos_org", "id", 1L, "name", "HQ");
        // Item 1001 has accuracy 0 and item 1002 has accuracy 1, which sets how the summary rounds
        // their values.
        save("wtbd_attitem", "id", 1001L, "boid", 1001L, "number", "A001", "name", "Late", "dataaccuracy", 0);
        save("wtbd_attitem", "id", 1002L, "boid", 1002L, "number", "A002", "name", "Hours", "dataaccuracy", 1);
        // Files 501 and 502 carry person numbers E1 and E2, which are the attpersonnumber values
        // the reports show.
        save("wtp_attfilebase", "id", 501L, "boid", 501L, "name", "Li", "number", "F1", "personnum", "E1", "iscurrentversion", true);
        save("wtp_attfilebase", "id", 502L, "boid", 502L, "name", "Han", "number", "F2", "personnum", "E2", "iscurrentversion", true);
        // Period entry 301 spans all of December 2026 and has no master period.
        save("wtp_attperiodentry", "id", 301L, "begindate", day(1), "enddate", day(31));
    }

    static DynamicObject ref(String entity, long id) {
        return Store.load(entity, id);
    }

    static Date day(int d) {
        // Local midnight of the given December 2026 day, as a Timestamp.
        return java.sql.Timestamp.valueOf(String.format("2026-12-%02d 00:00:00", d));
    }

    private void records() {
        save("bos_person", "id", 501L, "number", "E1");
        save("bos_person", "id", 502L, "number", "E2");
        // Each row is {record id, file, day}: records 11 and 12 are file 501 on days 1 and 2,
        // record 13 is file 502 on day 1, and record 14 is file 502 on day 20.
        long[][] base = {{11, 501, 1}, {12, 501, 2}, {13, 502, 1}, {14, 502, 20}};
        for (long[] b : base) {
            save("wtdtd_attrecordbase", "id", b[0], "orgid", ref("bos_org", 1), "attfileid", b[1], "owndate", day((int) b[2]),
                    "personid", ref("bos_person", b[1]),
                    "attfilevid", ref("wtp_attfilebase", b[1]), "perattperiodid", ref("wtp_attperiodentry", 301));
        }
        // Each row is {record, item, value}; record 12's only detail is zero, which the value
        // filter later drops.
        Object[][] detail = {{11L, 1001L, "15"}, {11L, 1002L, "8"}, {12L, 1002L, "0"}, {13L, 1001L, "30"}, {14L, 1001L, "5"}};
        for (Object[] d : detail) {
            save("wtdtd_attrecorddetail", "attmain", ref("wtdtd_attrecordbase", (Long) d[0]), "attitemid", ref("wtbd_attitem", (Long) d[1]),
                    "attitemtype", "0", "valuelong", new BigDecimal((String) d[2]), "owndate", ref("wtdtd_attrecordbase", (Long) d[0]).getDate("owndate"));
        }
    }

    /**
     * kv alternates field names and values, so an odd count fails on the missing value.
     */
    private static ReportView open(String number, Object... kv) {
        ReportView view = (ReportView) Host.open(number);
        for (int i = 0; i < kv.length; i += 2) {
            view.getModel().setValue((String) kv[i], kv[i + 1]);
        }
        view.refresh();
        return view;
    }

    private static List<String> column(ReportView view, String field) {
        // String.valueOf turns a missing cell into the text "null".
        return view.getRows().stream().map(r -> String.valueOf(r.get(field))).collect(Collectors.toList());
    }

    @Test
    void recordReportShowsTheDetailRowsOfTheFilteredDaysInBatches() {
        records();
        // A batch size of 1 makes the report read one record per batch; the finally block clears
        // it so other tests keep the default.
        System.setProperty("kd.wtc.wtte.attreport.detailRecordReportBatchSize", "1");
        try {
            ReportView view = open("wtte_recordreport", "con_org", ref("bos_org", 1), "con_begindate", day(1), "con_enddate", day(10));
            // Record 14 falls outside days 1 to 10; the four rows are record 11's two details,
            // record 12's one and record 13's one.
            assertEquals(Arrays.asList("E1", "E1", "E1", "E2"), column(view, "attpersonnumber"));
            assertEquals(Arrays.asList("A001", "A002", "A002", "A001"), column(view, "attitemnumber"));
            assertEquals("核算步骤", view.getRows().get(0).get("showcalculate"));
            // a row selected, its calculation steps asked for: the record is found (it stored none)
            view.rowClick(1);
            view.invokeOperation("showcalculate");
            assertEquals("tip: 当前考勤项目不支持存储核算步骤，无法查看。", view.getMessages().get(view.getMessages().size() - 1));
            // a value condition joins the details: the zero row goes
            view.getModel().setValue("con_value", "1");
            view.refresh();
            assertEquals(Arrays.asList("11", "13"), column(view, "attmain").stream().distinct().collect(Collectors.toList()));
        } finally {
            System.clearProperty("kd.wtc.wtte.attreport.detailRecordReportBatchSize");
        }
    }

    @Test
    void recordReportRefusesAQueryWithoutOrgOrDatesOrWithMinAboveMax() {
        records();
        // The first refresh runs without an org. Later refreshes run with no end date, then with
        // min 9 above max 2, each giving its own tip.
        ReportView view = open("wtte_recordreport", "con_begindate", day(1), "con_enddate", day(2));
        view.getModel().setValue("con_org", ref("bos_org", 1));
        view.getModel().setValue("con_enddate", null);
        view.refresh();
        view.getModel().setValue("con_enddate", day(2));
        view.getModel().setValue("con_value", "3");
        view.getModel().setValue("con_minvalue", "9");
        view.getModel().setValue("con_maxvalue", "2");
        view.refresh();
        assertEquals(Arrays.asList("tip: 请先选择考勤管理组织。", "tip: “考勤期间”和“归属日期”至少填一个。", "tip: 最大值应大于或等于最小值"),
                view.getMessages());
        assertTrue(view.getRows().isEmpty());
    }

    @Test
    void summaryReportShowsThePeriodTotalsRoundedToTheItemAccuracy() {
        // Period 300 belongs to org 1 and its entry 302 covers December, so dates 5 to 6 alone
        // select it.
        save("wtp_attperiod", "id", 300L, "org", 1L);
        save("wtp_attperiodentry", "id", 302L, "masterid", 300L, "begindate", day(1), "enddate", day(31));
        // Each row is {total id, file, item, value}.
        Object[][] totals = {{41L, 501L, 1002L, "15.54"}, {42L, 502L, 1001L, "30"}};
        for (Object[] t : totals) {
            save("wtctd_atttotalbase", "id", t[0], "orgid", ref("bos_org", 1), "attfileid", t[1], "perperiodbegindate", day(1),
                    "attfilevid", ref("wtp_attfilebase", (Long) t[1]), "perattperiodid", ref("wtp_attperiodentry", 302));
            save("wtctd_atttotaldetail", "attmain", ref("wtctd_atttotalbase", (Long) t[0]), "attitemid", ref("wtbd_attitem", (Long) t[2]),
                    "attitemvid", ref("wtbd_attitem", (Long) t[2]), "perattperiodid", ref("wtp_attperiodentry", 302),
                    "valuelong", new BigDecimal((String) t[3]));
        }
        // dates only: the organisation's periods that meet them
        ReportView view = open("wtte_recordsumreport", "con_org", ref("bos_org", 1), "con_begindate", day(5), "con_enddate", day(6));
        assertEquals(Arrays.asList("E1", "E2"), column(view, "attpersonnumber"));
        // 15.54 on item 1002 (accuracy 1) becomes 15.5, and 30 on item 1001 stays 30.
        assertEquals(Arrays.asList("15.5", "30"), column(view, "valuelong"));
        assertEquals("明细项目", view.getRows().get(0).get("showdetails"));
        // a row's history lists that row's item
        view.rowClick(1);
        view.invokeOperation("showsumhistory");
        // The third quick filter of the history list carries row 1's item id 1002.
        assertEquals("1002", String.valueOf(((ListShowParameter) view.getShownForms().get(0)).getListFilterParameter().getQFilters().get(2).getValue()));
        // its details open the detail report on that row's file, period and item
        save("wtdtd_attrecordbase", "id", 15L, "orgid", ref("bos_org", 1), "attfileid", 501L, "owndate", day(3),
                "attfilevid", ref("wtp_attfilebase", 501), "perattperiodid", ref("wtp_attperiodentry", 302));
        for (Object[] d : new Object[][] {{1001L, "15"}, {1002L, "8"}}) {
            save("wtdtd_attrecorddetail", "attmain", ref("wtdtd_attrecordbase", 15), "attitemid", ref("wtbd_attitem", (Long) d[0]),
                    "attitemtype", "0", "valuelong", new BigDecimal((String) d[1]), "owndate", day(3));
        }
        view.invokeOperation("showdetails");
        ReportView details = (ReportView) view.getOpenedViews().get(view.getOpenedViews().size() - 1);
        details.refresh();
        assertEquals(Collections.singletonList("A002"), column(details, "attitemnumber"));
        // Entry 301 has no master period of org 1, so filtering on it leaves no rows.
        view.getModel().setValue("con_attperiod", ref("wtp_attperiodentry", 301));
        view.refresh();
        assertTrue(view.getRows().isEmpty());
    }

    private void lines() {
        save("wtp_qttype", "id", 61L, "name", "Annual");
        // Each row is {file, busstatus, owned value, invalid value}; the past value is seeded
        // equal to the owned value.
        Object[][] lines = {{501L, "0", "5", "0"}, {501L, "0", "1", "0.5"}, {502L, "1", "9", "0"}};
        for (Object[] l : lines) {
            save("wtp_qtlinedetail", "org", ref("bos_org", 1), "attfilebo", ref("wtp_attfilebase", (Long) l[0]), "qttype", ref("wtp_qttype", 61),
                    "busstatus", l[1], "initstatus", "2", "usestartdate", day(1), "useenddate", day(31),
                    "ownvalue", new BigDecimal((String) l[2]), "pastvalue", new BigDecimal((String) l[2]), "invalidvalue", new BigDecimal((String) l[3]));
        }
    }

    @Test
    void quotaSummarySumsTheFilesLinesInUseThatYear() {
        lines();
        for (String number : new String[]{"wtte_qtsummaryreport", "wtte_qtsummarynobatch"}) {
            // Only file 501's lines, with busstatus "0", are counted: owned 5 + 1 = 6, and the
            // shown past value 6.5 equals past values 5 + 1 plus invalid 0.5.
            ReportView view = open(number, "con_org", ref("bos_org", 1), "con_useyear", day(1));
            assertEquals(Collections.singletonList("Li"), column(view, "attfilebo.name"));
            assertEquals(new BigDecimal("6"), view.getRows().get(0).getBigDecimal("ownvalue"));
            assertEquals(new BigDecimal("6.5"), view.getRows().get(0).getBigDecimal("pastvalue"));
        }
        ReportView view = open("wtte_qtsummaryreport", "con_org", ref("bos_org", 1), "con_useyear", day(1));
        view.hyperLinkClick("pastvalue", 1);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtte_pastdetail", shown.getFormId());
        assertEquals(4, ((List<?>) shown.getCustomParam("detailIds")).size());
        // Setting a generation year next to the use year is refused with a tip on refresh.
        view.getModel().setValue("con_genyear", day(1));
        view.refresh();
        assertEquals("tip: “生成年份”和“使用年份”只能保留1项，请调整。", view.getMessages().get(0));
    }
}
