// Stand-in for the HR platform's export helper: the rows written as an Excel file (POI), its URL given back.
package kd.hr.hbp.business.servicehelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class HRExportDataHelper {

    /** A header row of the columns' texts, then a row a data map; the file lies in the temp directory. */
    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> data, List<HRExportHeadObject> head)
            throws IOException {
        File file = File.createTempFile(fileName.replaceAll("[^\\p{L}\\p{N}\\-]", "_") + "-", ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet(fileName);
            Row header = sheet.createRow(0);
            for (int c = 0; c < head.size(); c++) {
                header.createCell(c).setCellValue(head.get(c).getColumnAlias());
            }
            for (int r = 0; r < data.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < head.size(); c++) {
                    Object value = data.get(r).get(head.get(c).getColumnId());
                    row.createCell(c).setCellValue(value == null ? "" : value.toString());
                }
            }
            workbook.write(out);
        }
        return file.toURI().toString();
    }
}
