/*
 * Drives the display-scheme forms through the host: freezing, moving and deleting display rows,
 * display-name checks, and the add-fields dialog of the period-sum scheme. Seed saves a
 * field-scheme tree with group 10 over leaves 11 and 12, and two attendance items, 31 in org 1 and
 * 32 in org 2. Most tests build a scheme with openScheme, which saves display rows for the given
 * field values plus one sort row on field 12, and then open it by its key. column reads one field
 * across an entry's rows so that whole orders can be compared in one assertion.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.AbstractFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Display scheme page, add display / sort fields, period-sum display page: through the host. */
class DisplaySchemeTest {

    @BeforeEach
    void seed() {
        Store.clear();
        Host.login(1L, 1L);
        // Group node with no parent; leaves 11 and 12 hang under it.
        field(10, "基本信息", 0, false);
        field(11, "姓名", 10, true);
        field(12, "工号", 10, true);
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_attitem");
        // org 1 gives item 31, number A001, name 项目1, and org 2 gives item 32; the tree tests
        // expect only the item of the login organisation.
        for (long org = 1; org <= 2; org++) {
            DynamicObject item = items.generateEmptyDynamicObject();
            item.set("id", 30 + org);
            item.set("number", "A00" + org);
            item.set("name", "项目" + org);
            item.set("iscurrentversion", true);
            item.set("createorg", ref("bos_org", org));
            items.saveOne(item);
        }
    }

    /**
     * index is set to the id so that the nodes keep id order, and a parent of 0 stores no parent,
     * which makes the row a root.
     */
    private static void field(long id, String name, long parent, boolean leaf) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_fieldscheme");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("id", id);
        row.set("name", name);
        row.set("index", id);
        row.set("isleaf", leaf);
        row.set("parent", parent == 0 ? null : ref("wtte_fieldscheme", parent));
        helper.saveOne(row);
    }

    /**
     * An unsaved object carrying only its id, used as a reference value.
     */
    private static DynamicObject ref(String entity, long id) {
        DynamicObject ref = Store.newObject(entity);
        ref.set("id", id);
        return ref;
    }

    /**
     * Each value becomes a display row named "name" plus the value, with freeze off, so a row for
     * 11 is named name11; the scheme's org is 1.
     */
    private static AbstractFormView openScheme(String number, String... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(number);
        DynamicObject scheme = helper.generateEmptyDynamicObject();
        scheme.set("createorg", ref("bos_org", 1));
        DynamicObjectCollection rows = scheme.getDynamicObjectCollection("displayentryentity");
        for (String value : fieldValues) {
            DynamicObject row = rows.addNew();
            row.set("fieldvalue", value);
            row.set("fieldname", "name" + value);
            row.set("freeze", false);
        }
        // The single sort row always points at field 12.
        scheme.getDynamicObjectCollection("sortentryentity").addNew().set("sortvalue", "12");
        return Host.open(number, Collections.emptyMap(), ((DynamicObject) helper.saveOne(scheme)).getPkValue());
    }

    /**
     * Field values of the entry's rows in row order.
     */
    private static List<Object> column(AbstractFormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    /**
     * Freezing row 2 freezes rows 0 to 2, and unfreezing row 0 clears them all, so frozen rows
     * stay a block from the top.
     */
    @Test
    void freezeReachesEveryRowBeforeAndReleasesEveryRowAfter() {
        AbstractFormView view = openScheme("wtte_dailydetscheme", "11", "12", "31", "32");
        view.getModel().setValue("freeze", true, 2);
        assertEquals(Arrays.asList(true, true, true, false), column(view, "displayentryentity", "freeze"));
        view.getModel().setValue("freeze", false, 0);
        assertEquals(Arrays.asList(false, false, false, false), column(view, "displayentryentity", "freeze"));
    }

    @Test
    void movingAndDeletingRowsKeepTheFrozenRowsTogetherAtTheTop() {
        AbstractFormView view = openScheme("wtte_dailydetscheme", "11", "12", "31", "32");
        // Rows 0 and 1 (11 and 12) become frozen.
        view.getModel().setValue("freeze", true, 1);
        EntryGrid grid = view.getControl("displayentryentity");
        grid.selectRows(new int[]{2}, 2);
        // 31 moves above 12 into the frozen block and is frozen there, while 12 stays frozen below
        // it.
        view.itemClick("advcontoolbarap", "moveentryup");
        assertEquals(Arrays.asList("11", "31", "12", "32"), column(view, "displayentryentity", "fieldvalue"));
        assertEquals(Arrays.asList(true, true, true, false), column(view, "displayentryentity", "freeze"));
        grid.selectRows(new int[]{2}, 2);
        // 12 moves down past the unfrozen 32 and loses its freeze, leaving 11 and 31 as the block.
        view.itemClick("advcontoolbarap", "moveentrydown");
        assertEquals(Arrays.asList(true, true, false, false), column(view, "displayentryentity", "freeze"));
        grid.selectRows(new int[]{0}, 0);
        view.itemClick("advcontoolbarap", "deleteentry");
        // After row 0 is deleted three rows remain, and freezing the last one freezes all of them.
        view.getModel().setValue("freeze", true, 2);
        assertEquals(Arrays.asList(true, true, true), column(view, "displayentryentity", "freeze"));
    }

    @Test
    void displayNameMayRepeatNoFieldNameNorOtherDisplayName() {
        AbstractFormView view = openScheme("wtte_dailydetscheme", "11", "12");
        view.getModel().setValue("displayname", "工号别名", 0);
        // Refused because name11 is the field name of row 0.
        view.getModel().setValue("displayname", "name11", 1);
        // Refused because row 0 already has this display name; setting it on row 0 first gave no
        // message.
        view.getModel().setValue("displayname", "工号别名", 1);
        assertEquals(Arrays.asList("tip: “显示名称”值“name11”已存在或与“字段名称”值重复，请输入其他值。",
                "tip: “显示名称”值“工号别名”已存在或与“字段名称”值重复，请输入其他值。"), view.getMessages());
    }

    @Test
    void perSumSchemeNamesItsFieldsAndTakesTheFieldsPickedInTheTree() {
        AbstractFormView view = openScheme("wtte_persumscheme", "11", "31");
        // Names are taken from the field tree for 11 and from the item's name and number for 31;
        // the sources are the group name and the attendance-item group.
        assertEquals(Arrays.asList("姓名", "项目1/A001"), column(view, "displayentryentity", "fieldname"));
        assertEquals(Arrays.asList("基本信息", "考勤项目"), column(view, "displayentryentity", "fieldsource"));
        // The sort row on 12 shows that field's name.
        assertEquals(Collections.singletonList("工号"), column(view, "sortentryentity", "sortname"));

        view.itemClick("advcontoolbarap", "displayadd");
        AbstractFormView add = view.getOpenedViews().get(0);
        TreeView tree = add.getControl("treeviewap");
        // Item 32 is missing because it belongs to org 2 and the login is org 1.
        assertEquals("[10:基本信息[11:姓名, 12:工号], attitem:考勤项目[31:项目1/A001]]", tree.getNodes().toString());
        ((Search) add.getControl("treesearchap")).enter("工号");
        // Searching focuses the matching node 12.
        assertEquals("12", tree.getFocusNode().getId());
        tree.check("12", true);
        tree.check("11", true);
        add.invokeOperation("do_addcolumn");
        add.click("btndetermine");
        // Only 12 is appended, since 11 is already displayed, so the order becomes 11, 31, 12.
        assertEquals(Arrays.asList("11", "31", "12"), column(view, "displayentryentity", "fieldvalue"));
    }

    @Test
    void aNewPerSumSchemeTakesTheLoginOrganisationsItemsAndSaves() {
        // Logging in with org 2 makes the new scheme list item 32 and be saved with createorg 2.
        Host.login(1L, 2L);
        AbstractFormView view = Host.open("wtte_persumscheme");
        view.itemClick("advcontoolbarap", "displayadd");
        AbstractFormView add = view.getOpenedViews().get(0);
        assertEquals("[10:基本信息[11:姓名, 12:工号], attitem:考勤项目[32:项目2/A002]]",
                ((TreeView) add.getControl("treeviewap")).getNodes().toString());
        ((TreeView) add.getControl("treeviewap")).check("32", true);
        add.invokeOperation("do_addcolumn");
        add.click("btndetermine");
        view.getModel().setValue("number", "S2");
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject saved = Store.query("wtte_persumscheme").get(0);
        assertEquals(2L, saved.getLong("createorg.id"));
        assertEquals(Collections.singletonList("32"), saved.getDynamicObjectCollection("displayentryentity").stream()
                .map(r -> r.getString("fieldvalue")).collect(Collectors.toList()));
    }

    @Test
    void addFieldsRefusesEmptyPicksAndMovesTheSelectedRows() {
        AbstractFormView view = openScheme("wtte_persumscheme", "11", "12", "31");
        view.itemClick("advcontoolbarap", "sortadd");
        AbstractFormView sort = view.getOpenedViews().get(0);
        List<TreeNode> roots = ((TreeView) sort.getControl("treeviewap")).getNodes();
        // The sort-field tree holds a single root, without the attendance-item group.
        assertEquals(1, roots.size());

        view.itemClick("advcontoolbarap", "displayadd");
        AbstractFormView add = view.getOpenedViews().get(1);
        // Adding with nothing checked, removing with nothing selected and moving a non-contiguous
        // selection (rows 0 and 2) each leave one tip, in that order.
        add.invokeOperation("do_addcolumn");
        add.invokeOperation("do_removecolumn");
        EntryGrid grid = add.getControl("entryentity");
        grid.selectRows(new int[]{0, 2}, 0);
        add.itemClick("advcontoolbarap", "lblmoveto");
        assertEquals(Arrays.asList("tip: 请先选中数据。", "tip: 请选中一行再进行操作。",
                "tip: 不支持非连续勾选字段移动，请连续勾选字段。"), add.getMessages());

        grid.selectRows(new int[]{0}, 0);
        add.itemClick("advcontoolbarap", "lblmoveto");
        AbstractFormView move = add.getOpenedViews().get(0);
        // rownumber 3 moves the selected row to the third place: 11, 12, 31 becomes 12, 31, 11,
        // and the selection follows the row to index 2.
        move.getModel().setValue("rownumber", 3);
        move.click("btnok");
        assertEquals(Arrays.asList("12", "31", "11"), column(add, "entryentity", "fieldvalue"));
        assertTrue(Arrays.equals(new int[]{2}, grid.getSelectRows()));
    }
}
