/*
 * Shows the outcome of an urging batch, reading the total count, the success count and the
 * per-record list "alldata" from the custom parameters of the form's show parameter.
 * afterCreateNewData fills the three count labels and derives the fail count as total minus
 * successes. It then makes two passes over the same list. dealWithShow writes up to 20 failure
 * lines into numbered labels and hides the unused panels. initOperationResultDetailEntry loads
 * every record into the "entryentity" grid.
 */
package kd.wtc.wtte.formplugin.web.ex;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtte.business.ex.ExRecordKDStringHelper;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;

/**
 * 考勤异常界面插件（催办结果过程）
 *
 */
public class ExUrgingResultPlugin extends AbstractFormPlugin {

    /**
     * Prefix of the panels numbered 0 to 19; each panel index matches the label index built from
     * ATTFILENUMBER.
     */
    private static final String DETAILFLEXPANELAP = "detailflexpanelap";
    private static final String ATTFILENUMBER = "attfilenumber";
    /**
     * Upper bound on failure lines shown; dealWithShow fills labels 0 to 19 and hides panels up to
     * this index.
     */
    private static final int MAXFAILNUM = 20;

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Both "sumnum" and "successnum" must be present as integers, because the cast unboxes
        // them straight into int.
        int sum = (int) formShowParameter.getCustomParam("sumnum");
        int successNum = (int) formShowParameter.getCustomParam("successnum");

        Label allNum = (Label) this.getControl("sum");
        allNum.setText(String.valueOf(sum));

        Label success = (Label) this.getControl("oknum");
        success.setText(String.valueOf(successNum));

        Label fail = (Label) this.getControl("failnum");
        // For example, 10 sent with 7 successes shows 3 failures.
        int failNum = sum - successNum;
        fail.setText(String.valueOf(failNum));

        // The list is read once and passed to both helpers. dealWithShow accepts null or empty,
        // while initOperationResultDetailEntry iterates it directly.
        List<Map<String, Object>> list = (List<Map<String, Object>>) formShowParameter.getCustomParam("alldata");
        // 展示异常信息，异常时不超出20条
        dealWithShow(list);

        // 构造异常页面数据
        initOperationResultDetailEntry(list);
    }

    /**
     * 异常信息展示处理
     *
     * @param list
     */
    private void dealWithShow(List<Map<String, Object>> list) {
        // Counts the failure lines written so far and doubles as the next label and panel suffix,
        // so failures fill labels 0, 1, 2 with no gaps even when successful records sit between
        // them.
        int hideIndex = 0;
        if (list != null && !list.isEmpty()) {
            for (int index = 0; index < list.size(); index++) {
                Map<String, Object> map = list.get(index);
                String reason = (String) map.get("failreason");
                // A record counts as a failure only when its "failreason" is non-empty. Once 20
                // lines are filled, the loop keeps running but writes nothing more.
                if (hideIndex != MAXFAILNUM && !HRStringUtils.isEmpty(reason)) {
                    Label attFileNumber = (Label) this.getControl(ATTFILENUMBER + hideIndex);
                    // The format is name(number，date，exception type) reason, using full-width
                    // commas inside the parentheses.
                    String text = map.get("name") + "(" + map.get("number") + "\uFF0C" + map.get("recorddate")
                            + "\uFF0C" + map.get("extypename") + ") " + reason;
                    // 设置异常信息
                    attFileNumber.setText(text);
                    hideIndex++;
                }
            }
        }

        // 除异常信息二十条外，不需要显示的隐藏
        for (; hideIndex < MAXFAILNUM; hideIndex++) {
            this.getView().setVisible(false, DETAILFLEXPANELAP + hideIndex);
        }
    }

    /**
     * 列表数据填充
     *
     * @param list
     */
    private void initOperationResultDetailEntry(List<Map<String, Object>> list) {
        // Fields are registered in the same order they are set per row, so each index of the
        // setter becomes one new grid row.
        TableValueSetter ts = new TableValueSetter();
        ts.addField("name");
        ts.addField("number");
        ts.addField("recorddate");
        ts.addField("extypename");
        ts.addField("attitemvalue");
        ts.addField("timeunit");
        ts.addField("confirmstatus");
        ts.addField("failreason");
        int index = 0;
        // Fetched once before the loop and reused for every row without a failure reason.
        String urgingSuccess = ExRecordKDStringHelper.urgingSuccess();
        for (Map<String, Object> map : list) {
            ts.set("name", map.get("name"), index);
            ts.set("number", map.get("number"), index);
            ts.set("recorddate", map.get("recorddate"), index);
            ts.set("extypename", map.get("extypename"), index);
            ts.set("attitemvalue", map.get("attitemvalue"), index);

            // The raw unit code is replaced by its display text, so the grid never shows the code
            // itself.
            ts.set("timeunit", getItemUnit(map), index);
            ts.set("confirmstatus", map.get("confirmstatus"), index);

            Object reason = map.get("failreason");
            // Only a null reason becomes the success text. An empty string is copied as-is,
            // although dealWithShow treats the same record as not failed.
            if (reason == null) {
                ts.set("failreason", urgingSuccess, index);
            } else {
                ts.set("failreason", reason, index);
            }
            index++;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // All rows are created in one batch call, and the grid is then refreshed so the client
        // sees them.
        model.batchCreateNewEntryRow("entryentity", ts);
        this.getView().updateView("entryentity");
    }

    /**
     * 将时长单位编码转换为显示文本
     *
     * @param map
     * @return
     */
    private String getItemUnit(Map<String, Object> map) {
        // Maps the codes time, day, hour, minute and second to their display strings. A missing,
        // empty or unrecognised code yields an empty string.
        String itemUnit = (String) map.get("timeunit");
        String itemUnitStr = "";
        if (HRStringUtils.isEmpty(itemUnit)) {
            return itemUnitStr;
        }
        switch (itemUnit) {
            case "time":
                itemUnitStr = RevisionKDStringHelper.time();
                break;
            case "day":
                itemUnitStr = RevisionKDStringHelper.day();
                break;
            case "hour":
                itemUnitStr = RevisionKDStringHelper.hour();
                break;
            case "minute":
                itemUnitStr = RevisionKDStringHelper.minute();
                break;
            case "second":
                itemUnitStr = RevisionKDStringHelper.second();
                break;
            default:
                break;
        }
        return itemUnitStr;
    }

}
