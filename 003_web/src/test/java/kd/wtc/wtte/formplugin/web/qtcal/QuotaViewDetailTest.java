/*
 * Checks three leave-quota detail popups: the owned-detail page, the overdraft detail page and the
 * used-value link of the summary report. Each test writes fixture records through the seed helper,
 * opens a form through the host with the parameters a caller would pass, and then reads the page's
 * entry grid, messages and shown forms. The setup makes user 7 of organisation 1 the login and
 * grants that user the view-history permission item on the owned-detail entity. The owned-detail
 * test depends on the order of its calls, because it switches the login to user 8 before the last
 * history request.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import standin.Host;
import standin.Store;

/** Leave-quota detail popups: the details passed, their history by source and permission. */
class QuotaViewDetailTest {

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(7L, 1L);
        save("wtp_qttype", "id", 301L);
        save("wtp_attfilebase", "id", 101L, "org", 1L);
        // Detail 5001 carries an item value of ten. Detail 5002 has none, and the owned-detail
        // page is expected to show it as zero.
        save("wtte_quotadetail", "id", 5001L, "qttypeid", 301L, "attfileid", Store.load("wtp_attfilebase", 101L), "attitemvalue", BigDecimal.TEN, "source", "DT-001");
        save("wtte_quotadetail", "id", 5002L, "qttypeid", 301L, "attfileid", Store.load("wtp_attfilebase", 101L), "source", "DT-002");
        // The permission is granted only to user 7, so the history request made after switching to
        // user 8 is expected to be refused.
        save("perm_userpermission", "id", 1L, "user", 7L, "app", "wtte", "entity", "wtte_owndetail", "permitem", "wtte_qt_viewhis");
    }

    /**
     * Collects one field from every row of the page's entry grid, in row order, so that whole
     * columns can be compared as lists.
     */
    private static List<Object> column(AbstractFormView view, String field) {
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    @Test
    void ownedDetailsListTheirValuesAndOpenTheHistoryOnlyOfCalculatedRowsWithPermission() {
        AbstractFormView view = Host.open("wtte_owndetail", Map.of("detailIds", List.of(5001L, 5002L), "year", "2026"));
        assertEquals(List.of(BigDecimal.TEN, BigDecimal.ZERO), column(view, "attitemvalue"));
        EntryGrid grid = view.getControl("entryentity");
        // Row 1 (detail 5002) is expected to produce the tip instead of opening a history list.
        // Row 0 (detail 5001) then opens the record list, and the third request, made as user 8,
        // produces the permission error.
        grid.rowClick(1);
        view.invokeOperation("viewhis");
        grid.rowClick(0);
        view.invokeOperation("viewhis");
        Host.login(8L, 1L);
        view.invokeOperation("viewhis");
        assertEquals(List.of("tip: 手动新增数据，无核算历史。", "error: 无“wtte_owndetail”的“查看流水”权限，请联系管理员。"), view.getMessages());
        // Only the single request from row 0 with permission opens a form. The tip and the refusal
        // each add a message and open nothing.
        assertEquals(List.of("wtte_quotarecordlist"), view.getShownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
    }

    @Test
    void overdraftDetailsShowTheAuditDateOfEachBill() {
        // The quota line shares the quota type and organisation of detail 5001. Two deal records
        // of deal type 1 point at it, each tied to a leave bill by its bill number.
        Object line = save("wtp_qtlinedetail", "qttype", Store.load("wtp_qttype", 301L), "org", 1L).getPkValue();
        for (String billno : List.of("VA-1", "VA-2")) {
            save("wtp_qtdealrecord", "linedetail", Store.load("wtp_qtlinedetail", line), "dealtype", 1, "billno", billno);
            // The day of the audit date is read from the fourth character of the bill number, so
            // VA-1 gets 2026-03-01 and VA-2 gets 2026-03-02.
            save("wtabm_vaapply", "billno", billno, "auditdate", java.sql.Date.valueOf("2026-03-0" + billno.charAt(3)));
        }
        // The line-to-detail map is keyed by the line id as a string and maps the line to detail
        // 5001. Through it the page finds the bills behind the overdraft value.
        AbstractFormView view = Host.open("wtte_useoddetail", new java.util.HashMap<>(Map.of("detailIds", List.of(5001L),
                "fieldName", "useodvalue", "year", "2026", "lineToDetailMap", new com.alibaba.fastjson.JSONObject(Map.of(line.toString(), 5001L)))));
        // Each bill appears in its own row, in the order its deal record was saved, and shows that
        // bill's audit date.
        assertEquals(List.of(java.sql.Date.valueOf("2026-03-01"), java.sql.Date.valueOf("2026-03-02")), column(view, "oddate"));
    }

    @Test
    void usedDetailsOpenedFromTheSummaryReportListTheBillsOfTheLines() {
        save("bos_org", "id", 1L);
        save("wtp_attfilebase", "id", 501L, "boid", 501L, "name", "Li", "iscurrentversion", true, "usablestatus", "1");
        java.util.Date day = kd.wtc.wtbs.common.util.WTCDateUtils.str2Date("2026-03-01", "yyyy-MM-dd");
        // The line is in organisation 1 and its use period is the single day 2026-03-01, which
        // falls in the year chosen on the report. It has a used value of one.
        save("wtp_qtlinedetail", "id", 71L, "org", Store.load("bos_org", 1L), "attfilebo", Store.load("wtp_attfilebase", 501L),
                "qttype", Store.load("wtp_qttype", 301L), "busstatus", "0", "initstatus", "2", "usestartdate", day, "useenddate", day,
                "usedvalue", BigDecimal.ONE);
        save("wtp_qtdealrecord", "linedetail", Store.load("wtp_qtlinedetail", 71L), "dealtype", 3, "billno", "LV-1", "value", BigDecimal.ONE);
        kd.bos.mvc.report.ReportView report = (kd.bos.mvc.report.ReportView) Host.open("wtte_qtsummaryreport");
        report.getModel().setValue("con_org", Store.load("bos_org", 1L));
        report.getModel().setValue("con_useyear", day);
        report.refresh();
        // Clicks the used-value cell at row index 1 of the refreshed report. The first view opened
        // from that click should list bill LV-1.
        report.hyperLinkClick("usedvalue", 1);
        assertEquals(List.of("LV-1"), column(report.getOpenedViews().get(0), "billno"));
    }
}
