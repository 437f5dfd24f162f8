// Stand-in for the host platform's entry grid columns: the fields registered for the entry (<form>.entry.<entry>).
package kd.bos.form.gridconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.IFormView;
import standin.Host;

public class GridConfigRenderUtils {

    public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String formId, String entryKey) {
        List<GridConfigurationRow> rows = new ArrayList<>();
        for (String field : Host.registry().getProperty(formId + ".entry." + entryKey, "").split(",")) {
            if (!field.trim().isEmpty()) {
                rows.add(new GridConfigurationRow(field.trim()));
            }
        }
        return rows;
    }
}
