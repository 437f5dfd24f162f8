/*
 * Opens three simple forms through Host after a fresh store and login, and checks each one from
 * the user's side. For the field-move dialog, it checks the range check on the row number and the
 * data returned on closing. For the abnormal-message detail, it checks that the two passed texts
 * are shown. For the record history list, it checks that an ids parameter narrows the rows.
 */
package kd.wtc.wtte.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.control.Label;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Move a field, abnormal message detail, record history list by ids: through the host. */
class SimpleFormsTest {

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
    }

    @Test
    void moveFieldReturnsTheRowNumberOrRefusesOneOutOfRange() {
        AbstractFormView view = Host.open("wtte_displayfieldmove");
        // 201 is one past the allowed range 1 to 200, so OK shows the range error and leaves the
        // dialog open.
        view.getModel().setValue("rownumber", 201);
        view.click("btnok");
        assertEquals(Collections.singletonList("error: 数值范围[1,200]"), view.getMessages());
        assertFalse(view.isClosed());

        // A number inside the range is returned as a map keyed rownumber, and the dialog closes.
        view.getModel().setValue("rownumber", 3);
        view.click("btnok");
        assertEquals(Collections.singletonMap("rownumber", 3), view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    void abnormalDetailShowsThePassedTexts() {
        Map<String, Object> params = new HashMap<>();
        // info is shown in a label and exinfo in a model field, so the two are read back
        // differently below.
        params.put("info", "迟到 3 次");
        params.put("exinfo", "2026-12-01 迟到");
        AbstractFormView view = Host.open("wtte_expushdetail", params);
        assertEquals("迟到 3 次", ((Label) view.getControl("info")).getText());
        assertEquals("2026-12-01 迟到", view.getModel().getValue("exinfo"));
    }

    @Test
    void recordHistoryListShowsOnlyThePassedIdsOrAllWithoutThem() {
        // Rows are saved through the HR helper so each gets a generated primary key, which is
        // collected in save order.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecordbasehis");
        Long[] ids = new Long[3];
        for (int i = 0; i < 3; i++) {
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("version", i);
            ids[i] = (Long) ((DynamicObject) helper.saveOne(row)).getPkValue();
        }
        Map<String, Object> params = new HashMap<>();
        // Only the first and third ids are passed; the list must show just these two, in the order
        // passed.
        params.put("ids", Arrays.asList(ids[0], ids[2]));
        ListView filtered = (ListView) Host.open("wtdtd_attrecordbasehis", params);
        assertEquals(Arrays.asList(ids[0], ids[2]), idsOf(filtered));

        // Without an ids parameter, all three saved rows appear in save order.
        ListView all = (ListView) Host.open("wtdtd_attrecordbasehis");
        assertEquals(Arrays.asList(ids), idsOf(all));
    }

    /**
     * Reduces a list to its rows' primary keys so the rows can be compared with the saved ids.
     */
    private static List<Object> idsOf(ListView view) {
        return view.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
