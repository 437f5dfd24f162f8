/*
 * Checks the daily record list and the period total list, both driven by a display scheme. The
 * setup writes three daily records and three period totals for two persons in period 301 (December
 * 2026). It also saves one scheme of each kind, id 801. Each scheme shows the name field, the date
 * field and items 1001 and 1002, and sorts by the date field with sort method 1. The query helper
 * opens a report, sets the organisation, the scheme and any extra filter pairs, and refreshes it.
 * The tests then read the row columns, the messages and the forms opened by links and toolbar
 * operations. A grand-total row comes before the data rows in both lists.
 */
package kd.wtc.wtte.formplugin.web.report;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Day record list, its toolbar and links, period totals: display scheme, batches, total row, daily records. */
class DayAndPeriodReportsTest {

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(1L, 1L);
        save("bos_org", "id", 1L);
        save("wtbd_attitem", "id", 1001L, "boid", 1001L, "name", "Late", "iscurrentversion", true);
        save("wtbd_attitem", "id", 1002L, "boid", 1002L, "name", "Hours", "iscurrentversion", true);
        save("wtte_fieldscheme", "id", 901L, "name", "Name", "longnumber", "personid.name");
        save("wtte_fieldscheme", "id", 902L, "name", "Day", "longnumber", "owndate");
        for (long p : new long[]{501, 502}) {
            save("bos_person", "id", p, "name", "P" + p, "number", "E" + p);
            save("wtp_attfilebase", "id", p, "boid", p, "attperson", ref("bos_person", p), "usablestatus", "0");
        }
        save("wtp_attperiodentry", "id", 301L, "begindate", day(1), "enddate", day(31));
        // Each triple holds a record id, a person or file id, an owned day and a calculation day.
        // The detail value of item 1001 is the record id minus 10, so the values are 1, 2 and 3.
        // Each period total, with id record id plus 30, holds 1.5 of item 1002.
        long[][] base = {{11, 501, 2, 11}, {12, 501, 1, 5}, {13, 502, 1, 4}};
        for (long[] b : base) {
            save("wtdtd_attrecordbase", "id", b[0], "orgid", ref("bos_org", 1), "attfileid", b[1], "personid", ref("bos_person", b[1]),
                    "owndate", day((int) b[2]), "perattperiodid", ref("wtp_attperiodentry", 301), "calculatedate", day((int) b[3]));
            save("wtdtd_attrecorddetail", "attmain", ref("wtdtd_attrecordbase", b[0]), "attitemid", ref("wtbd_attitem", 1001),
                    "owndate", day((int) b[2]), "valuelong", new BigDecimal(b[0] - 10));
            save("wtctd_atttotalbase", "id", b[0] + 30, "orgid", ref("bos_org", 1), "attfileid", b[1], "personid", ref("bos_person", b[1]),
                    "perattperiodid", ref("wtp_attperiodentry", 301), "perperiodbegindate", day(1), "perperiodenddate", day(31));
            save("wtctd_atttotaldetail", "attmain", ref("wtctd_atttotalbase", b[0] + 30), "attitemid", ref("wtbd_attitem", 1002),
                    "perattperiodid", ref("wtp_attperiodentry", 301), "valuelong", new BigDecimal("1.5"));
        }
        // The two schemes share id 801 and the same display and sort entries. Only the period
        // total scheme also refers to the daily scheme.
        for (String scheme : new String[]{"wtte_dailydetscheme", "wtte_persumscheme"}) {
            DynamicObject plan = Store.newObject(scheme);
            plan.set("id", 801L);
            for (String field : new String[]{"901", "902", "1001", "1002"}) {
                plan.getDynamicObjectCollection("displayentryentity").addNew().set("fieldvalue", field);
            }
            DynamicObject sort = plan.getDynamicObjectCollection("sortentryentity").addNew();
            sort.set("sortvalue", "902");
            sort.set("sortmethod", "1");
            if ("wtte_persumscheme".equals(scheme)) {
                plan.set("dailydetscheme", ref("wtte_dailydetscheme", 801));
            }
            new HRBaseServiceHelper(scheme).saveOne(plan);
        }
    }

    static DynamicObject ref(String entity, long id) {
        return Store.load(entity, id);
    }

    static Date day(int d) {
        // Builds local midnight of the given day in December 2026. For example, day(4) is
        // 2026-12-04 00:00.
        return new Date(java.sql.Timestamp.valueOf(String.format("2026-12-%02d 00:00:00", d)).getTime());
    }

    /**
     * The arguments after the scheme are field and value pairs, so an odd count would fail on kv[i
     * + 1].
     */
    private static ReportView query(String number, String scheme, Object... kv) {
        ReportView view = (ReportView) Host.open(number);
        view.getModel().setValue("con_org", ref("bos_org", 1));
        view.getModel().setValue("con_showplan", ref(scheme, 801));
        for (int i = 0; i < kv.length; i += 2) {
            view.getModel().setValue((String) kv[i], kv[i + 1]);
        }
        view.refresh();
        return view;
    }

    private static List<String> column(ReportView view, String field) {
        return view.getRows().stream().map(r -> String.valueOf(r.get(field))).collect(Collectors.toList());
    }

    @Test
    void dayListShowsTheTotalRowThenTheDaysByTheSchemesSort() {
        // The property is set to 2 for the first query only and is cleared in the finally block,
        // so the second query runs without it. Both must give the same item column.
        System.setProperty("kd.wtc.wtte.attreport.tempTableThreshold", "2");
        try {
            ReportView view = query("wtte_dailydetailslist", "wtte_dailydetscheme", "owndatestart", day(1), "owndateend", day(20));
            assertEquals(Arrays.asList("全部总计", "", "", ""), column(view, "seq"));
            // Sort method 1 orders by day with the latest first: record 11 (day 2, value 1), then
            // records 12 and 13 (day 1, values 2 and 3). The total row sums them to 6 and has no
            // person name.
            assertEquals(Arrays.asList("6", "1", "2", "3"), column(view, "1001_"));
            assertEquals(Arrays.asList("null", "P501", "P501", "P502"), column(view, "personid.name"));
        } finally {
            System.clearProperty("kd.wtc.wtte.attreport.tempTableThreshold");
        }
        ReportView view = query("wtte_dailydetailslist", "wtte_dailydetscheme", "attperiodentry", ref("wtp_attperiodentry", 301));
        assertEquals(Arrays.asList("6", "1", "2", "3"), column(view, "1001_"));
    }

    @Test
    void dayListRefusesAQueryWithoutOrgPeriodOrScheme() {
        ReportView view = (ReportView) Host.open("wtte_dailydetailslist");
        // Every refresh fills in one more filter and adds one more tip: first the missing
        // organisation, then the missing period or date, then the missing scheme.
        view.refresh();
        view.getModel().setValue("con_org", ref("bos_org", 1));
        view.refresh();
        view.getModel().setValue("attperiodentry", ref("wtp_attperiodentry", 301));
        view.refresh();
        assertEquals(Arrays.asList("tip: 请先选择考勤管理组织。", "tip: “考勤期间”与“归属日期”至少一个必填。", "tip: “显示方案”必填。"),
                view.getMessages());
    }

    @Test
    void dayListLinksOpenTheRecordReportTheEvaluationDetailsAndTheBillsAfterTheEarliestCalculation() {
        ReportView view = query("wtte_dailydetailslist", "wtte_dailydetscheme", "attperiodentry", ref("wtp_attperiodentry", 301));
        // The clicked row belongs to person 501 on day 2. Its operation link opens the record
        // report filtered on that person, and its details link opens the evaluation details with
        // both files listed.
        view.hyperLinkClick("operation", 2);
        view.hyperLinkClick("viewDetails", 2);
        view.invokeOperation("notevabill");
        view.invokeOperation("vacationbill");
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(Arrays.asList("wtte_recordreport", "wtte_evadetails", "wtte_notevabill"),
                shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        assertEquals(501L, ((ReportShowParameter) shown.get(0)).getQueryParam().getFilter().getFilterItem("con_attperson").getValue());
        assertEquals("[501,502]", shown.get(1).getCustomParams().get("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID").toString());
        // The not-evaluated bill filter carries the earliest calculation day among the records,
        // which is day 4 from record 13.
        assertTrue(shown.get(2).getCustomParams().get("billfilter").toString().contains("\"auditDate\":" + day(4).getTime()));
        // The vacation bill operation opens no form. It only adds the licence tip, which is why
        // three forms were shown for four actions.
        assertEquals("tip: 用户没有有效许可。", view.getMessages().get(0));
        // an item's value: the record report of that person, day and item
        view.hyperLinkClick("1001_", 2);
        ReportShowParameter item = (ReportShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("1001", item.getQueryParam().getFilter().getFilterItem("con_attitem").getValue());
        assertEquals(day(2), item.getQueryParam().getFilter().getFilterItem("con_begindate").getValue());
    }

    @Test
    void periodTotalsSumTheItemsPerPersonAndLinkToTheSummaryReport() {
        ReportView view = query("wtte_attperiodtotallist", "wtte_persumscheme", "attperiodentry", ref("wtp_attperiodentry", 301));
        // The total row adds the three period totals, 1.5 × 3 = 4.5.
        assertEquals(Arrays.asList("4.5", "1.5", "1.5", "1.5"), column(view, "1002_"));
        view.hyperLinkClick("viewrecordsum", 2);
        ReportShowParameter shown = (ReportShowParameter) view.getShownForms().get(0);
        assertEquals("wtte_recordsumreport", shown.getFormId());
        assertEquals(301L, shown.getQueryParam().getFilter().getFilterItem("con_attperiod").getValue());
        view.invokeOperation("displayscheme");
        // The display scheme operation opens the period total scheme list. It is opened view 1,
        // after the record summary report.
        assertEquals("wtte_persumscheme", ((ListView) view.getOpenedViews().get(1)).getBillFormId());
        // a row's daily records: the daily list of that file's days of the period
        view.hyperLinkClick("dailyrecord", 2);
        ReportView days = (ReportView) view.getOpenedViews().get(2);
        days.refresh();
        // The daily list opened from the row holds only file 501's records: values 1 and 2, and a
        // total of 3.
        assertEquals(Arrays.asList("3", "1", "2"), column(days, "1001_"));
        assertEquals(Arrays.asList("null", "P501", "P501"), column(days, "personid.name"));
    }

    @Test
    void bothListsSortByASchemeFieldWhoseNameHoldsAsc() {
        save("wtte_fieldscheme", "id", 903L, "name", "Year", "longnumber", "ascriptionyear");
        // Each pair holds a base record id and the year to store. Ids below 40 are daily records
        // and the rest are period totals.
        long[][] years = {{11, 2024}, {12, 2026}, {13, 2025}, {41, 2024}, {42, 2025}, {43, 2026}};
        for (long[] y : years) {
            String entity = y[0] < 40 ? "wtdtd_attrecordbase" : "wtctd_atttotalbase";
            DynamicObject base = ref(entity, y[0]);
            base.set("ascriptionyear", y[1]);
            new HRBaseServiceHelper(entity).saveOne(base);
        }
        for (String scheme : new String[]{"wtte_dailydetscheme", "wtte_persumscheme"}) {
            DynamicObject plan = ref(scheme, 801);
            // Both schemes now sort by field 903, the year. Sort method 1 orders by year with the
            // latest first.
            plan.getDynamicObjectCollection("sortentryentity").get(0).set("sortvalue", "903");
            new HRBaseServiceHelper(scheme).saveOne(plan);
        }
        ReportView days = query("wtte_dailydetailslist", "wtte_dailydetscheme", "attperiodentry", ref("wtp_attperiodentry", 301));
        ReportView totals = query("wtte_attperiodtotallist", "wtte_persumscheme", "attperiodentry", ref("wtp_attperiodentry", 301));
        // The days come in the order record 12 (2026, value 2), 13 (2025, 3), 11 (2024, 1). The
        // totals come in the order 43 (P502), 42 (P501), 41 (P501).
        assertEquals(Arrays.asList("6", "2", "3", "1"), column(days, "1001_"));
        assertEquals(Arrays.asList("null", "P502", "P501", "P501"), column(totals, "personid.name"));
        for (ReportView view : Arrays.asList(days, totals)) {
            // the batch keys carry the sort field by its name; no column cut from its name is selected
            assertEquals(2026L, view.getQueryParam().byBatchInfo().getCurrentBatchRows().get(0).getLong("ascriptionyear"));
            assertFalse(view.getRows().get(1).containsProperty("riptionyear"));
        }
    }
}
