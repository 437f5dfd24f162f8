/*
 * Tests the confirm page of a settle operation, opened with a STORAGE settle type, a fail count of
 * one and a given fail list. With failed files, the export writes a workbook at the URL given in
 * the first message, and confirm returns res "ok" and closes the page; with an empty list the
 * export only shows a tip.
 */
package kd.wtc.wtte.formplugin.web.settle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.form.AbstractFormView;
import standin.Host;

/** The confirm page of a settle operation. */
class SettleConfirmTest {

    static AbstractFormView open(List<Map<String, String>> failList) {
        Map<String, Object> params = new HashMap<>();
        // The settle type is passed as a quoted JSON string literal.
        params.put("settletype", "\"STORAGE\"");
        params.put("failnum", "1");
        params.put("failList", failList);
        return Host.open("wtte_settleoperconfirm", params);
    }

    @Test
    void exportWritesTheFailedFilesAndConfirmReturnsOk() throws Exception {
        Map<String, String> failed = new HashMap<>();
        failed.put("name", "Wang Fang");
        failed.put("personnumber", "P003");
        failed.put("number", "F003");
        AbstractFormView view = open(Collections.singletonList(failed));
        assertEquals("封存", view.getControlMetadata().get("settlename").get("text"));

        view.click("exportexcel");
        // The message has the form "action: download <url>"; the prefix is cut off to get the URL.
        String url = view.getMessages().get(0).substring("action: download ".length());
        try (InputStream in = URI.create(url).toURL().openStream(); XSSFWorkbook book = new XSSFWorkbook(in)) {
            Sheet sheet = book.getSheetAt(0);
            // Row 0 holds the headers and row 1 holds the failed file; column 1 is the person
            // number.
            assertEquals("工号", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("P003", sheet.getRow(1).getCell(1).getStringCellValue());
        }
        view.click("confirm");

        assertEquals("ok", ((Map<?, ?>) view.getReturnData()).get("res"));
        assertTrue(view.isClosed());
    }

    @Test
    void exportWithoutFailedFilesOnlyTells() {
        AbstractFormView view = open(Collections.emptyList());

        view.click("exportexcel");

        // No download is offered, only the tip message.
        assertEquals(Collections.singletonList("tip: 暂无数据可以导出。"), view.getMessages());
    }
}
