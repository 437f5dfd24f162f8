/*
 * Drives the exception-record list through the host against store data seeded fresh for each test,
 * and checks what the list shows, confirming records on someone's behalf, and the urging dialog
 * with its result form. Seed logs in user 1 and builds one person linked to user 11, an attendance
 * file with a frozen range on days 1 and 2, a late-arrival item, and a handling process whose
 * entry ties that item to action 3. It then saves three records of that person that differ only in
 * day and confirm status. The tests select rows by these record keys and later load the records
 * back to check the changes. All dates fall in December 2026 through day.
 */
package kd.wtc.wtte.formplugin.web.ex;

import static standin.Seed.row;
import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Exception record list (view, confirm, urge) and urging result. */
class ExRecordViewsTest {

    /**
     * Unconfirmed record on day 3, outside the frozen range, so it can be both confirmed and
     * urged.
     */
    private Object late;
    /**
     * Confirm status "1" on day 4; selecting it makes confirming and urging refuse the whole
     * selection.
     */
    private Object confirmed;
    /**
     * Unconfirmed record on day 2, inside the file state's frozen range of days 1 to 2, so urging
     * reports it as frozen and sends nothing for it.
     */
    private Object frozen;

    @BeforeEach
    void seed() {
        // Cleared first so the row counts and the get(0) queries in each test see only this test's
        // data.
        Store.clear();
        // User 1 is the one the confirm test later grants permission to, and the id expected as
        // the confirmer.
        Host.login(1L, 1L);
        DynamicObject zhang = save("hrpi_person", "name", "张三", "number", "P007");
        save("bos_user", "id", 1L, "name", "管理员", "number", "admin");
        // User 11 is linked to the person, and the urging test expects 11 as a push receiver.
        save("bos_user", "id", 11L, "name", "张三", "number", "U011", "person", zhang);
        DynamicObject file = save("wtp_attfilebase", "boid", 70L, "bsed", day(1), "bsled", day(31));
        // The frozen range is matched to the file through fileboid 70, which is the boid of the
        // file above.
        save("wtp_attstateinfo", "fileboid", 70L, "frozenstartdate", day(1), "frozenenddate", day(2));
        // The unit "minute" is expected to show in the list's time-unit column.
        DynamicObject item = save("wtbd_attitem", "name", "迟到", "unit", "minute");
        DynamicObject process = row("wtp_exprocess", "boid", 90L, "bsed", day(1), "bsled", day(31));
        DynamicObject handle = process.getDynamicObjectCollection("entryentity").addNew();
        handle.getDynamicObjectCollection("attitem").addNew().set("fbasedataid_id", item.getPkValue());
        // The action id 3 is what the list shows as the handling bill type of a record under this
        // process.
        handle.getDynamicObjectCollection("action").addNew().set("fbasedataid_id", 3L);
        // Saved only after its entry rows are filled, so the stored process carries the
        // item-to-action link.
        new HRBaseServiceHelper("wtp_exprocess").saveOne(process);
        late = record(zhang, file, item, process, 3, "0").getPkValue();
        confirmed = record(zhang, file, item, process, 4, "1").getPkValue();
        frozen = record(zhang, file, item, process, 2, "0").getPkValue();
    }

    @Test
    @SuppressWarnings("unchecked")
    void listShowsUnitsAndHandlingBillsAndOpensTheFileOfAPerson() {
        ListView list = (ListView) Host.open("wtte_exrecord");
        // One row for each of the three seeded records.
        assertEquals(3, list.getRows().size());
        assertEquals("分钟", list.getRows().get(0).getString("timeunit"));
        assertEquals("3", list.getRows().get(0).getString("exhandlebilltypeid"));
        // Of the first row's operation-column buttons, only the one with key "ot" is expected to
        // be visible.
        List<OperationColItem> buttons = (List<OperationColItem>) list.cellValue(0, "listoperationcolumnap");
        assertEquals(Arrays.asList("ot"), buttons.stream().filter(OperationColItem::isVisible).map(OperationColItem::getOperationKey)
                .collect(Collectors.toList()));
        assertTrue(((kd.bos.list.ListColumn) list.getListColumns().get(0)).isFixed());
        // Clicking the person name must open the attendance file bill, keyed by the only file in
        // the store.
        list.hyperLinkClick("personid_name", 0);
        assertEquals(Store.query("wtp_attfilebase").get(0).getPkValue(), ((BillShowParameter) list.getShownForms().get(0)).getPkId());
    }

    @Test
    void confirmForOthersNeedsThePermissionAndOnlyUnconfirmedRecords() {
        ListView list = (ListView) Host.open("wtte_exrecord");
        // A selection that mixes an unconfirmed and a confirmed record is refused before any
        // confirmation prompt.
        list.selectRows(late, confirmed);
        list.invokeOperation("exconfirm");
        assertEquals("confirm: 选择的记录中包含已确认的数据，请选择未确认的记录进行操作。", last(list.getMessages()));

        list.selectRows(late);
        list.invokeOperation("exconfirm");
        // The prompt is answered Yes, and the operation then fails on the missing proxy-confirm
        // permission.
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("error: 无“异常记录”的“代确认”权限，请联系管理员。", last(list.getMessages()));

        // Grants user 1 the exconfirm permission item on this entity; the same single-row
        // selection is then retried.
        save("perm_userpermission", "user", Store.load("bos_user", 1L), "app", "wtam", "entity", "wtte_exrecord", "permitem", "exconfirm");
        list.invokeOperation("exconfirm");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("success: 异常确认成功。", last(list.getMessages()));
        assertEquals("1", Store.load("wtte_exrecord", late).getString("confirmstatus"));
        // Confirming writes a confirm row that names user 1 as the confirmer and is linked back
        // from the record.
        DynamicObject confirm = Store.query("wtte_exrecordconfirm").get(0);
        assertEquals(1L, confirm.getLong("confirmpeople.id"));
        assertEquals(confirm.getPkValue(), Store.load("wtte_exrecord", late).get("exrecordconfirmid"));
    }

    @Test
    void urgingThroughTheDialogSendsTheOpenRecordsAndShowsTheResult() {
        // Second person with user 12 and a file of its own whose state has a lockto date but no
        // frozen range.
        DynamicObject li = save("hrpi_person", "name", "李四", "number", "P008");
        save("bos_user", "id", 12L, "name", "李四", "number", "U012", "person", li);
        DynamicObject file = save("wtp_attfilebase", "boid", 71L, "bsed", day(1), "bsled", day(31));
        save("wtp_attstateinfo", "fileboid", 71L, "lockto", day(1));
        Object liLate = record(li, file, Store.query("wtbd_attitem").get(0), Store.query("wtp_exprocess").get(0), 3, "0").getPkValue();
        Object template = save("msg_template", "number", "URGE", "msgchannel", "mcenter").getPkValue();
        ListView list = (ListView) Host.open("wtte_exrecord");
        // A confirmed record alone is refused with a tip, and no dialog opens, so the next dialog
        // is opened view 0.
        list.selectRows(confirmed);
        list.invokeOperation("urging");
        assertEquals("tip: 已确认的异常记录不能进行催办，请重新选择。", last(list.getMessages()));

        list.selectRows(late, liLate, frozen);
        list.invokeOperation("urging");
        AbstractFormView dialog = list.getOpenedViews().get(0);
        dialog.invokeOperation("send");
        // Sending without a template is refused and creates no push record.
        assertEquals("tip: 请先选择内容模板。", last(dialog.getMessages()));
        assertTrue(Store.query("wtte_expushrecord").isEmpty());
        dialog.pickF7("msgtemplate", template, -1);
        dialog.invokeOperation("send");

        List<DynamicObject> pushes = Store.query("wtte_expushrecord");
        // One push per receiver: 11 and 12, with nothing for the frozen record.
        assertEquals(Arrays.asList(11L, 12L), pushes.stream().map(p -> p.getLong("receiver.id")).sorted().collect(Collectors.toList()));
        // day(3) is new Date(126, 11, 3): year 1900 + 126 = 2026, zero-based month 11 = December,
        // so the info line reads 2026-12-03 followed by the item name.
        assertEquals("2026-12-03：迟到\n", pushes.get(0).getString("exinfo"));
        assertEquals("1", pushes.get(0).getString("pushstatus"));
        assertTrue(Store.load("wf_msg_message", pushes.get(0).get("msgid")).getString("content").contains("2026-12-03：迟到"));
        assertEquals(1, Store.load("wtte_exrecord", late).getInt("exurgingrecord.urgingcount"));
        assertEquals(1, Store.load("wtte_exrecord", liLate).getInt("exurgingrecord.urgingcount"));
        // An id of 0 means the frozen record never got an urging record.
        assertEquals(0L, Store.load("wtte_exrecord", frozen).getLong("exurgingrecord.id"));
        AbstractFormView result = list.getOpenedViews().get(1);
        assertEquals("wtte_exurgingresult", result.getFormNumber());
        // sum counts all three selected records and oknum the two that were sent; the first
        // failure line names the frozen record with its day-2 date.
        assertEquals("3", ((Label) result.getControl("sum")).getText());
        assertEquals("2", ((Label) result.getControl("oknum")).getText());
        assertEquals("张三(P007，2026-12-02，迟到) 数据已冻结", ((Label) result.getControl("attfilenumber0")).getText());

        // The selection is kept from before, and the dialog opened as view 2 already holds the
        // template picked last time.
        list.invokeOperation("urging");
        dialog = list.getOpenedViews().get(2);
        assertEquals(template, ((DynamicObject) dialog.getModel().getValue("msgtemplate")).getPkValue());
        dialog.invokeOperation("send");
        assertEquals(2, Store.load("wtte_exrecord", late).getInt("exurgingrecord.urgingcount"));
        assertEquals(2, Store.load("wtte_exrecord", liLate).getInt("exurgingrecord.urgingcount"));
        // A second round raises the counts to 2 on the same two urging records instead of adding
        // new ones.
        assertEquals(2, Store.query("wtte_exurgingrecord").size());
    }

    @Test
    void urgingARecordOfAPersonWithoutUserNeitherCountsItNorRaisesItsUrging() {
        // This person has no bos_user, so there is nobody to push to.
        DynamicObject wang = save("hrpi_person", "name", "王五", "number", "P009");
        DynamicObject file = save("wtp_attfilebase", "boid", 72L, "bsed", day(1), "bsled", day(31));
        save("wtp_attstateinfo", "fileboid", 72L, "lockto", day(1));
        Object wangLate = record(wang, file, Store.query("wtbd_attitem").get(0), Store.query("wtp_exprocess").get(0), 3, "0").getPkValue();
        Object template = save("msg_template", "number", "URGE", "msgchannel", "mcenter").getPkValue();
        ListView list = (ListView) Host.open("wtte_exrecord");
        list.selectRows(late, wangLate);
        list.invokeOperation("urging");
        AbstractFormView dialog = list.getOpenedViews().get(0);
        dialog.pickF7("msgtemplate", template, -1);
        dialog.invokeOperation("send");

        // Only the push for the late record of user 11 is made; the record without a receiver gets
        // no urging record and is not counted as sent.
        assertEquals(1, Store.query("wtte_expushrecord").size());
        assertEquals(1, Store.load("wtte_exrecord", late).getInt("exurgingrecord.urgingcount"));
        assertEquals(0L, Store.load("wtte_exrecord", wangLate).getLong("exurgingrecord.id"));
        AbstractFormView result = list.getOpenedViews().get(1);
        assertEquals("1", ((Label) result.getControl("oknum")).getText());
    }

    /**
     * Both the file version and file reference point at the same file, and the item doubles as the
     * exception attribute and as the one origin-item entry; the record is saved once these are
     * set.
     */
    private static DynamicObject record(DynamicObject person, DynamicObject file, DynamicObject item, DynamicObject process,
                                        int day, String confirm) {
        DynamicObject record = row("wtte_exrecord", "personid", person, "attfilevid", file, "attfileid", file, "attitemid", item,
                "exprocessid", process, "recorddate", day(day), "confirmstatus", confirm, "exattributeid", item);
        record.getDynamicObjectCollection("originitemvid").addNew().set("fbasedataid", item);
        new HRBaseServiceHelper("wtte_exrecord").saveOne(record);
        return record;
    }

    /**
     * Returns the newest message; an empty list makes get(-1) throw.
     */
    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    /**
     * Uses the deprecated Date constructor, whose year is offset from 1900 and whose month is
     * zero-based, giving midnight local time on that day of December 2026.
     */
    private static Date day(int day) {
        return new Date(126, 11, day);
    }
}
