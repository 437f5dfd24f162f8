/*
 * Tests the trim and reset revision bills, their lists, the history list, the file query list and
 * the import start, against a store that is rebuilt before each test. The seed method clears the
 * store and logs in user 1 at org 1. It seeds three items, with item 42 disabled, and four current
 * files 71 to 74, where file 72 ends on Dec 15 and file 73 has usable status "-1". It also gives
 * file 74 a storageto date of Dec 5. The bill and resetBill helpers store bills with one entry row
 * each, and the ids and text helpers read list rows and label texts. Each test drives views
 * through Host and then asserts on opened or shown views, fail reasons or stored rows.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Revision list with its check chain, its bill, operation result page, history list, import, file query list. */
class RevisionListTest {

    @BeforeEach
    void seed() {
        // The store is cleared first, so each test sees only these seeded rows plus its own.
        Store.clear();
        Host.login(1L, 1L);
        save("wtbd_attitem", "id", 41, "boid", 41L, "name", "加班", "enable", "1", "unit", "hour");
        // Item 42 has enable "0" and no unit; the chain test below uses it to get the
        // unusable-item refusal.
        save("wtbd_attitem", "id", 42, "name", "旧项目", "enable", "0");
        save("wtbd_attitem", "id", 43, "name", "调休", "enable", "1", "unit", "day");
        // Each file's id equals its boid. File 72 ends on Dec 15 and the others end on Dec 31.
        // File 73 has usable status "-1" and the others have "0".
        for (long boid = 71; boid <= 74; boid++) {
            save("wtp_attfilebase", "id", boid, "boid", boid, "name", "P" + boid, "number", "F" + boid, "startdate", day(1, 1),
                    "enddate", day(12, boid == 72 ? 15 : 31), "usablestatus", boid == 73 ? "-1" : "0", "iscurrentversion", true);
        }
        // This storageto date makes rows of file 74 that cover Dec 1 to 10 fail, as both the
        // new-bill test and the chain test expect.
        save("wtp_attstateinfo", "id", 1, "fileboid", 74L, "storageto", day(12, 5));
    }

    private static Date day(int month, int day) {
        // Midnight in the system zone of 2026; expected values are built with the same helper, so
        // the zone cancels out.
        return Date.from(LocalDate.of(2026, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * An unsaved object with only its id set, used as a reference value for base data fields.
     */
    private static DynamicObject ref(String entity, long id) {
        DynamicObject ref = Store.newObject(entity);
        ref.set("id", id);
        return ref;
    }

    /** A trim bill of one person and one item over a range of December. */
    private static void bill(long id, long org, long fileBoid, long item, int from, int to) {
        // The header's revision dates are set to the row's own range.
        DynamicObject bill = save("wtte_daydetailtrim", "id", id, "number", "T" + id, "status", "A", "org", ref("bos_org", org),
                "revisionstartdate", day(12, from), "revisionenddate", day(12, to));
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("attfilebase", ref("wtp_attfilebase", fileBoid));
        row.set("startdate", day(12, from));
        row.set("enddate", day(12, to));
        row.set("itemunit", "hour");
        row.getDynamicObjectCollection("attitem").addNew().set("fbasedataid", ref("wtbd_attitem", item));
        // saveOne stores the bill with the entry row that was added after save built it.
        new HRBaseServiceHelper("wtte_daydetailtrim").saveOne(bill);
    }

    private static List<Object> ids(ListView list) {
        // Keeps the list order, so the assertions also check the row order.
        return list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void submitPassesGoodBillsAndShowsWhyTheOthersFail() {
        // Bill 803 belongs to org 2, so the list opened under org 1 shows only 801 and 802.
        bill(801, 1, 71, 41, 1, 10);
        bill(802, 1, 72, 41, 10, 20);
        bill(803, 2, 71, 41, 1, 2);
        ListView list = (ListView) Host.open("wtte_daydetailtrim");
        assertEquals(Arrays.asList(801L, 802L), ids(list));

        list.selectRows(801L);
        // Bill 801 passes alone. Submitted together with 802, the batch fails: 802 covers Dec 10
        // to 20, which runs past file 72's end on Dec 15.
        assertTrue(list.invokeOperation("submit").isSuccess());
        list.selectRows(801L, 802L);
        assertEquals(false, list.invokeOperation("submit").isSuccess());
        // The first submit succeeded and opened no view here, so index 0 is the result page of the
        // failed submit.
        AbstractFormView result = list.getOpenedViews().get(0);
        assertEquals("2/1/1", text(result, "sum") + "/" + text(result, "oknum") + "/" + text(result, "failnum"));
        assertEquals("F72  P72 ： 不可跨员工档案的有效期（2026-01-01 至 2026-12-15）修正考勤项目，新增数据失败。",
                text(result, "attfilenumber0"));
        // The failed row reports item 41's name.
        assertEquals("加班", result.getModel().getEntryEntity("entryentity").get(0).get("itemname"));
        // The test expects this panel to be hidden on the result page.
        assertEquals(false, result.getVisibleStates().get("detailflexpanelap1"));
    }

    @Test
    void newBillGetsRowsFromTheBatchPageAndSavesOnlyWhenTheChainPasses() {
        ListView list = (ListView) Host.open("wtte_daydetailtrim");
        list.invokeOperation("new");
        AbstractFormView bill = list.getOpenedViews().get(0);
        // The new bill defaults its org to the logged-in org 1.
        assertEquals(1L, ((DynamicObject) bill.getModel().getValue("org")).getPkValue());
        bill.invokeOperation("addbatch");
        AbstractFormView batch = bill.getOpenedViews().get(0);
        batch.getModel().setValue("startdate", day(12, 1));
        batch.getModel().setValue("enddate", day(12, 10));
        // Two files are picked with row -1; the item page then opens as the batch page's first
        // opened view.
        batch.pickF7("attfilebase", Arrays.asList(71L, 74L), -1);
        AbstractFormView item = batch.getOpenedViews().get(0);
        item.pickF7("attitem", Collections.singletonList(41L), -1);
        item.getModel().setValue("value", 2);
        // Saving the batch writes one bill row per picked file, each taking unit "hour" from item
        // 41.
        batch.invokeOperation("save");
        assertEquals("[hour/71, hour/74]", bill.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("itemunit") + "/" + r.getLong("attfilebase.boid")).collect(Collectors.toList()).toString());
        // Row 1 (file 74) is switched to item 43, and its unit follows that item to "day".
        bill.getModel().setEntryCurrentRowIndex("entryentity", 1);
        bill.pickF7("attitem", Collections.singletonList(43L), -1);
        assertEquals("[hour/41, day/43]", bill.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("itemunit") + "/" + r.getDynamicObjectCollection("attitem").get(0).getLong("fbasedataid.id")).collect(Collectors.toList()).toString());

        // The row of file 74 fails against its Dec 5 storageto date. The result page is view 1
        // because view 0 is the batch page.
        assertEquals(false, bill.invokeOperation("save").isSuccess());
        AbstractFormView result = bill.getOpenedViews().get(1);
        assertEquals("F74  P74 ： 档案已封存至2026-12-05，新增数据失败。", text(result, "attfilenumber0"));
        // The result row names item 43, since that row's item was changed.
        assertEquals("调休", result.getModel().getEntryEntity("entryentity").get(0).get("itemname"));
        // Once the row of file 74 is gone, only file 71 remains, so the save passes and the stored
        // bill has one row.
        bill.getModel().deleteEntryRow("entryentity", 1);
        assertTrue(bill.invokeOperation("save").isSuccess());
        assertEquals(1, Store.load("wtte_daydetailtrim", bill.getModel().getDataEntity().getPkValue())
                .getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void resetBillTakesItsRevisionDatesFromItsRowsForTheOverlapCheck() {
        // file 71 is a version of the file 7100: the overlap is found by the file's boid
        save("wtp_attfilebase", "id", 71L, "boid", 7100L, "usablestatus", "0", "iscurrentversion", true);
        // R1 has status "C" and covers Dec 3 to 10. The new row below covers Dec 8 to 12, which
        // overlaps it.
        resetBill(1, "C", 3, 10);
        ListView list = (ListView) Host.open("wtte_daydetailreset");
        list.invokeOperation("new");
        AbstractFormView bill = list.getOpenedViews().get(0);
        // The new bill starts with no rows, so one is created and filled at index 0.
        bill.getModel().createNewEntryRow("entryentity");
        bill.getModel().setValue("attfilebase", 71L, 0);
        bill.getModel().setValue("startdate", day(12, 8), 0);
        bill.getModel().setValue("enddate", day(12, 12), 0);
        bill.pickF7("attitem", Collections.singletonList(41L), 0);
        assertEquals(false, bill.invokeOperation("save").isSuccess());
        assertEquals("与现有日明细重置数据 R1 日期范围重叠，不可重复新增。",
                bill.getOpenedViews().get(0).getModel().getEntryEntity("entryentity").get(0).get("failreason"));
        // With the row starting on Dec 11 the overlap is gone. The header dates are then taken
        // from the row, giving Dec 11 and Dec 12.
        bill.getModel().setValue("startdate", day(12, 11), 0);
        assertTrue(bill.invokeOperation("save").isSuccess());
        Object id = bill.getModel().getDataEntity().getPkValue();
        DynamicObject saved = Store.load("wtte_daydetailreset", id);
        assertEquals(day(12, 11) + "/" + day(12, 12), saved.getDate("revisionstartdate") + "/" + saved.getDate("revisionenddate"));

        // R2 covers Dec 12 to 20, which overlaps the saved bill's Dec 11 to 12. The fail page is
        // view 1 because view 0 is the bill opened by "new".
        resetBill(2, "B", 12, 20);
        list.selectRows(id);
        assertEquals(false, list.invokeOperation("submit").isSuccess());
        assertEquals("与现有日明细重置数据 R2 日期范围重叠，不可重复新增。", list.getOpenedViews().get(1).getModel()
                .getEntryEntity("entryentity").get(0).get("failreason"));
    }

    /** A stored reset bill of file 71 and item 41 over a range of December. */
    private static void resetBill(long id, String status, int from, int to) {
        // The header gets no revision dates here, unlike the bill helper; each reset bill uses
        // file 71, item 41 and unit "hour".
        DynamicObject bill = save("wtte_daydetailreset", "id", id, "number", "R" + id, "status", status, "org", ref("bos_org", 1));
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("attfilebase", ref("wtp_attfilebase", 71));
        row.set("startdate", day(12, from));
        row.set("enddate", day(12, to));
        row.set("itemunit", "hour");
        row.getDynamicObjectCollection("attitem").addNew().set("fbasedataid", ref("wtbd_attitem", 41));
        new HRBaseServiceHelper("wtte_daydetailreset").saveOne(bill);
    }

    private static String text(AbstractFormView view, String key) {
        // The control under the key must be a Label, or the cast throws.
        return ((Label) view.getControl(key)).getText();
    }

    @Test
    void eachCheckOfTheChainRefusesItsCase() {
        // Each bill hits one check: 901 uses the unusable file 73, 902 the disabled item 42, and
        // 903 file 74 with its storageto date.
        bill(901, 1, 73, 41, 1, 10);
        bill(902, 1, 71, 42, 1, 10);
        bill(903, 1, 74, 41, 1, 10);
        ListView list = (ListView) Host.open("wtte_daydetailtrim");
        // Each bill is submitted alone, so each submit adds one result view and the reasons come
        // out in bill order.
        for (long id = 901; id <= 903; id++) {
            list.selectRows(id);
            list.invokeOperation("submit");
        }
        List<Object> reasons = list.getOpenedViews().stream()
                .map(v -> v.getModel().getEntryEntity("entryentity").get(0).get("failreason")).collect(Collectors.toList());
        assertEquals(Arrays.asList("不可调整已废弃档案的考勤结果，请核对。", "存在不可用的考勤项目",
                "档案已封存至2026-12-05，新增数据失败。"), reasons);
    }

    @Test
    void listFiltersByRememberedOrgAndByRevisionDateOverlap() {
        bill(801, 1, 71, 41, 1, 10);
        bill(802, 1, 72, 41, 10, 20);
        bill(803, 2, 71, 41, 1, 2);
        ListView list = (ListView) Host.open("wtte_daydetailtrim");
        // Only 802 (Dec 10 to 20) overlaps Dec 15 to 31; 801 ends on Dec 10 and 803 is in org 2.
        list.search(Collections.singletonMap("revisiondate", Arrays.asList(day(12, 15), day(12, 31))));
        assertEquals(Collections.singletonList(802L), ids(list));
        // The org filter is kept in the page cache. The date filter still applies, and 803 (Dec 1
        // to 2) falls outside it, so the list is empty.
        list.search(Collections.singletonMap("org.id", Collections.singletonList("2")));
        assertEquals("2", list.getPageCache().get("org.id"));
        assertEquals(Collections.emptyList(), ids(list));
        // Clearing only the date filter leaves the org 2 filter in place, so 803 shows.
        list.search(Collections.singletonMap("revisiondate", Collections.emptyList()));
        assertEquals(Collections.singletonList(803L), ids(list));
    }

    @Test
    void historyStepDetailOpensTheStepListOfTheFocusedRecord() {
        save("wtte_revisionhis", "id", 5, "org", ref("bos_org", 1), "revisiontype", "day", "adjusttype", "reset",
                "startdate", day(12, 1), "enddate", day(12, 3));
        ListView list = (ListView) Host.open("wtte_revisionhis");
        // With no row selected, stepdetail shows no form.
        list.invokeOperation("stepdetail");
        assertTrue(list.getShownForms().isEmpty());
        list.selectRows(5L);
        list.invokeOperation("stepdetail");
        ListShowParameter shown = (ListShowParameter) list.getShownForms().get(0);
        // The step list opened for the selected record is the reset-detail list, filtered by that
        // record's id.
        assertEquals("wtte_detailboslist/wtte_dayresetdetail", shown.getFormId() + "/" + shown.getBillFormId());
        assertEquals("[(revisionhisid = 5)]", shown.getListFilterParameter().getQFilters().toString());
        // Dec 4 to 9 doesn't overlap the record's Dec 1 to 3, so the list is empty.
        list.search(Collections.singletonMap("revisiondate", Arrays.asList(day(12, 4), day(12, 9))));
        assertEquals(Collections.emptyList(), ids(list));
    }

    @Test
    void fileQueryListShowsThePassedFilesAndTellsTheParentTheClickedOne() {
        AbstractFormView parent = Host.open("wtte_batchdaydetailtrim_stub");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_reattfilebaquerylist");
        parameter.setBillFormId("wtte_reattfilebasequery");
        // The id list passed in limits the query list to files 71 and 72.
        parameter.setCustomParam("id", Arrays.asList(71L, 72L));
        parent.showForm(parameter);
        ListView list = (ListView) parent.getOpenedViews().get(0);
        assertEquals(Arrays.asList(71L, 72L), ids(list));
        // Clicking a row writes that row's id, as a list text, into the parent's page cache under
        // "chooseperson".
        list.rowClick(72L);
        assertEquals("[72]", parent.getPageCache().get("chooseperson"));
        // Opened without the id parameter, the same list shows no rows.
        assertEquals(Collections.emptyList(), ids((ListView) Host.open("wtte_reattfilebaquerylist")));
    }

    @Test
    void revisionImportKeepsTheImportTypeFixed() {
        Map<String, Boolean> enabled = Host.startImport("wtte_daydetailtrim", Collections.emptyList()).getEnabledStates();
        // On the trim bill's import start, both radio fields are disabled; the history import
        // changes no enabled state.
        assertEquals("{radiofield1=false, radiofield2=false}", enabled.toString());
        assertTrue(Host.startImport("wtte_revisionhis", Collections.emptyList()).getEnabledStates().isEmpty());
    }

    @Test
    void resetsMayNotOverlapAndFrozenFilesRefuseWhenTheParameterSaysSo() {
        // R1 covers Dec 3 to 10 and R2 covers Dec 6 to 10, both on file 71 with status "A".
        for (long id = 1; id <= 2; id++) {
            DynamicObject bill = save("wtte_daydetailreset", "id", id, "number", "R" + id, "status", "A", "org", ref("bos_org", 1));
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("attfilebase", ref("wtp_attfilebase", 71));
            row.set("startdate", day(12, (int) id * 3));
            row.set("enddate", day(12, 10));
            row.set("itemunit", "day");
            row.getDynamicObjectCollection("attitem").addNew().set("fbasedataid", ref("wtbd_attitem", 41));
            new HRBaseServiceHelper("wtte_daydetailreset").saveOne(bill);
        }
        ListView list = (ListView) Host.open("wtte_daydetailreset");
        list.selectRows(1L, 2L);
        // Submitting both makes R1's row fail on its overlap with R2.
        list.invokeOperation("submit");
        assertEquals("与现有日明细重置数据 R2 日期范围重叠，不可重复新增。", list.getOpenedViews().get(0).getModel()
                .getEntryEntity("entryentity").get(0).get("failreason"));

        // File 71 is frozen from Dec 1 to 4, inside R1's range, yet R1 alone still passes while no
        // parameter is stored.
        save("wtp_attstateinfo", "id", 2, "fileboid", 71L, "frozenstartdate", day(12, 1), "frozenenddate", day(12, 4));
        list.selectRows(1L);
        assertTrue(list.invokeOperation("submit").isSuccess());
        // Stores adjustmentattitem true for org 1 under the wtte_attrecordparam console row. After
        // that, the same selection of R1 is refused with the frozen range message.
        save("bas_sysparaconsole", "id", 3, "formid", "wtte_attrecordparam");
        save("bas_sysparameter", "id", 4, "paramid", 3L, "orgid", 1L, "data", "{\"adjustmentattitem\":true}");
        assertEquals(false, list.invokeOperation("submit").isSuccess());
        assertEquals("档案已冻结，冻结日期为 2026-12-01 至 2026-12-04，新增数据失败。", list.getOpenedViews().get(1).getModel()
                .getEntryEntity("entryentity").get(0).get("failreason"));
    }
}
