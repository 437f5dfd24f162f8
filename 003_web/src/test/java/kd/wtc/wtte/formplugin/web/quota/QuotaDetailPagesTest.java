/*
 * Checks the quota-line list and the pages that adjust, extend or carry over a quota line. The
 * setup saves one attendance file, one quota type and one quota line in organisation 1, with
 * generation and use periods covering 2026 and period number 1, and logs in as user 1 of
 * organisation 1. The adjustment, extension and carry-over tests first pick that line through the
 * pickLine helper. The helper sets the file, the quota type, the scope and the query month in that
 * order, because the line picker refuses to open until those are filled. The save tests then check
 * the messages from each page's save check and the rows that end up stored. The import test sends
 * five rows at once and checks which of them are refused, and with which errors.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** The quota detail adjustment and extension pages pick a quota line and save through their check. */
class QuotaDetailPagesTest {

    private long lineId;

    /**
     * Turns an ISO date text into the instant of local midnight in the system time zone, so that
     * it matches the date values the pages store and compare.
     */
    static Date day(String text) {
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(1L, 1L);
        save("bos_org", "id", 1L);
        save("bos_org", "id", 2L);
        DynamicObject file = save("wtp_attfilebase", "id", 8001L, "boid", 8001L, "number", "F001", "name", "Li Lei",
                "usablestatus", "1", "iscurrentversion", true, "atttag", save("wtbd_attendtag", "attendstatus", "1"));
        DynamicObject type = save("wtp_qttype", "id", 51L, "name", "annual leave", "gentype", "B", "unit", "A");
        // The id of this line is kept in a field, because later tests pick the line by id and
        // compare it with stored references.
        lineId = save("wtp_qtlinedetail", "attfilebo", file, "qttype", type, "org", 1L, "source", "DT-000",
                "busstatus", "0", "genstartdate", day("2026-01-01"), "genenddate", day("2026-12-31"),
                "usestartdate", day("2026-01-01"), "useenddate", day("2026-12-31"), "periodnum", 1).getLong("id");
    }

    private static java.util.List<Long> ids(ListView list) {
        return list.getRows().stream().map(r -> r.getLong("id")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void quotaDetailListsShowTheLoginOrganisationUntilAnotherOrNoneIsSearched() throws Exception {
        // A second line is saved in organisation 2, outside the login organisation, so the list
        // filter can be seen at work.
        long other = save("wtp_qtlinedetail", "org", 2L).getLong("id");
        ListView lines = (ListView) Host.open("wtp_qtlinedetail");
        // Before any search, the list shows only lines of the login organisation 1.
        assertEquals(Collections.singletonList(lineId), ids(lines));
        lines.search(Collections.singletonMap("org.id", Collections.singletonList("2")));
        assertEquals(Collections.singletonList(other), ids(lines));
        assertEquals("2", lines.getPageCache().get("org.id"));
        // An empty value for the organisation search lifts the organisation filter, so both lines
        // are listed, and the cached organisation id is removed.
        lines.search(Collections.singletonMap("org.id", Collections.singletonList("")));
        assertEquals(Arrays.asList(lineId, other), ids(lines));
        assertEquals(null, lines.getPageCache().get("org.id"));
        // Two adjustments are saved in organisation 1 and one in organisation 2. Only the newer
        // organisation 1 adjustment refers to the line.
        long older = save("wtte_quotadetailmdfy", "org", 1L, "createtime", day("2026-01-01")).getLong("id");
        long newer = save("wtte_quotadetailmdfy", "org", 1L, "createtime", day("2026-02-01"), "qtdetailid", lineId).getLong("id");
        save("wtte_quotadetailmdfy", "org", 2L, "createtime", day("2026-03-01"));
        ListView adjustments = (ListView) Host.open("wtte_quotadetailmdfy_list");
        // The adjustment list shows only organisation 1 rows, ordered by creation time from newest
        // to oldest.
        assertEquals(Arrays.asList(newer, older), ids(adjustments));
        // In the export, row 0 is taken as the header, so row 1 holds the newer adjustment. Its
        // first cell holds the line number that the helper derives from the line id.
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(adjustments.exportFile())) {
            assertEquals(kd.wtc.wtp.business.quota.QTLineDetailNumHelper.convertNum(lineId),
                    book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }
        assertTrue(ids((ListView) Host.open("wtte_qtdetailextension_list")).isEmpty());
    }

    /**
     * Picks the line through the adjustment page's own line field. The carry-over page passes a
     * different field name through the second overload.
     */
    private AbstractFormView pickLine(String number) {
        return pickLine(number, "qtdetailid");
    }

    private AbstractFormView pickLine(String number, String lineField) {
        AbstractFormView view = Host.open(number);
        view.getModel().setValue("attfileid", 8001L);
        view.getModel().setValue("qttypeid", 51L);
        view.getModel().setValue("qtdetailscope", "A");
        view.getModel().setValue("querymonth", day("2026-03-01"));
        // The picker must accept the line here. Every test that uses this helper depends on the
        // line already being selected.
        assertTrue(view.pickF7(lineField, lineId, -1));
        return view;
    }

    @Test
    void adjustmentPicksALineOfTheFileAndSavesIt() {
        AbstractFormView view = pickLine("wtte_quotadetailmdfy");
        // Picking the line is expected to copy organisation 1 and the use end date 2026-12-31 from
        // the line onto the page.
        assertEquals(1L, view.getModel().getDataEntity().getLong("org.id"));
        assertEquals(day("2026-12-31"), view.getModel().getValue("useenddate"));
        // The picker's display text joins the quota type name with the line's generation range,
        // formatted as yyyy.MM.dd.
        Object name = view.getClientProperties().get("qtdetailid.v")[0];
        assertEquals("annual leave 生成范围：2026.01.01-2026.12.31", name.toString());
        // The label shows the display text expected for the quota type's unit code A.
        assertEquals("天", ((kd.bos.form.control.Label) view.getControl("unit")).getText());
        assertTrue(view.invokeOperation("save").isSuccess(), view.getMessages().toString());
        assertEquals(lineId, Store.query("wtte_quotadetailmdfy").get(0).getLong("qtdetailid.id"));
    }

    @Test
    void lineCanOnlyBePickedAfterFileTypeAndDate() {
        AbstractFormView view = Host.open("wtte_quotadetailmdfy");
        assertFalse(view.pickF7("qtdetailid", lineId, -1));
        view.getModel().setValue("attfileid", 8001L);
        assertFalse(view.pickF7("qtdetailid", lineId, -1));
        view.getModel().setValue("qttypeid", 51L);
        assertFalse(view.pickF7("qtdetailid", lineId, -1));
        assertArrayEquals(new String[]{"error: 请先选择人员信息。", "error: 请先选择定额类型。", "error: 请先选择日期。"},
                view.getMessages().toArray());
    }

    @Test
    void extensionPastItsLineIsRefusedWithTheCheckMessage() {
        AbstractFormView view = pickLine("wtte_qtdetailextension");
        // With delay method A and a delay of 2 in unit B, the save check expects a use start
        // before the line's generation start of 2026-01-01, and it refuses the save with that
        // message. Switching the method to B lets the same record save.
        view.getModel().setValue("source", "DT-002");
        view.getModel().setValue("delayusedate", "A");
        view.getModel().setValue("delaymethod", "A");
        view.getModel().setValue("delayunit", "B");
        view.getModel().setValue("delayvalue", new BigDecimal(2));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: 该明细数据的生成开始日期为2026年01月01日，使用开始时间需晚于等于2026年01月01日，请重新调整。",
                view.getMessages().get(0));
        view.getModel().setValue("delaymethod", "B");
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(1, Store.query("wtte_qtdetailextension").size());
    }

    @Test
    void carryAdjustmentTakesTheLineAsItsEntryRowAndSavesThroughItsChecks() {
        // Item 31 takes effect on 2026-01-01, before the change date. Item 32 takes effect on
        // 2027-06-01, after it, so item 32 cannot be used as the expired-duration item.
        save("wtbd_attitem", "id", 31L, "name", "carried", "firstbsed", day("2026-01-01"));
        save("wtbd_attitem", "id", 32L, "name", "lapsed", "firstbsed", day("2027-06-01"));
        AbstractFormView view = pickLine("wtte_qtdetailcarryaj", "qtdetailidview");
        // On the carry-over page, picking the line puts it as the first row of the carry record
        // entry, and the change date is taken from the line's use end 2026-12-31.
        assertEquals(lineId, view.getModel().getEntryEntity("qtdetailcdrecd").get(0).getLong("qtdetailid"));
        assertEquals(day("2026-12-31"), view.getModel().getValue("bsed"));
        view.getModel().setValue("cdmode", "B");
        view.getModel().setValue("cdtype", "A");
        view.getModel().setValue("cdduration", 31L);
        view.getModel().setValue("cdpastduration", 32L);
        // The first save is refused for the late item 32. The second is refused because no value
        // has been entered. Only after the value 2 is set does the save succeed, and the value is
        // stored as cdvalue.
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("cdpastduration", 31L);
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("scdvalue", new BigDecimal(2));
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(Arrays.asList("error: “过期时长”的考勤项目首次生效日期2027-06-01晚于变更生效日期2026-12-31，请重新选择。",
                "error: “cdvalue”需大于0。"), view.getMessages());
        assertEquals(new BigDecimal(2), Store.query("wtte_qtdetailcarryaj").get(0).getBigDecimal("cdvalue"));
    }

    /**
     * Builds an import row for the adjustment entity with file 8001, quota type 51, the given
     * organisation and scope B. The line is identified only by the detail number.
     */
    private DynamicObject imported(String detailNum, long org) {
        DynamicObject row = new HRBaseServiceHelper("wtte_quotadetailmdfy").generateEmptyDynamicObject();
        row.set("attfileid", Store.load("wtp_attfilebase", 8001L));
        row.set("qttypeid", Store.load("wtp_qttype", 51L));
        row.set("org", Store.load("bos_org", org));
        row.set("qtdetailscope", "B");
        row.set("detailnum", detailNum);
        return row;
    }

    @Test
    void importedAdjustmentsFindTheirLineByNumberOrAreRefused() {
        // The five rows are: the real line number, a missing number, a malformed number, a
        // well-formed number that matches no live line, and the real number in organisation 2.
        // Only the first is expected to pass.
        String num = kd.wtc.wtp.business.quota.QTLineDetailNumHelper.convertNum(lineId);
        kd.bos.entity.operate.result.OperationResult result = Host.importRows("wtte_quotadetailmdfy",
                imported(num, 1L), imported(null, 1L), imported("QU-BAD", 1L), imported("QU-0000000000001", 1L),
                imported(num, 2L));
        assertEquals(Arrays.asList("定额明细编码不能为空。", "“QU-BAD”定额明细不存在，请调整。", "没有匹配到生效的定额明细记录。",
                "没有当前考勤管理组织的导入权限，请修改后再导入。"), result.getErrors());
        // The one stored adjustment is linked to the line found by number. Its query month is set
        // to 2026-01-01, the line's start date.
        DynamicObject saved = Store.query("wtte_quotadetailmdfy").get(0);
        assertEquals(lineId, saved.getLong("qtdetailid.id"));
        assertEquals(day("2026-01-01"), saved.getDate("querymonth"));
    }
}
