/*
 * Checks the batch day-detail revision page and its item sub pages. The open helper first opens
 * the revision host page and then shows the requested batch page from it, so each batch page is a
 * child view. The batch page opens its own item page and person list as children. The child helper
 * finds them by form number and takes the latest one, so after an added item page the newest is
 * used. The tests fill dates, persons, items and values, run save or delete, and check the
 * returned data, the stored rows or the messages in order.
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
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import standin.Host;
import standin.Store;

/** Batch revision page, item info sub pages: through the host. */
class RevisionBatchTest {

    private AbstractFormView batch;

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(1L, 1L);
        save("wtbd_attitem", "id", 41, "unit", "hour");
        save("wtbd_attitem", "id", 42, "unit", "day");
        for (long boid = 71; boid <= 72; boid++) {
            save("wtp_attfilebase", "id", boid, "boid", boid, "usablestatus", "0", "iscurrentversion", true);
        }
        // Every test works on the batch trim page opened under a fresh host page.
        batch = open("wtte_batchdaydetailtrim");
    }

    private static AbstractFormView open(String number) {
        AbstractFormView parent = Host.open("wtte_daydetailtrim");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(number);
        parent.showForm(parameter);
        return parent.getOpenedViews().get(0);
    }

    private static Date day(int day) {
        return Date.from(LocalDate.of(2026, 12, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Returns the most recently opened child with the given form number. It fails with an index
     * error if none is open.
     */
    private static AbstractFormView child(AbstractFormView view, String number) {
        List<AbstractFormView> found = view.getOpenedViews().stream().filter(v -> v.getFormNumber().equals(number))
                .collect(Collectors.toList());
        return found.get(found.size() - 1);
    }

    /**
     * Replaces the item page's multi-select items with references to the given attendance items,
     * in order.
     */
    private static void items(AbstractFormView itemPage, long... ids) {
        DynamicObjectCollection items = new DynamicObjectCollection();
        for (long id : ids) {
            items.addNew().set("fbasedataid", Store.load("wtbd_attitem", id));
        }
        itemPage.getModel().setValue("attitem", items);
    }

    @Test
    void savingReturnsTheItemsAndThePickedPersonsToTheRevisionPage() {
        batch.getModel().setValue("startdate", day(1));
        batch.getModel().setValue("enddate", day(5));
        // Picking two files fills the person list with one row per file.
        batch.pickF7("attfilebase", Arrays.asList(71L, 72L), -1);
        ListView persons = (ListView) child(batch, "wtte_reattfilebaquerylist");
        assertEquals(2, persons.getRows().size());
        AbstractFormView item = child(batch, "wtte_trimiteminfo");
        items(item, 41);
        item.getModel().setValue("value", 2);
        batch.invokeOperation("save");

        // Saving hands back a map with the picked files and the item rows, then closes the page.
        // The item row records the type add, the unit hour from item 41 and the value 2.
        Map<?, ?> returned = (Map<?, ?>) batch.getReturnData();
        assertEquals(Arrays.asList(71L, 72L), ((List<?>) returned.get("attfile")).stream()
                .map(f -> ((DynamicObject) f).getLong("boid")).collect(Collectors.toList()));
        DynamicObject info = (DynamicObject) ((List<?>) returned.get("attitem")).get(0);
        assertEquals("add/hour/2", info.get("type") + "/" + info.get("itemunit") + "/" + info.get("value"));
        assertTrue(batch.isClosed());
    }

    @Test
    void savingRefusesMissingDatesItemsValuesAndPersons() {
        // Each save is refused with only the first missing piece, in this order: dates, items,
        // values, then persons.
        batch.invokeOperation("save");
        batch.getModel().setValue("startdate", day(1));
        batch.getModel().setValue("enddate", day(5));
        batch.invokeOperation("save");
        items(child(batch, "wtte_trimiteminfo"), 41);
        // The button adds a second item page. The child helper then returns that page, while view
        // 0 is still the first item page, so both values are filled before the last save.
        batch.click("buttonap");
        items(child(batch, "wtte_trimiteminfo"), 42);
        batch.invokeOperation("save");
        child(batch, "wtte_trimiteminfo").getModel().setValue("value", 1);
        batch.getOpenedViews().get(0).getModel().setValue("value", 1);
        batch.invokeOperation("save");
        assertEquals(Arrays.asList("error: “日期范围”不能为空，请重新选择。", "error: “考勤项目”不能为空，请重新选择。",
                "error: “调整值”不能为空，请重新填写。",
                "error: “适用范围”和“补充修正人员”不能均为空，请按条件选择或单独选择人员进行修正。"), batch.getMessages());
    }

    @Test
    void deletingRemovesTheClickedPersonOrAsksForOne() {
        batch.getModel().setValue("startdate", day(1));
        batch.getModel().setValue("enddate", day(5));
        batch.pickF7("attfilebase", Arrays.asList(71L, 72L), -1);
        // Deleting with no person row clicked only gives the tip. After row 71 is clicked, only 71
        // is removed.
        batch.invokeOperation("delete");
        ListView persons = (ListView) child(batch, "wtte_reattfilebaquerylist");
        persons.rowClick(71L);
        batch.invokeOperation("delete");
        assertEquals(Collections.singletonList(72L), persons.getRows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
        assertEquals(Collections.singletonList("tip: 请先选择一行数据。"), batch.getMessages());
    }

    @Test
    void itemPagesKeepOneUnitAndTwoDifferentMoveItems() {
        AbstractFormView trim = child(batch, "wtte_trimiteminfo");
        // Items 41 and 42 have different units, so the first selection is refused. The single item
        // 41 then sets the unit to hour.
        items(trim, 41, 42);
        items(trim, 41);
        assertEquals("hour", trim.getModel().getValue("itemunit"));
        AbstractFormView move = child(open("wtte_batchdaydetailmove"), "wtte_moveiteminfo");
        // Choosing item 41 on both sides is refused. Choosing item 42 as the target is refused
        // because its unit, day, differs from hour.
        move.getModel().setValue("attitem", Store.load("wtbd_attitem", 41L));
        move.getModel().setValue("attitemto", Store.load("wtbd_attitem", 41L));
        move.getModel().setValue("attitemto", Store.load("wtbd_attitem", 42L));
        assertEquals(Arrays.asList("error: 多选考勤项目，其单位需保持一致。", "error: “转移项目”与“被转移项目”不能为同一个，请重新核对。",
                "error: “转移项目”与“被转移项目”单位需保持一致，请重新核对。"), Arrays.asList(trim.getMessages().get(0),
                move.getMessages().get(0), move.getMessages().get(1)));
    }
}
