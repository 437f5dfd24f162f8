/*
 * Shows the result of a batch revision run from the custom parameters the caller passes: sumnum,
 * failnum, faildata and page. afterCreateNewData fills the total, success and failure counts. It
 * writes up to ten failures into fixed labels and chooses a title from the page key. The same
 * failure list and page key then go to initOperationResultDetailEntry, which loads every failure
 * into entryentity. The columns shown in that entry depend on which page the result came from.
 */
package kd.wtc.wtte.formplugin.web.revision;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;

/**
 * @description 操作结果页面
 */
public class ReVisionOpResultPlugin extends AbstractFormPlugin implements RevisionCommonConstants {
    private static final String DETAILFLEXPANELAP = "detailflexpanelap";
    private static final String ATTFILENUMBER = "attfilenumber";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // 总数
        int sum = (int) formShowParameter.getCustomParam("sumnum");
        // 失败数
        int failNum = (int) formShowParameter.getCustomParam("failnum");
        // 总数
        Label allNum = this.getControl("sum");
        allNum.setText(String.valueOf(sum));
        // 成功人数
        Label successNum = this.getControl("oknum");
        // Success is derived rather than passed in: sumnum 12 and failnum 3 show 9.
        successNum.setText(String.valueOf((sum - failNum)));
        // 失败人数
        Label fail = this.getControl("failnum");
        fail.setText(String.valueOf(failNum));
        // 失败列表
        // 前十个标签，多余的隐藏
        List<Map<String, Object>> list = (List<Map<String, Object>>)formShowParameter.getCustomParam("faildata");
        // Only the first ten failures get a label; the full list still goes to the detail entry
        // below.
        dealWithShow(list);
        // 左上角页面名称
        String page = (String)formShowParameter.getCustomParam("page");
        String show = "";
        // A switch on a String throws when page is null, so the caller must always set page. Any
        // key not listed, including the day trim page, gets the day trim title.
        switch (page) {
            case "wtte_periodtrim":
                show = RevisionKDStringHelper.periodTrim();
                break;
            case "wtte_periodreset":
                show = RevisionKDStringHelper.periodReset();
                break;
            case "wtte_periodmove":
                show = RevisionKDStringHelper.periodMove();
                break;
            case "wtte_daydetailreset":
                show = RevisionKDStringHelper.dayReset();
                break;
            case "wtte_daydetailmove":
                show = RevisionKDStringHelper.dayMove();
                break;
            default:
                show = RevisionKDStringHelper.dayTrim();
                break;
        }
        Label label = this.getControl("labelap7");
        label.setText(show);

        // 失败明细分录
        initOperationResultDetailEntry(list, page);
    }

    /**
     * The form holds ten fixed pairs: label attfilenumber0..9 inside panel detailflexpanelap0..9.
     * hideIndex counts how many labels were filled, and every panel from that index up to 9 is
     * hidden. Example: three failures fill labels 0 to 2 and hide panels 3 to 9. Fifteen failures
     * fill all ten labels and hide nothing. A null or empty list hides all ten panels.
     */
    private void dealWithShow(List<Map<String, Object>> list) {
        int hideIndex = 0;
        if (list != null && !list.isEmpty()) {
            for (int index = 0; index < list.size();index++) {
                if(index == 10) {
                    break;
                }
                Map<String, Object> map = list.get(index);
                Label attFileNumber = this.getControl(ATTFILENUMBER + index);
                attFileNumber.setText(map.get("number") + "  " + map.get("name") + " ： " + map.get("failreason"));
                hideIndex++;
            }
        }
        for (int index = hideIndex; index < 10;index++) {
            // 隐藏部分字段
            getView().setVisible(Boolean.FALSE, DETAILFLEXPANELAP + index);
        }
    }

    private void initOperationResultDetailEntry(List<Map<String, Object>> list, String page) {
        // Columns are declared first and values are then set by row index. The column set must
        // match the branch used for each row below, or the set calls would name fields that were
        // never added.
        TableValueSetter ts = new TableValueSetter();
        ts.addField("name");
        ts.addField("number");
        ts.addField("daterange");

        // Reset pages put the map's value into resetvalue, move pages put it into movevalue with
        // source and target names, and every other page uses itemname and value.
        if (HRStringUtils.equals("wtte_daydetailreset", page) || HRStringUtils.equals("wtte_periodreset", page)) {
            ts.addField("itemname");
            ts.addField("resetvalue");
        } else if (HRStringUtils.equals("wtte_daydetailmove", page) || HRStringUtils.equals("wtte_periodmove", page)) {
            ts.addField("moveitemname");
            ts.addField("moveitemtoname");
            ts.addField("movevalue");
        } else {
            ts.addField("itemname");
            ts.addField("value");
        }
        ts.addField("itemunit");
        ts.addField("failreason");

        int index = 0;
        // Unlike dealWithShow, this loop has no null guard, so faildata must be a list here, even
        // if it is empty.
        for (Map<String, Object> map : list) {
            ts.set("name", map.get("name"), index);
            ts.set("number", map.get("number"), index);
            ts.set("daterange", map.get("daterange"), index);

            if (HRStringUtils.equals("wtte_daydetailreset", page) || HRStringUtils.equals("wtte_periodreset", page)) {
                ts.set("itemname", map.get("itemname"), index);
                ts.set("resetvalue", map.get("value"), index);
            } else if (HRStringUtils.equals("wtte_daydetailmove", page) || HRStringUtils.equals("wtte_periodmove", page)) {
                ts.set("moveitemname", map.get("moveitemname"), index);
                ts.set("moveitemtoname", map.get("moveitemtoname"), index);
                ts.set("movevalue", map.get("value"), index);
            } else {
                ts.set("itemname", map.get("itemname"), index);
                ts.set("value", map.get("value"), index);
            }

            String itemUnit = (String)map.get("itemunit");
            String itemUnitStr = "";
            // Each entry must carry an itemunit, because a switch on a null String throws. An
            // unknown unit code leaves the text empty rather than failing.
            switch (itemUnit) {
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
                case "time":
                    itemUnitStr = RevisionKDStringHelper.time();
                    break;
                default:
                    break;
            }
            ts.set("itemunit", itemUnitStr, index);
            ts.set("failreason", map.get("failreason"), index);
            index++;
        }

        // Visibility follows the same three-way page split as the columns, so only the columns
        // that were filled are shown.
        if (HRStringUtils.equals("wtte_daydetailreset", page) || HRStringUtils.equals("wtte_periodreset", page)) {
            // 隐藏部分字段
            getView().setVisible(Boolean.FALSE, "moveitemname", "moveitemtoname", "movevalue", "value");
            // 显示部分字段
            getView().setVisible(Boolean.TRUE, "itemname", "resetvalue");
        } else if (HRStringUtils.equals("wtte_daydetailmove", page) || HRStringUtils.equals("wtte_periodmove", page)) {
            // 隐藏部分字段
            getView().setVisible(Boolean.FALSE, "itemname", "resetvalue", "value");
            // 显示部分字段
            getView().setVisible(Boolean.TRUE, "moveitemname", "moveitemtoname", "movevalue");
        } else {
            // 隐藏部分字段
            getView().setVisible(Boolean.FALSE, "moveitemname", "moveitemtoname", "resetvalue", "movevalue");
            // 显示部分字段
            getView().setVisible(Boolean.TRUE, "itemname", "value");
        }
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // All rows are created in one batch from the setter, and the entry is then refreshed so
        // the client shows them.
        model.batchCreateNewEntryRow("entryentity", ts);
        this.getView().updateView("entryentity");
    }

}
